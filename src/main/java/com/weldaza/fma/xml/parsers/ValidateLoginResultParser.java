/*
 * Reads the ValidateLoginResult element into a ValidateLoginResponse through the ResponseParser
 * hooks. createResponse supplies the empty response through newResponse, and parseField hands each
 * child tag to readLoginField, which stores the GUID element's text and a Client element parsed by
 * ClientParser's shared instance.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ValidateLoginResponse;

import org.xmlpull.v1.XmlPullParser;

public class ValidateLoginResultParser extends ResponseParser<ValidateLoginResponse>
{
    private static ValidateLoginResultParser instance = new ValidateLoginResultParser();

    @Override
    protected boolean parseField(String aTag, ValidateLoginResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        return readLoginField(aTag, aResponse, aParser);
    }

    @Override
    protected ValidateLoginResponse createResponse()
    {
        return newResponse();
    }

    public static ValidateLoginResultParser getInstance()
    {
        return instance;
    }

    protected ValidateLoginResponse newResponse()
    {
        return new ValidateLoginResponse();
    }

    protected boolean readLoginField(String aTag, ValidateLoginResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        // Returns true for GUID or Client; any other tag gives false and is left unconsumed here.
        if (aTag.equals("GUID"))
        {
            // The GUID is kept as raw text with no conversion.
            aResponse.setGuid(readText(aParser));
        } else if (aTag.equals("Client"))
        {
            // ClientParser consumes the whole Client element, nested children included.
            aResponse.setClient(ClientParser.getInstance().parseClient(aParser));
        } else
        {
            return false;
        }

        return true;
    }

    @Override
    public String getRootElementName()
    {
        return "ValidateLoginResult";
    }

}
