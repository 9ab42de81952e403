/*
 * Conversion and navigation helpers shared by the element parsers. The toX methods turn element
 * text into boxed values and map null or empty text to null, or to a caller's default in
 * toIntOrDefault; malformed numbers throw NumberFormatException, while malformed dates become
 * null. The static helpers move an XmlPullParser along: readText and readStringList leave it on an
 * end tag, and skipElement consumes a whole subtree, which is the position the subclasses' child
 * loops depend on.
 */
package com.weldaza.fma.xml.parsers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.logging.AppLog;

public abstract class BaseParser<T>
    implements ElementParser<T>
{
    protected boolean isEmpty(String aBuf)
    {
        return aBuf == null || aBuf.length() == 0;
    }

    /**
     * Example: "42" gives 42, "" gives null, and "4x" throws NumberFormatException.
     */
    protected Integer toInteger(String aStr)
    {
        return isEmpty(aStr) ? null : Integer.valueOf(aStr);
    }

    /**
     * Example: toIntOrDefault("", 5) returns 5 and toIntOrDefault("7", 5) returns 7.
     */
    protected int toIntOrDefault(String aStr, int aDefault)
    {
        return isEmpty(aStr) ? aDefault : Integer.parseInt(aStr);
    }

    protected Long toLong(String aStr)
    {
        return isEmpty(aStr) ? null : Long.valueOf(aStr);
    }

    protected Double toDouble(String aStr)
    {
        return isEmpty(aStr) ? null : Double.valueOf(aStr);
    }

    protected Boolean toBoolean(String aStr)
    {
        // True only for "true" in any letter case; any other non-empty text, such as "1", gives
        // false.
        return isEmpty(aStr) ? null : Boolean.valueOf(aStr);
    }

    /** Returns null for empty or unparseable input. */
    protected Date toDate(String aStr)
        throws ParseException
    {
        if (isEmpty(aStr))
        {
            return null;
        }
        try
        {
            return createDateFormat().parse(aStr);
        } catch (ParseException ex)
        {
            // A malformed date gives null, the same result as empty text, so callers cannot tell
            // the two apart.
            return null;
        }
    }

    protected DateFormat createDateFormat()
    {
        // A new formatter on each call, so no SimpleDateFormat instance is shared; it parses in
        // the default time zone, and subclasses can override this method to use another pattern.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    /** Skips the current element including all nested children. */
    protected static void skipElement(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, null);
        // Depth counter: for <a><b/></a> entered on a, START b raises it to 2, END b lowers it to
        // 1 and END a to 0, so the loop stops with the parser on a's end tag.
        for (int level = 1; level > 0;)
        {
            int token = parser.next();
            if (token == XmlPullParser.END_TAG)
            {
                level--;
            } else if (token == XmlPullParser.START_TAG)
            {
                level++;
            }
        }
    }

    /** Reads the element's text and leaves the parser on its end tag. */
    protected static String readText(XmlPullParser aParser)
        throws XmlPullParserException, IOException
    {
        String str = aParser.nextText();
        // If the parser is not already on an end tag after nextText, nextTag moves it on to the
        // next tag.
        if (aParser.getEventType() != XmlPullParser.END_TAG)
        {
            aParser.nextTag();
        }
        return str;
    }

    public static ArrayList<String> readStringList(XmlPullParser aParser, String aElementName)
        throws Exception
    {
        ArrayList<String> list = new ArrayList<String>();
        // Called on the list element's start tag; each pass reads one child, and the loop ends on
        // the list element's end tag.
        while (aParser.nextTag() == XmlPullParser.START_TAG)
        {
            // A child with any name other than aElementName throws XmlPullParserException.
            aParser.require(XmlPullParser.START_TAG, null, aElementName);
            AppLog.log("Start tag=%s", new Object[] {
                aParser.getName()
            });
            // readText leaves the parser on the item's end tag, ready for the next nextTag.
            String str = readText(aParser);
            list.add(str);
        }
        return list;
    }

}
