/*
 * Builds a SOAP call that takes only a username. buildRequestBody passes it with the session
 * ContactInfo2 to SoapRequests.sendUserNewPassword. The reply is read into a base response type by
 * a NamedResponseParser.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.xml.parsers.NamedResponseParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

public class SendUserNewPasswordRequest extends SoapRequest<String, BaseMindBodyResponse> {

	public SendUserNewPasswordRequest(String username,  Response.ErrorListener errorListener, Response.Listener<BaseMindBodyResponse> successListener) {
		// The username string is the whole payload.
		super("/0_5/ClientService.asmx", username, errorListener, successListener);
		// This class passes false to setCheckSuccess, like the other write requests in this
		// package.
		setCheckSuccess(false);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, String username) {
		return SoapRequests.sendUserNewPassword(context, username);
	}

	@Override
	protected ResponseParser<BaseMindBodyResponse> createParser() {
		// Unlike the shared getInstance parsers in this package, a new parser is built on each
		// call, given the SendUserNewPasswordResult string.
		return new NamedResponseParser("SendUserNewPasswordResult");
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/SendUserNewPassword";
	}  
}
