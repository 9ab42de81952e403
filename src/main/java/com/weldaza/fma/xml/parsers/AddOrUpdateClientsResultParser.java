/*
 * Reads the AddOrUpdateClientsResult element into an AddOrUpdateClientResponse through the
 * ResponseParser hooks. createResponse supplies the empty response through newResponse, and
 * parseField hands each child tag to readClientsField, which acts only on Clients: it reads that
 * element as a list of clients and keeps the first one.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddOrUpdateClientsResultParser extends ResponseParser<AddOrUpdateClientResponse>
{
    private static AddOrUpdateClientsResultParser instance = new AddOrUpdateClientsResultParser();

    @Override
    protected boolean parseField(String aTag, AddOrUpdateClientResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        return readClientsField(aTag, aResponse, aParser);
    }

    @Override
    protected AddOrUpdateClientResponse createResponse()
    {
        return newResponse();
    }

    public static AddOrUpdateClientsResultParser getInstance()
    {
        return instance;
    }

    protected AddOrUpdateClientResponse newResponse()
    {
        return new AddOrUpdateClientResponse();
    }

    protected boolean readClientsField(String aTag, AddOrUpdateClientResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        // Returns true only for the Clients tag; any other tag gives false and is left unconsumed
        // here.
        if (aTag.equals("Clients"))
        {
            List<Client> clients = ClientParser.newListParser().readList(aParser);
            // Only the first client is stored; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            aResponse.setClient(clients.get(0));
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public String getRootElementName()
    {
        return "AddOrUpdateClientsResult";
    }

}
