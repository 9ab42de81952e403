/*
 * Builds a ClassData from a Class element. parseClass requires the Class start tag and then walks
 * each child until the Class end tag: counts, IDs and flags are read as text and converted by the
 * BaseParser helpers, nested Staff, Resource, Location and ClassDescription elements go to those
 * parsers' shared instances, and Visits and Clients are read as whole lists through fresh list
 * parsers. Unrecognised children are skipped with their subtrees. newListParser wraps the shared
 * instance so ClassScheduleParser can read a Classes list.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

public class ClassParser extends BaseParser<ClassData>
{
    /**
     * Shared instance wrapped by newListParser.
     */
    private static ClassParser instance = new ClassParser();

    @Override
    public ClassData parse(XmlPullParser aParser)
        throws Exception
    {
        return parseClass(aParser);
    }

    public static ListParser<ClassData> newListParser()
    {
        return new ListParser<ClassData>(instance);
    }

    public ClassData parseClass(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "Class");
        ClassData clazz = new ClassData();
        // Each branch must finish on its child's end tag; once nextTag reaches the Class end tag
        // instead of a start tag, the loop ends.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("ClassScheduleID"))
            {
                // Numeric children become null when empty and throw NumberFormatException when not
                // numeric.
                clazz.setClassScheduleId(toInteger(readText(aParser)));
            } else if (name.equals("MaxCapacity"))
            {
                clazz.setMaxCapacity(toInteger(readText(aParser)));
            } else if (name.equals("WebCapacity"))
            {
                clazz.setWebCapacity(toInteger(readText(aParser)));
            } else if (name.equals("TotalBooked"))
            {
                clazz.setTotalBooked(toInteger(readText(aParser)));
            } else if (name.equals("TotalBookedWaitlist"))
            {
                clazz.setTotalBookedWaitlist(toInteger(readText(aParser)));
            } else if (name.equals("WebBooked"))
            {
                clazz.setWebBooked(toInteger(readText(aParser)));
            } else if (name.equals("SemesterID"))
            {
                clazz.setSemesterId(toInteger(readText(aParser)));
            } else if (name.equals("IsCanceled"))
            {
                // Flag children are true only for "true" in any letter case, false for other text,
                // and null when empty.
                clazz.setIsCanceled(toBoolean(readText(aParser)));
            } else if (name.equals("Action"))
            {
                clazz.setAction(readText(aParser));
            } else if (name.equals("ID"))
            {
                clazz.setId(toInteger(readText(aParser)));
            } else if (name.equals("IsAvailable"))
            {
                clazz.setIsAvailable(toBoolean(readText(aParser)));
            } else if (name.equals("IsWaitlistAvailable"))
            {
                clazz.setIsWaitlistAvailable(toBoolean(readText(aParser)));
            } else if (name.equals("StartDateTime"))
            {
                // Start and end times that are empty or off the date-time pattern are stored as
                // null.
                clazz.setStartDateTime(toDate(readText(aParser)));
            } else if (name.equals("EndDateTime"))
            {
                clazz.setEndDateTime(toDate(readText(aParser)));
            } else if (name.equals("Staff"))
            {
                // The nested parsers require their own start tag and consume the child through its
                // end tag.
                clazz.setStaff(StaffParser.getInstance().parseStaff(aParser));
            } else if (name.equals("Resource"))
            {
                clazz.setResource(ResourceParser.getInstance().parseResource(aParser));
            } else if (name.equals("Location"))
            {
                clazz.setLocation(LocationParser.getInstance().parseLocation(aParser));
            } else if (name.equals("ClassDescription"))
            {
                clazz.setClassDescription(ClassDescriptionParser.getInstance().parseClassDescription(aParser));
            } else if (name.equals("Visits"))
            {
                // The Visits element is read as a whole list, each entry through VisitParser.
                clazz.setVisits(VisitParser.newListParser().readList(aParser));
            } else if (name.equals("Clients"))
            {
                // The Clients element is read as a whole list, each entry through ClientParser.
                clazz.setClients(ClientParser.newListParser().readList(aParser));
            } else if (name.equals("Active"))
            {
                clazz.setActive(toBoolean(readText(aParser)));
            } else if (name.equals("IsEnrolled"))
            {
                clazz.setIsEnrolled(toBoolean(readText(aParser)));
            } else if (name.equals("HideCancel"))
            {
                clazz.setHideCancel(toBoolean(readText(aParser)));
            } else if (name.equals("Action"))
            {
                clazz.setAction(readText(aParser));
            } else if (name.equals("Substitute"))
            {
                clazz.setSubstitute(toBoolean(readText(aParser)));
            } else if (name.equals("Messages"))
            {
                // Messages children must each be named string, or XmlPullParserException is
                // thrown.
                clazz.setMessages(readStringList(aParser, "string"));
            } else
            {
                // Skipping whole subtrees lets elements this parser does not know about pass
                // without breaking the loop.
                skipElement(aParser);
            }
        }
        // Throws XmlPullParserException unless the loop ended on the Class end tag.
        aParser.require(XmlPullParser.END_TAG, null, "Class");
        return clazz;
    }

}
