/*
 * Builds a Visit from a Visit element. parseVisit requires the Visit start tag and then walks each
 * child: IDs, flags, the name and the dates are read as text and converted by the BaseParser
 * helpers, while Client, Staff and Location go to those parsers' shared instances, which consume
 * the whole nested element. Unknown children are skipped, and the parser must finish on the Visit
 * end tag. newListParser wraps the shared instance for the Visits lists read by ClassParser and
 * UpdateClientVisitsResultParser.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

public class VisitParser extends BaseParser<Visit>
{
    /**
     * Shared instance; neither this class nor BaseParser declares any instance fields.
     */
    private static VisitParser instance = new VisitParser();

    @Override
    public Visit parse(XmlPullParser aParser)
        throws Exception
    {
        return parseVisit(aParser);
    }

    public static ListParser<Visit> newListParser()
    {
        return new ListParser<Visit>(instance);
    }

    public Visit parseVisit(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "Visit");
        Visit visit = new Visit();
        // Each branch leaves the parser on its child's end tag, so the loop stops once nextTag
        // lands on the Visit end tag.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("ID"))
            {
                // The visit's own ID is a Long, but ClassID and AppointmentID are read as Integer;
                // empty text gives null and non-numeric text throws NumberFormatException.
                visit.setId(toLong(readText(aParser)));
            } else if (name.equals("ClassID"))
            {
                visit.setClassID(toInteger(readText(aParser)));
            } else if (name.equals("AppointmentID"))
            {
                visit.setAppointmentID(toInteger(readText(aParser)));
            } else if (name.equals("Client"))
            {
                visit.setClient(ClientParser.getInstance().parseClient(aParser));
            } else if (name.equals("WebSignup"))
            {
                // Each flag is true only for "true" in any letter case, false for other text, and
                // null when empty.
                visit.setWebSignup(toBoolean(readText(aParser)));
            } else if (name.equals("SignedIn"))
            {
                visit.setSignedIn(toBoolean(readText(aParser)));
            } else if (name.equals("MakeUp"))
            {
                visit.setMakeUp(toBoolean(readText(aParser)));
            } else if (name.equals("LateCancelled"))
            {
                visit.setLateCancelled(toBoolean(readText(aParser)));
            } else if (name.equals("Name"))
            {
                visit.setName(readText(aParser));
            } else if (name.equals("StartDateTime"))
            {
                // Empty or off-pattern date-time text is stored as null.
                visit.setStartDateTime(toDate(readText(aParser)));
            } else if (name.equals("EndDateTime"))
            {
                visit.setEndDateTime(toDate(readText(aParser)));
            } else if (name.equals("Staff"))
            {
                visit.setStaff(StaffParser.getInstance().parseStaff(aParser));
            } else if (name.equals("Location"))
            {
                visit.setLocation(LocationParser.getInstance().parseLocation(aParser));
            } else
            {
                // Unknown children are skipped with their subtrees.
                skipElement(aParser);
            }
        }
        // Throws XmlPullParserException unless the loop ended on the Visit end tag.
        aParser.require(XmlPullParser.END_TAG, null, "Visit");
        return visit;
    }

}
