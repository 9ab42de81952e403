/*
 * Response parser for GetClientServicesResult that reads the ClientServices list with
 * ClientServiceParser. It removes each entry for which ClientServiceRules.isUsable returns true
 * and stores the rest on a GetClientServicesResponse.
 */
package com.weldaza.fma.xml.parsers;

import com.weldaza.fma.d.a.b.rules.ClientServiceRules;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientServicesParser extends ResponseParser {
	private static GetClientServicesParser instance = new GetClientServicesParser();

    @Override
	protected boolean parseField(String name, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return readField(name, (GetClientServicesResponse) response, parser);
	}
	
    @Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClientServicesParser getInstance() {
		return instance;
	}

	protected GetClientServicesResponse newResponse() {
		return new GetClientServicesResponse();
	}

	protected boolean readField(String name, GetClientServicesResponse response, XmlPullParser parser) throws Exception {
		boolean success = true;
		if (name.equals("ClientServices")) {
			// A fresh list parser is made on each call, while the ClientServiceParser it wraps is
			// shared.
			final List<ClientService> clientServices = ClientServiceParser.newListParser().readList(parser);
            Iterator<ClientService> iterator = clientServices.iterator();
            while(iterator.hasNext()){
                ClientService clientService = iterator.next();
                // An entry is removed when the rule returns true and kept when it returns false.
                // Removal uses the iterator, so the list can shrink during the walk.
                if(ClientServiceRules.isUsable(clientService)){
                    iterator.remove();
                }
            }
			response.setClientServices(clientServices);
		} else {
			success = false;
		}
		return success;
	}

    @Override
	public String getRootElementName() {
		return "GetClientServicesResult";
	}

}
