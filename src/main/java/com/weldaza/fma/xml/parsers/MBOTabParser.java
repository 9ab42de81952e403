/*
 * Reads one Row element into an MBOTab. The ID becomes an integer, three flags become booleans and
 * the sort order becomes an int, while the group IDs and tab data stay as raw text. newListParser
 * wraps the shared instance, so GetClientModeTabParser can read a whole Results list of rows.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.MBOTab;

import org.xmlpull.v1.XmlPullParser;

public class MBOTabParser extends BaseParser {
	private static MBOTabParser instance = new MBOTabParser();

	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseTab(parser);
	}

	public static ListParser<MBOTab> newListParser() {
		return new ListParser<MBOTab>(instance);
	}

	/**
	 * Each tab arrives as a generic Row element, so both require checks in parseTab look for Row.
	 */
	protected String getElementName() {
		return "Row";
	}

	public MBOTab parseTab(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, getElementName());
		final MBOTab tab = new MBOTab();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			final String name = parser.getName();
			if (name.equals("TabID")) {
				tab.setTabID(toInteger(readText(parser)));
			} else if (name.equals("Name")) {
				tab.setName(readText(parser));
			} else if (name.equals("SortOrder")) {
				tab.setSortOrder(toIntOrDefault(readText(parser), 0));
			} else if (name.equals("IsReservation")) {
				tab.setIsReservation(toBoolean(readText(parser)));
			} else if (name.equals("IsEnrollment")) {
				tab.setIsEnrollment(toBoolean(readText(parser)));
			} else if (name.equals("IsAppointment")) {
				tab.setIsAppointment(toBoolean(readText(parser)));
			} else if (name.equals("TypeGroupIDs")) {
				// The TypeGroupIDs text is stored unsplit through setProgramIDs.
				tab.setProgramIDs(readText(parser));
			} else if (name.equals("TabData")) {
				tab.setData(readText(parser));
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, getElementName());
		return tab;
	}

}
