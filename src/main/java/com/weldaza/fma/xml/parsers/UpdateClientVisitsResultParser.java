/*
 * Reads the UpdateClientVisitsResult element into an UpdateClientVisitsResponse through the
 * ResponseParser hooks. createResponse supplies the empty response through newResponse, and
 * parseField hands each child tag to readVisitsField, which acts only on Visits and stores every
 * visit in that list on the response.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.UpdateClientVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class UpdateClientVisitsResultParser extends ResponseParser<UpdateClientVisitsResponse>
{
    private static UpdateClientVisitsResultParser instance = new UpdateClientVisitsResultParser();

    @Override
    protected boolean parseField(String aTag, UpdateClientVisitsResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        return readVisitsField(aTag, aResponse, aParser);
    }

    @Override
    protected UpdateClientVisitsResponse createResponse()
    {
        return newResponse();
    }

    public static UpdateClientVisitsResultParser getInstance()
    {
        return instance;
    }

    protected UpdateClientVisitsResponse newResponse()
    {
        return new UpdateClientVisitsResponse();
    }

    protected boolean readVisitsField(String aTag, UpdateClientVisitsResponse aResponse, XmlPullParser aParser)
        throws Exception
    {
        // Returns true only for the Visits tag; any other tag gives false and is left unconsumed
        // here.
        if (aTag.equals("Visits"))
        {
            // Unlike the add-or-update parsers, the whole list is kept.
            aResponse.setVisits(VisitParser.newListParser().readList(aParser));
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public String getRootElementName()
    {
        return "UpdateClientVisitsResult";
    }

}
