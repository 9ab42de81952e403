/*
 * Reads a FunctionDataXmlResult element into a GetWaitlistEntriesResponse, taking waitlist entries
 * from its Results child. The tag and the reader come from getTagName and getWaitlistReader so a
 * subclass can redirect them. The generic parseField casts to the response built by
 * createResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetWaitlistEntriesParser extends ResponseParser {
    private static GetWaitlistEntriesParser instance = new GetWaitlistEntriesParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetWaitlistEntriesResponse) result, parser);
    }

    protected GetWaitlistEntriesResponse newResponse() {
        return new GetWaitlistEntriesResponse();
    }

    protected ListParser<WaitlistEntry> getWaitlistReader() {
        return WaitlistEntryParser.createParser();
    }

    protected boolean parseField(String name, GetWaitlistEntriesResponse result, XmlPullParser parser)
            throws Exception {
        // Matches through getTagName so that an override changes which child is read; any other
        // name returns false.
        if (name.equals(getTagName())) {
            // Entries are stored in the order readList returns them, with no filtering or
            // deduplication.
            List<WaitlistEntry> entries = getWaitlistReader().readList(parser);
            result.setWaitlistEntries(entries);
            return true;
        }

        return false;
    }

    protected String getTagName() {
        return "Results";
    }

    public static GetWaitlistEntriesParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "FunctionDataXmlResult";
    }

}
