/*
 * Builds a Time from an element whose only content is date-time text, converted with the
 * BaseParser date pattern.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

public class TimeParser extends BaseParser<Time>
{
    private static TimeParser instance = new TimeParser();

    @Override
    public Time parse(XmlPullParser aParser)
        throws Exception
    {
        return parseTime(aParser);
    }

    public static ListParser<Time> newListParser()
    {
        return new ListParser<Time>(instance);
    }

    public Time parseTime(XmlPullParser aParser)
        throws Exception
    {
        aParser.getName();
        Time time = new Time();

        // readText leaves the parser on the element's end tag; empty or off-pattern text gives a
        // Time whose date-time is null.
        time.setDateTime( toDate(readText(aParser)) );
        return time;
    }

}
