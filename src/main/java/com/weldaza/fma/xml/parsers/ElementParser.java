/*
 * The contract the element parsers share: parse reads from an XmlPullParser and returns the object
 * built.
 */
package com.weldaza.fma.xml.parsers;

import org.xmlpull.v1.XmlPullParser;

public interface ElementParser<T>
{
    T parse(XmlPullParser aParser)
        throws Exception;
}
