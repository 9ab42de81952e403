/*
 * Response parser for a FunctionDataXmlResult element whose Results rows are read as MBOTab
 * objects. The tabs are sorted by tab order, and tabs lacking valid data are removed before the
 * list is stored on a GetClientModeTabResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.MBOTab;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientModeTabParser extends ResponseParser {
	private static GetClientModeTabParser instance = new GetClientModeTabParser();

	@Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetClientModeTabResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClientModeTabParser getInstance() {
		return instance;
	}

	protected GetClientModeTabResponse newResponse() {
		return new GetClientModeTabResponse();
	}

	protected boolean readField(String name, GetClientModeTabResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("Results")) {
			final List<MBOTab> results = MBOTabParser.newListParser().readList(parser);
			// Sorting happens before removal, and removal keeps the remaining order, so the stored
			// list stays in tab order.
			Collections.sort(results, GetClientModeTabResponse.getComparatorByTabOrder());
			for (Iterator<MBOTab> it = results.iterator(); it.hasNext();) {
				final MBOTab tab = it.next();
				// Tabs that GetClientModeTabResponse.hasValidData rejects are removed in place
				// through the iterator.
				if (!GetClientModeTabResponse.hasValidData(tab)) {
					it.remove();
				}
			}
			response.setMboTabs(results);
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		// GetLocationMBOSettingsParser returns the same root name; the two differ only in how they
		// read Results rows.
		return "FunctionDataXmlResult";
	}

}
