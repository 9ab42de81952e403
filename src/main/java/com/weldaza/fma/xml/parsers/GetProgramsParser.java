/*
 * Reads a GetProgramsResult element into a GetProgramsResponse, keeping only programs whose
 * schedule type is set and is neither Resource nor Media. The generic parseField casts to
 * GetProgramsResponse, which holds because createResponse builds that type.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetProgramsParser extends ResponseParser {
    private static GetProgramsParser instance = new GetProgramsParser();

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    @Override
    protected boolean parseField(String name, BaseMindBodyResponse result, XmlPullParser parser)
            throws Exception {
        return parseField(name, (GetProgramsResponse) result, parser);
    }

    protected GetProgramsResponse newResponse() {
        return new GetProgramsResponse();
    }

    protected boolean parseField(String name, GetProgramsResponse result, XmlPullParser parser)
            throws Exception {
        if (name.equals("Programs")) {
            List<Program> fullList = ProgramParser.createParser().readList(parser);
            // Removal goes through the iterator, so the list can be filtered in place while it is
            // being walked.
            Iterator<Program> iterator = fullList.iterator();
            while (iterator.hasNext()) {
                Program curr = iterator.next();
                // For example, schedule types Class, Resource, Media and null leave only the Class
                // program. The comparison is case-sensitive, so a lowercase resource is kept.
                if (curr.getScheduleType() == null || "Resource".equals(curr.getScheduleType())
                        || "Media".equals(curr.getScheduleType())) {
                    iterator.remove();
                }
            }
            result.setPrograms(fullList);
            return true;
        }

        return false;
    }

    public static GetProgramsParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetProgramsResult";
    }
}
