/*
 * Response parser for the GetActiveSessionTimesResult element. ResponseParser calls createResponse
 * for an empty GetActiveSessionTimesResponse and parseField for the result's children. This class
 * fills only the Times list, using a fresh TimeParser list parser.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetActiveSessionTimesParser extends ResponseParser {
	private static GetActiveSessionTimesParser instance = new GetActiveSessionTimesParser();

    @Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetActiveSessionTimesResponse) response, parser);
	}
	
    @Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetActiveSessionTimesParser getInstance() {
		return instance;
	}

	protected GetActiveSessionTimesResponse newResponse() {
		return new GetActiveSessionTimesResponse();
	}

	/**
	 * Returns true once Times is read and false for every other name, which this class leaves
	 * unhandled.
	 */
	protected boolean readField(String name, GetActiveSessionTimesResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Times")) {
			response.setTimes(TimeParser.newListParser().readList(parser));
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetActiveSessionTimesResult";
	}

}
