/*
 * Builds a Staff object from a Staff element. parseStaff requires the Staff start tag, reads each
 * known child as text through the BaseParser conversions, skips any other child with its subtree,
 * and requires the Staff end tag at the end. Appointment, class, schedule and visit parsers call
 * it through getInstance for their nested Staff elements, and newListParser wraps the same
 * instance for lists.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

public class StaffParser extends BaseParser<Staff>
{
    /**
     * Shared instance; this class declares no instance fields, so one object serves every caller.
     */
    private static StaffParser instance = new StaffParser();

    @Override
    public Staff parse(XmlPullParser aParser)
        throws Exception
    {
        return parseStaff(aParser);
    }

    public static StaffParser getInstance()
    {
        return instance;
    }

    public static ListParser<Staff> newListParser()
    {
        return new ListParser<Staff>(instance);
    }

    public Staff parseStaff(XmlPullParser aParser)
        throws Exception
    {
        aParser.require(XmlPullParser.START_TAG, null, "Staff");
        Staff staff = new Staff();
        // The loop ends when nextTag reaches the Staff end tag rather than another child's start
        // tag.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = aParser.getName();
            if (name.equals("ID"))
            {
                // Empty ID text becomes null; non-numeric text throws NumberFormatException.
                staff.setId(toLong(readText(aParser)));
            } else if (name.equals("Name"))
            {
                staff.setName(readText(aParser));
            } else if (name.equals("FirstName"))
            {
                staff.setFirstName(readText(aParser));
            } else if (name.equals("LastName"))
            {
                staff.setLastName(readText(aParser));
            } else if (name.equals("Bio"))
            {
                staff.setBio(readText(aParser));
            } else if (name.equals("isMale"))
            {
                // Tag matching is case-sensitive, so only the lower-case isMale spelling is read;
                // the text gives true only for "true" in any letter case.
                staff.setMale(toBoolean(readText(aParser)));
            } else if (name.equals("ImageURL"))
            {
                staff.setImageUrl(readText(aParser));
            } else
            {
                // Any other child is skipped together with its nested content.
                skipElement(aParser);
            }
        }
        // Throws XmlPullParserException unless the loop ended on the Staff end tag.
        aParser.require(XmlPullParser.END_TAG, null, "Staff");
        return staff;
    }

}
