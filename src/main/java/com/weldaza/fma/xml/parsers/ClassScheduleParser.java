/*
 * Builds a ClassSchedule from a ClassSchedule element. parseClassSchedule requires the
 * ClassSchedule start tag and then walks the children: the seven weekday flags, the IDs and the
 * dates are read as text and converted by the BaseParser helpers, nested Staff, Location and
 * ClassDescription elements go to those parsers' shared instances, and Classes and Clients are
 * read as lists. Unrecognised children are skipped, and the parser must finish on the
 * ClassSchedule end tag.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

public class ClassScheduleParser extends BaseParser<ClassSchedule>
{
    /**
     * Shared instance wrapped by newListParser.
     */
    private static ClassScheduleParser instance = new ClassScheduleParser();

    @Override
    public ClassSchedule parse(XmlPullParser aParser)
        throws Exception
    {
        return parseClassSchedule(aParser);
    }

    public static ListParser<ClassSchedule> newListParser()
    {
        return new ListParser<ClassSchedule>(instance);
    }

    public ClassSchedule parseClassSchedule(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "ClassSchedule");
        ClassSchedule scheds = new ClassSchedule();
        // Every branch leaves the parser on its child's end tag, so nextTag moves to the next
        // sibling or to the ClassSchedule end tag.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("SemesterID"))
            {
                scheds.setSemesterId(toInteger(readText(aParser)));
            } else if (name.equals("Action"))
            {
                scheds.setAction(readText(aParser));
            } else if (name.equals("ID"))
            {
                scheds.setId(toInteger(readText(aParser)));
            } else if (name.equals("DaySunday"))
            {
                // Each weekday flag is true only for "true" in any letter case, false for other
                // text, and null when absent or empty.
                scheds.setDaySunday(toBoolean(readText(aParser)));
            } else if (name.equals("DayMonday"))
            {
                scheds.setDayMonday(toBoolean(readText(aParser)));
            } else if (name.equals("DayTuesday"))
            {
                scheds.setDayTuesday(toBoolean(readText(aParser)));
            } else if (name.equals("DayWednesday"))
            {
                scheds.setDayWednesday(toBoolean(readText(aParser)));
            } else if (name.equals("DayThursday"))
            {
                scheds.setDayThursday(toBoolean(readText(aParser)));
            } else if (name.equals("DayFriday"))
            {
                scheds.setDayFriday(toBoolean(readText(aParser)));
            } else if (name.equals("DaySaturday"))
            {
                scheds.setDaySaturday(toBoolean(readText(aParser)));
            } else if (name.equals("StartTime"))
            {
                // StartTime and EndTime use the same full yyyy-MM-dd'T'HH:mm:ss pattern as the
                // dates, so text not in that form is stored as null.
                scheds.setStartTime(toDate(readText(aParser)));
            } else if (name.equals("EndTime"))
            {
                scheds.setEndTime(toDate(readText(aParser)));
            } else if (name.equals("StartDate"))
            {
                scheds.setStartDate(toDate(readText(aParser)));
            } else if (name.equals("EndDate"))
            {
                scheds.setEndDate(toDate(readText(aParser)));
            } else if (name.equals("Staff"))
            {
                scheds.setStaff(StaffParser.getInstance().parseStaff(aParser));
            } else if (name.equals("Location"))
            {
                scheds.setLocation(LocationParser.getInstance().parseLocation(aParser));
            } else if (name.equals("ClassDescription"))
            {
                scheds.setClassDescription(ClassDescriptionParser.getInstance().parseClassDescription(aParser));
            } else if (name.equals("Classes"))
            {
                // Each Class in the list is read through ClassParser, which can in turn read its
                // own Visits and Clients lists.
                scheds.setClasses(ClassParser.newListParser().readList(aParser));
            } else if (name.equals("Clients"))
            {
                // The Clients element is read as a whole list through ClientParser.
                scheds.setClients(ClientParser.newListParser().readList(aParser));
            } else if (name.equals("IsAvailable"))
            {
                scheds.setIsAvailable(toBoolean(readText(aParser)));
            } else if (name.equals("Messages"))
            {
                // Every child of Messages must be named string, or require throws
                // XmlPullParserException.
                scheds.setMessages(readStringList(aParser, "string"));
            } else
            {
                // Unknown children are skipped together with their nested content.
                skipElement(aParser);
            }
        }
        // Throws XmlPullParserException unless the loop ended on the ClassSchedule end tag.
        aParser.require(XmlPullParser.END_TAG, null, "ClassSchedule");
        return scheds;
    }

}
