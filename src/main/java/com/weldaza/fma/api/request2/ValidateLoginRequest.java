/*
 * Supplies the body, parser and action for a login check built from LoginCredentials. The body
 * comes from SoapRequests.validateLogin with the session ContactInfo2, and
 * ValidateLoginResultParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.LoginCredentials;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.xml.parsers.ValidateLoginResultParser;

public class ValidateLoginRequest extends SoapRequest<LoginCredentials, ValidateLoginResponse> {
	
	/**
	 * This constructor is protected, so only subclasses or classes in this package can create the
	 * request.
	 */
	protected ValidateLoginRequest() {
		// All four superclass arguments are null, so no path, payload or listeners are set at this
		// point.
		super(null, null, null, null);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, LoginCredentials credentials) {
		return SoapRequests.validateLogin(context, credentials);
	}

	@Override
	protected ResponseParser<ValidateLoginResponse> createParser() {
		return ValidateLoginResultParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Action identifier paired with the validateLogin body above.
		return "http://clients.galrelor.com/api/0_5/ValidateLogin";
	}  

}
