/*
 * Parses one Row element into a ClientAlert holding an ID and a Name, and wraps itself in a
 * ListParser so a run of rows becomes a list. The stream must sit on the Row start tag on entry
 * and ends on its matching end tag.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.ClientAlert;

import org.xmlpull.v1.XmlPullParser;

public class ClientAlertRowParser extends BaseParser {
    private static ClientAlertRowParser instance = new ClientAlertRowParser();

    protected String getRowTag() {
        return "Row";
    }

    public ClientAlert parseRow(XmlPullParser parser) throws Exception {
        // Throws if the current event is not a Row start tag.
        parser.require(XmlPullParser.START_TAG, null, getRowTag());

        ClientAlert alert = new ClientAlert();

        // Walks direct children until nextTag reaches the Row end tag; unknown children are
        // skipped whole so their content cannot end the loop early.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();

            if (name.equals("ID")) {
                String id = readText(parser);
                alert.setId(toInteger(id));
            }
            else if (name.equals("Name")) {
                alert.setName(readText(parser));
            }
            else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRowTag());

        return alert;
    }

    public static ListParser<ClientAlert> getReader() {
        // Each call builds a new ListParser, and all of them share the one row parser instance.
        return new ListParser<ClientAlert>(instance);
    }

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseRow(parser);
    }
}
