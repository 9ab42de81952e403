/*
 * Reuses all of GetVisitsParser's field handling and only changes the expected root element to
 * GetClientScheduleResult.
 */
package com.weldaza.fma.xml.parsers;

public class GetClientScheduleParser extends GetVisitsParser {
    private static GetClientScheduleParser instance = new GetClientScheduleParser();

    public static GetClientScheduleParser getInstance() {
        return instance;
    }

    @Override
    public String getRootElementName() {
        return "GetClientScheduleResult";
    }
}
