/*
 * Requests a client's visits between two dates, optionally only unpaid ones, as a SOAP call built
 * on SoapRequest. The constructor bundles the filter and listeners; the overrides give the message
 * body, the reply parser and the action string.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.DateRangeFilter;
import com.weldaza.fma.xml.parsers.GetVisitsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

/**
 * Retrieves client visits within a date range.
 */
public class GetClientVisitsRequest extends SoapRequest<DateRangeFilter, GetVisitsResponse> {

	public GetClientVisitsRequest(Date filterStartDate, Date filterEndDate, boolean showUnpaidOnly, Response.ErrorListener errorListener, Response.Listener<GetVisitsResponse> successListener) {
        // The three filter arguments are packed into one DateRangeFilter, the filter type
        // buildRequestBody takes.
        super("/0_5/ClientService.asmx", new DateRangeFilter(filterStartDate, filterEndDate, showUnpaidOnly), errorListener, successListener);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, DateRangeFilter filter) {
		// The body comes entirely from the session's ContactInfo2 plus the filter.
		return SoapRequests.getClientVisits(context, filter);
	}

	@Override
	protected ResponseParser<GetVisitsResponse> createParser() {
		// Replies are decoded into a GetVisitsResponse.
		return GetVisitsParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Shares the 0_5 version segment with the endpoint path in the constructor, so the two
		// should change together.
		return "http://clients.galrelor.com/api/0_5/GetClientVisits";
	}


}
