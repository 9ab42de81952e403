/*
 * Response parser for GetLocationsResult that reads the Locations list with LocationParser. It
 * removes entries with a null ID or an ID equal to 98 and stores the rest on a
 * GetLocationsResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationsParser extends ResponseParser {
	private static GetLocationsParser instance = new GetLocationsParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetLocationsResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetLocationsParser getInstance() {
		return instance;
	}

	protected GetLocationsResponse newResponse() {
		return new GetLocationsResponse();
	}

	protected boolean readField(String name, GetLocationsResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Locations")) {
			final List<Location> results = LocationParser.createParser().readList(parser);
			// Removing through the iterator keeps iteration valid while the list shrinks.
			for (Iterator<Location> it = results.iterator(); it.hasNext();) {
				final Location l = it.next();
				// The null check comes first, so equals is never called on a missing ID; a
				// location with ID 98 is removed just like one with no ID.
				if (l.getId() == null || l.getId().equals(98)) {
					it.remove();
				}
			}
			response.setLocations(results);
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetLocationsResult";
	}

}
