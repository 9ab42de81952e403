/*
 * Turns the repeated child elements of the current element into a list, passing each child to a
 * single element parser.
 */
package com.weldaza.fma.xml.parsers;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unchecked")
public class ListParser<T> implements ElementParser {

    private ElementParser<T> reader;

    public ListParser(ElementParser<T> reader) {
        this.reader = reader;
    }

    public List<T> readList(XmlPullParser parser) throws Exception {
        return readList(parser, reader);
    }

    public static <T> List<T> readList(XmlPullParser parser, ElementParser<T> reader)
            throws Exception {
        List<T> result = new ArrayList<T>();

        // Entered on the list element's start tag, the loop stops when nextTag reaches its end
        // tag, so an element with no children gives an empty list. Each child parser must leave
        // the stream on that child's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            T toAdd = reader.parse(parser);
            result.add(toAdd);
        }

        return result;
    }

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return readList(parser);
    }
}
