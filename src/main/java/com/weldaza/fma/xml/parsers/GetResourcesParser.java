/*
 * Reads a GetResourcesResult element into a GetResourcesResponse holding a resource list. The
 * child tag and the list reader come from the overridable getTagName and getResourceReader, so a
 * subclass can point the same flow at another element or row format. The generic parseField casts
 * to the response built by createResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

public class GetResourcesParser extends ResponseParser {
    private static GetResourcesParser instance = new GetResourcesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetResourcesResponse) result, parser);
    }

    protected GetResourcesResponse newResponse() {
        return new GetResourcesResponse();
    }

    protected ListParser<Resource> getResourceReader() {
        return ResourceParser.createParser();
    }

    protected boolean parseField(String name, GetResourcesResponse result, XmlPullParser parser)
            throws Exception {
        // Matches against getTagName rather than a literal so that subclass overrides take effect;
        // other names return false.
        if (name.equals(getTagName())) {
            result.setResources(getResourceReader().readList(parser));
            return true;
        }
        return false;
    }

    public static GetResourcesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetResourcesResult";
    }

    protected String getTagName() {
        return "Resources";
    }
}
