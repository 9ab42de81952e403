/*
 * Response parser for GetClientReferralTypesResult that fills a GetClientReferralTypesResponse
 * with the referral type names.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClientReferralTypesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClientReferralTypesParser extends ResponseParser {
	private static GetClientReferralTypesParser instance = new GetClientReferralTypesParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetClientReferralTypesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClientReferralTypesParser getInstance() {
		return instance;
	}

	protected GetClientReferralTypesResponse newResponse() {
		return new GetClientReferralTypesResponse();
	}

	protected boolean readField(String name, GetClientReferralTypesResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("ReferralTypes")) {
			// ReferralTypes contains child elements named string, and readStringList gathers their
			// text into the list. No per-item parser is needed because each entry is plain text.
			response.setClientReferralTypes(readStringList(parser, "string"));
		} else {
			// Any other name returns false and leaves the response unchanged.
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetClientReferralTypesResult";
	}
}
