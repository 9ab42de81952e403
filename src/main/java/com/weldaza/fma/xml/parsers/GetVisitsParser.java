/*
 * Reads a GetClientVisitsResult element into a GetVisitsResponse and removes duplicate visits from
 * the parsed list before storing it. createResponse supplies the response, and the generic
 * parseField casts to GetVisitsResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetVisitsParser extends ResponseParser {
    private static GetVisitsParser instance = new GetVisitsParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetVisitsResponse) result, parser);
    }

    protected GetVisitsResponse newResponse() {
        return new GetVisitsResponse();
    }

    protected boolean parseField(String name, GetVisitsResponse result, XmlPullParser parser)
            throws Exception {
        // Any other child name returns false and is not consumed here.
        if (name.equals("Visits")) {

            List<Visit> visits = VisitParser.newListParser().readList(parser);
            // drop duplicate visits
            HashSet<Visit> set = new HashSet<Visit>(visits);
            // Duplicates are decided by Visit's equals and hashCode. Refilling the list from the
            // HashSet keeps one of each, but the resulting order follows the set's iteration, not
            // the document.
            visits.clear();
            visits.addAll(set);

            result.setVisits(visits);
            return true;
        }

        return false;
    }

    public static GetVisitsParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetClientVisitsResult";
    }

}
