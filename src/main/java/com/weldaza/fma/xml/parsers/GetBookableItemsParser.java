/*
 * Response parser for GetBookableItemsResult that fills the ScheduleItems list of a
 * GetBookableItemsResponse. The generic parseField and createResponse overrides only cast or
 * construct, then forward to the typed readField and newResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetBookableItemsParser extends ResponseParser {
	private static GetBookableItemsParser instance = new GetBookableItemsParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetBookableItemsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetBookableItemsParser getInstance() {
		return instance;
	}

	protected GetBookableItemsResponse newResponse() {
		return new GetBookableItemsResponse();
	}

	/**
	 * Only ScheduleItems is handled, read by a list parser from ScheduleItemParser.createParser;
	 * any other name returns false.
	 */
	protected boolean readField(String name, GetBookableItemsResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("ScheduleItems")) {
			response.setScheduleItems(ScheduleItemParser.createParser().readList(parser));
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public String getRootElementName() {
		return "GetBookableItemsResult";
	}

}
