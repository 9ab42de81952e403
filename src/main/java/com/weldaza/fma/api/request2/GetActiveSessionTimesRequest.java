/*
 * Builds a SOAP query for the active session times of one session type between two dates. The
 * constructor wraps the three values in a SessionTimeFilter. buildRequestBody renders it with the
 * session ContactInfo2 through SoapRequests.getActiveSessionTimes, and GetActiveSessionTimesParser
 * reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.SessionTimeFilter;
import com.weldaza.fma.xml.parsers.GetActiveSessionTimesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class GetActiveSessionTimesRequest extends SoapRequest<SessionTimeFilter, GetActiveSessionTimesResponse> {
	public GetActiveSessionTimesRequest(Integer sessionTypeId, Date startDate, Date endDate, Response.ErrorListener errorListener, Response.Listener<GetActiveSessionTimesResponse> successListener) {
		// There is no setCheckSuccess call, so this request keeps whatever value the superclass
		// gives it.
		super("/0_5/AppointmentService.asmx", new SessionTimeFilter(sessionTypeId, startDate, endDate), errorListener, successListener);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, SessionTimeFilter filter) {
		return SoapRequests.getActiveSessionTimes(context, filter);
	}

	@Override
	protected ResponseParser<GetActiveSessionTimesResponse> createParser() {
		return GetActiveSessionTimesParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Action identifier for the AppointmentService path used above.
		return "http://clients.galrelor.com/api/0_5/GetActiveSessionTimes";
	}  
}
