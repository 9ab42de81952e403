/*
 * Builds a SOAP call that adds clients to a set of classes. The constructor packs the class ids
 * and two flags into an AddToClassesRequest. buildRequestBody combines that payload with the
 * session ContactInfo2 through SoapRequests.addClientsToClasses, and AddClientsToClassesParser
 * reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.AddToClassesRequest;
import com.weldaza.fma.xml.parsers.AddClientsToClassesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

public class AddClientsToClassesRequest extends SoapRequest<AddToClassesRequest, AddClientsToClassesResponse> {
	public AddClientsToClassesRequest(Integer[] classIds, boolean sendEmail, boolean useWaitList, Response.ErrorListener errorListener, Response.Listener<AddClientsToClassesResponse> successListener) {
		// The ClassService path, the payload and both Volley listeners are handed to the
		// superclass in one step, so the payload is fixed at construction.
		super("/0_5/ClassService.asmx", new AddToClassesRequest(classIds, sendEmail, useWaitList), errorListener, successListener);
		// This class passes false to setCheckSuccess, like the other write requests in this
		// package.
		super.setCheckSuccess(false);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, AddToClassesRequest request) {
		return SoapRequests.addClientsToClasses(context, request);
	}

	@Override
	protected ResponseParser<AddClientsToClassesResponse> createParser() {
		return AddClientsToClassesParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Action identifier for the AddClientsToClasses operation on the ClassService path.
		return "http://clients.galrelor.com/api/0_5/AddClientsToClasses";
	}  
}
