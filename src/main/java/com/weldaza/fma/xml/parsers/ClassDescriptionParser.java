/*
 * Builds a ClassDescription from a ClassDescription element. parseClassDescription requires the
 * ClassDescription start tag, reads the plain-text children through the BaseParser conversions,
 * hands Program and SessionType to those parsers' shared instances, and skips any other child
 * together with its subtree. ClassParser and ClassScheduleParser reach it through getInstance for
 * their nested ClassDescription elements.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

public class ClassDescriptionParser extends BaseParser<ClassDescription>
{
    /**
     * Shared instance; neither this class nor BaseParser declares any instance fields, so callers
     * can reuse it.
     */
    private static ClassDescriptionParser instance = new ClassDescriptionParser();

    @Override
    public ClassDescription parse(XmlPullParser aParser)
        throws Exception
    {
        return parseClassDescription(aParser);
    }

    public static ClassDescriptionParser getInstance()
    {
        return instance;
    }

    public ClassDescription parseClassDescription(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "ClassDescription");
        ClassDescription desc = new ClassDescription();
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("ID"))
            {
                // The ID here is an Integer, where Appointment and Staff IDs go through toLong;
                // non-numeric text throws NumberFormatException.
                desc.setId(toInteger(readText(aParser)));
            } else if (name.equals("Name"))
            {
                desc.setName(readText(aParser));
            } else if (name.equals("Description"))
            {
                desc.setDescription(readText(aParser));
            } else if (name.equals("Prereq"))
            {
                desc.setPrereq(readText(aParser));
            } else if (name.equals("Notes"))
            {
                desc.setNotes(readText(aParser));
            } else if (name.equals("LastUpdated"))
            {
                // A LastUpdated value that is empty or off-pattern becomes null.
                desc.setLastUpdated(toDate(readText(aParser)));
            } else if (name.equals("Program"))
            {
                desc.setProgram(ProgramParser.getInstance().parseProgram(aParser));
            } else if (name.equals("SessionType"))
            {
                desc.setSessionType(SessionTypeParser.getInstance().parseSessionType(aParser));
            } else
            {
                skipElement(aParser);
            }

        }
        // Throws XmlPullParserException unless the loop ended on the ClassDescription end tag.
        aParser.require(XmlPullParser.END_TAG, null, "ClassDescription");
        return desc;
    }

}
