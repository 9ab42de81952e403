package com.weldaza.fma.xml.parsers;

import android.util.Xml;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public class ResponseReader
{
    /**
     * Scans the document for the first start tag with the given name and parses that element.
     * Returns null when no such element is found.
     */
    public static <T> T readElement(Reader aReader, String aElementName, ElementParser<T> aParser)
        throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(aReader);

        T element = null;
        boolean found = false;
        int token = parser.getEventType();
        while (!found && token != XmlPullParser.END_DOCUMENT)
        {
            if (token == XmlPullParser.START_TAG && parser.getName().equals(aElementName))
            {
                element = aParser.parse(parser);
                found = true;
            } else
            {
                token = parser.next();
            }
        }
        parser.setInput(null);
        return element;
    }

}
