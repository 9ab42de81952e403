/*
 * Reads a GetStaffResult element into a GetStaffResponse, storing the StaffMembers child as its
 * staff list. createResponse supplies the response, and the generic parseField casts to
 * GetStaffResponse before the typed overload runs.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetStaffResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetStaffParser extends ResponseParser {
    private static GetStaffParser instance = new GetStaffParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetStaffResponse) result, parser);
    }

    protected GetStaffResponse newResponse() {
        return new GetStaffResponse();
    }

    protected boolean parseField(String name, GetStaffResponse result, XmlPullParser parser)
            throws Exception {
        // Any other child name returns false, so this parser does not consume it; each call builds
        // a new staff list parser.
        if (name.equals("StaffMembers")) {
            result.setStaffMembers(StaffParser.newListParser().readList(parser));
            return true;
        }

        return false;
    }

    public static GetStaffParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetStaffResult";
    }

}
