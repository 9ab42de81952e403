/*
 * Reads a GetRequiredClientFieldsResult element into a GetRequiredClientFieldsResponse that holds
 * the names of required client fields. createResponse supplies the response, and the generic
 * parseField casts to it before the typed overload fills it.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetRequiredClientFieldsParser extends ResponseParser {
    private static GetRequiredClientFieldsParser instance = new GetRequiredClientFieldsParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetRequiredClientFieldsResponse) result, parser);
    }

    protected GetRequiredClientFieldsResponse newResponse() {
        return new GetRequiredClientFieldsResponse();
    }

    protected boolean parseField(String name, GetRequiredClientFieldsResponse result,
            XmlPullParser parser) throws Exception {
        // Other child names return false and are not consumed by this parser.
        if (name.equals("RequiredClientFields")) {
            // The string children of RequiredClientFields are read through the inherited
            // readStringList helper.
            List<String> requiredClientFields = readStringList(parser, "string");
            result.setRequiredClientFields(requiredClientFields);
            return true;
        }

        return false;
    }

    public static GetRequiredClientFieldsParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetRequiredClientFieldsResult";
    }

}
