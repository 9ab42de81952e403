/*
 * Builds a SOAP call that lists client referral types. It needs no input beyond the session
 * ContactInfo2, which SoapRequests.getClientReferralTypes turns into the body.
 * GetClientReferralTypesParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.Singleton;
import com.weldaza.fma.xml.parsers.GetClientReferralTypesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

public class GetClientReferralTypesRequest extends SoapRequest<Singleton, GetClientReferralTypesResponse> {

	public GetClientReferralTypesRequest(Response.ErrorListener errorListener, Response.Listener<GetClientReferralTypesResponse> successListener) {
		// Singleton.getInstance() fills the payload slot of the generic superclass. There is no
		// setCheckSuccess call, so the superclass value stands.
		super("/0_5/ClientService.asmx", Singleton.getInstance(), errorListener, successListener);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, Singleton singleton) {
		// The body depends only on the context, because the singleton argument is not read.
		return SoapRequests.getClientReferralTypes(context);
	}

	@Override
	protected ResponseParser<GetClientReferralTypesResponse> createParser() {
		return GetClientReferralTypesParser.getInstance();
	}
	
	@Override
	protected String getSoapAction() {
		// Action identifier for the ClientService path used above.
		return "http://clients.galrelor.com/api/0_5/GetClientReferralTypes";
	}	
}
