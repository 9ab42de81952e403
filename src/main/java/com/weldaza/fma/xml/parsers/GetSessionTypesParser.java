/*
 * Reads a GetSessionTypesResult element into a GetSessionTypesResponse. getTagName and
 * getSessionTypeReader are the hooks FunctionDataSessionTypesParser overrides to read Results rows
 * from a FunctionDataXmlResult instead. The generic parseField casts to the response created by
 * createResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetSessionTypesParser extends ResponseParser {
    private static GetSessionTypesParser instance = new GetSessionTypesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetSessionTypesResponse) result, parser);
    }

    protected GetSessionTypesResponse newResponse() {
        return new GetSessionTypesResponse();
    }

    protected ListParser<SessionType> getSessionTypeReader() {
        return SessionTypeParser.createParser();
    }

    protected String getTagName() {
        return "SessionTypes";
    }

    protected boolean parseField(String name, GetSessionTypesResponse result, XmlPullParser parser)
            throws Exception {
        // Uses getTagName so that a subclass tag takes effect; a non-matching name returns false
        // and is not consumed here.
        if (name.equals(getTagName())) {
            List<SessionType> sessionTypes = getSessionTypeReader().readList(parser);

            result.setSessionTypes(sessionTypes);
            return true;
        }

        return false;
    }

    @Override
    public String getRootElementName() {
        return "GetSessionTypesResult";
    }

}
