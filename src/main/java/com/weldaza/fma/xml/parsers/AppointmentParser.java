/*
 * Builds an Appointment from an Appointment element, one child at a time. parseAppointment
 * requires the Appointment start tag and then walks the children: plain values are read as text
 * and converted by the BaseParser helpers, while Program, SessionType, Location, Staff and Client
 * go to those parsers' shared instances, which consume the whole nested element. Unknown children
 * are skipped with their subtrees, and the parser must finish on the Appointment end tag.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

public class AppointmentParser extends BaseParser<Appointment>
{
    /**
     * Shared instance wrapped by newListParser.
     */
    private static AppointmentParser instance = new AppointmentParser();

    @Override
    public Appointment parse(XmlPullParser aParser)
        throws Exception
    {
        return parseAppointment(aParser);
    }

    public static ListParser<Appointment> newListParser()
    {
        return new ListParser<Appointment>(instance);
    }

    public Appointment parseAppointment(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "Appointment");
        Appointment appt = new Appointment();
        // Each pass starts on a child's start tag, and every branch must leave the parser on that
        // child's end tag, so that the next nextTag reaches either the next sibling or the
        // Appointment end tag, which ends the loop.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("ID"))
            {
                // Empty ID text becomes null; non-numeric text makes Long.valueOf throw
                // NumberFormatException.
                appt.setAppointmentID(toLong(readText(aParser)));
            } else if (name.equals("Action"))
            {
                appt.setAction(readText(aParser));
            } else if (name.equals("Status"))
            {
                appt.setStatus(readText(aParser));
            } else if (name.equals("StartDateTime"))
            {
                // Text that does not match the yyyy-MM-dd'T'HH:mm:ss pattern is stored as null
                // instead of failing the parse.
                appt.setStartDateTime(toDate(readText(aParser)));
            } else if (name.equals("EndDateTime"))
            {
                appt.setEndDateTime(toDate(readText(aParser)));
            } else if (name.equals("StaffRequested"))
            {
                // Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes"
                // become false; empty text becomes null.
                appt.setStaffRequested(toBoolean(readText(aParser)));
            } else if (name.equals("Program"))
            {
                appt.setProgram(ProgramParser.getInstance().parseProgram(aParser));
            } else if (name.equals("SessionType"))
            {
                appt.setSessionType(SessionTypeParser.getInstance().parseSessionType(aParser));
            } else if (name.equals("Location"))
            {
                appt.setLocation(LocationParser.getInstance().parseLocation(aParser));
            } else if (name.equals("Staff"))
            {
                appt.setStaff(StaffParser.getInstance().parseStaff(aParser));
            } else if (name.equals("Client"))
            {
                appt.setClient(ClientParser.getInstance().parseClient(aParser));
            } else if (name.equals("FirstAppointment"))
            {
                appt.setFirstAppointment(toBoolean(readText(aParser)));
            } else if (name.equals("Messages"))
            {
                // Every child of Messages must be named string, or require throws
                // XmlPullParserException.
                appt.setMessages(readStringList(aParser, "string"));
            } else
            {
                // An unrecognised child is passed over together with all its nested content, so
                // later fields still line up.
                skipElement(aParser);
            }
        }
        // Throws XmlPullParserException if the loop stopped anywhere but the Appointment end tag.
        aParser.require(XmlPullParser.END_TAG, null, "Appointment");
        return appt;
    }

}
