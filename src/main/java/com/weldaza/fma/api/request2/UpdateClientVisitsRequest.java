/*
 * Builds a SOAP call on the ClassService path whose payload is a single Long. buildRequestBody
 * passes it with the session ContactInfo2 to SoapRequests.updateClientVisits, and
 * UpdateClientVisitsResultParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.xml.parsers.UpdateClientVisitsResultParser;

public class UpdateClientVisitsRequest extends SoapRequest<Long, UpdateClientVisitsResponse> {
	public UpdateClientVisitsRequest(Long clientVisitIDs, Response.ErrorListener errorListener, Response.Listener<UpdateClientVisitsResponse> successListener) {
		// The Long is passed as given, so a null from the caller reaches buildRequestBody
		// unchanged.
		super("/0_5/ClassService.asmx", clientVisitIDs, errorListener, successListener);
		// This class passes false to setCheckSuccess, like the other write requests in this
		// package.
		super.setCheckSuccess(false);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, Long clientVisitIDs) {
		return SoapRequests.updateClientVisits(context, clientVisitIDs);
	}

	@Override
	protected ResponseParser<UpdateClientVisitsResponse> createParser() {
		return UpdateClientVisitsResultParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/UpdateClientVisits";
	}  
}
