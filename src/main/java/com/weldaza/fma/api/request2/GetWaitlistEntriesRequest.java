/*
 * Builds a SOAP call to the DataService path whose only input is a caller-supplied fields string.
 * buildRequestBody passes that string with the session ContactInfo2 to
 * SoapRequests.getClientIdWaitList, and GetWaitlistEntriesParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.xml.parsers.GetWaitlistEntriesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

/**
 * This service is a specialized FunctionData service, and so it calls DataService
 * with the FunctionDataXml action.
 */
public class GetWaitlistEntriesRequest extends SoapRequest<String, GetWaitlistEntriesResponse> {
	public GetWaitlistEntriesRequest(String fields,
			Response.ErrorListener errorListener, Response.Listener<GetWaitlistEntriesResponse> successListener) {
		// The fields string itself is the payload, because the type parameter is String rather
		// than a filter class.
		super("/0_5/DataService.asmx", fields, errorListener, successListener);
		// This class passes true to setCheckSuccess, like GetClientsRequest and the other read
		// requests in this package that set it.
		setCheckSuccess(true);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, String fields) {
		// The helper's name differs from the class name, but it is the call that shapes this body.
		return SoapRequests.getClientIdWaitList(context, fields);
	}

	@Override
	protected ResponseParser<GetWaitlistEntriesResponse> createParser() {
		return GetWaitlistEntriesParser.getInstance();
	}	

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
	}	
}
