/*
 * Response parser for a FunctionDataXmlResult element whose Results rows are read by
 * LocationMBOSettingsParser. Only the first row is stored on a GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationMBOSettingsParser extends ResponseParser {
	private static GetLocationMBOSettingsParser instance = new GetLocationMBOSettingsParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetLocationMBOSettingsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetLocationMBOSettingsParser getInstance() {
		return instance;
	}

	protected GetLocationMBOSettingsResponse newResponse() {
		return new GetLocationMBOSettingsResponse();
	}

	protected boolean readField(String name, GetLocationMBOSettingsResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Results")) {
			final List<LocationMBOSettings> results = LocationMBOSettingsParser.createParser().readList(parser);
			// Only the first parsed entry is kept. If the list is empty, iterator().next() throws
			// NoSuchElementException and the parse fails rather than storing null.
			response.setLocationSettings(results.iterator().next());
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		// GetClientModeTabParser returns the same root name; the two differ in how they read
		// Results.
		return "FunctionDataXmlResult";
	}

}
