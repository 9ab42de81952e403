/*
 * Turns a GetClientsResult XML response into a GetClientsResponse: only the Clients element is
 * read, and only the first client in that list is kept, while any other field name returns false.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientsParser extends ResponseParser {
	/**
	 * Created once when the class loads and shared through getInstance.
	 */
	private static GetClientsParser instance = new GetClientsParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		// The cast succeeds only for GetClientsResponse objects, such as those built by
		// createResponse.
		return readField(name, (GetClientsResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClientsParser getInstance() {
		return instance;
	}

	protected GetClientsResponse newResponse() {
		return new GetClientsResponse();
	}

	protected boolean readField(String name, GetClientsResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Clients")) {
			final List<Client> results = ClientParser.newListParser().readList(parser);
			// A null or empty list leaves the client unset; with three clients parsed, only the
			// first is stored.
			if (results != null && !results.isEmpty()) {
				response.setClient(results.iterator().next());
			}
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetClientsResult";
	}

}
