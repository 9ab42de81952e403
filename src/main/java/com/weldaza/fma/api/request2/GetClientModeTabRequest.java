/*
 * Builds a SOAP call to the DataService path that takes no input from the caller. The body is
 * built from the session ContactInfo2 alone through SoapRequests.getClientModeTab, and
 * GetClientModeTabParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.Singleton;
import com.weldaza.fma.xml.parsers.GetClientModeTabParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

/**
 * This service is a specialized FunctionData service, and so it calls DataService
 * with the FunctionDataXml action.
 */
public class GetClientModeTabRequest extends SoapRequest<Singleton, GetClientModeTabResponse> {
	public GetClientModeTabRequest(Response.ErrorListener errorListener, Response.Listener<GetClientModeTabResponse> successListener) {
		// Singleton.getInstance() fills the payload slot the generic superclass requires.
		super("/0_5/DataService.asmx", Singleton.getInstance(), errorListener, successListener);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, Singleton singleton) {
		// The singleton argument is not read, so every instance of this request sends the same
		// body for a given context.
		return SoapRequests.getClientModeTab(context);
	}

	@Override
	protected ResponseParser<GetClientModeTabResponse> createParser() {
		return GetClientModeTabParser.getInstance();
	}	

	@Override
	protected String getSoapAction() {
		// This is the same action that GetWaitlistEntriesRequest uses, so the body alone tells the
		// two apart.
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}	
}
