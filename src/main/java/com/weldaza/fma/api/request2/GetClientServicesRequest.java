/*
 * Builds a SOAP query for client services between two dates, narrowed by program ids, session type
 * ids and an active-only flag. All five values go into a ClientServicesFilter. buildRequestBody
 * renders it with the session ContactInfo2 through SoapRequests.getClientServices, and
 * GetClientServicesParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.ClientServicesFilter;
import com.weldaza.fma.xml.parsers.GetClientServicesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class GetClientServicesRequest extends SoapRequest<ClientServicesFilter, GetClientServicesResponse> {

	public GetClientServicesRequest(Date startDate, Date endDate, int[] programIDs, int[] sessionTypeIDs,
			boolean showActiveOnly, Response.ErrorListener errorListener, Response.Listener<GetClientServicesResponse> successListener) {
		// The two id lists are primitive int arrays passed to the filter in the same order they
		// are received, program ids first.
		super("/0_5/ClientService.asmx", new ClientServicesFilter(startDate, endDate, programIDs, sessionTypeIDs,
				showActiveOnly), errorListener, successListener);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, ClientServicesFilter filter) {
		// The filter built in the constructor is the only input here besides the context.
		return SoapRequests.getClientServices(context, filter);
	}

	@Override
	protected ResponseParser<GetClientServicesResponse> createParser() {
		return GetClientServicesParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Action identifier for the ClientService path used above.
		return "http://clients.galrelor.com/api/0_5/GetClientServices";
	}

}
