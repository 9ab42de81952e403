/*
 * Builds a SOAP query for the signed-in client's schedule over a date range and parses it into a
 * GetVisitsResponse. Both constructors end in the four-argument one, which wraps the two dates in
 * a DateRangeFilter. buildRequestBody renders the filter with the session ContactInfo2 through
 * SoapRequests.getClientSchedule, and GetClientScheduleParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.DateRangeFilter;
import com.weldaza.fma.xml.parsers.GetClientScheduleParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class GetClientScheduleRequest extends SoapRequest<DateRangeFilter, GetVisitsResponse> {
    public GetClientScheduleRequest(Date runDate, Response.ErrorListener errorListener, Response.Listener<GetVisitsResponse> successListener) {
        // A single date becomes both bounds of the range. For example, runDate d gives
        // DateRangeFilter(d, d), so the query covers that one date.
        this(runDate, runDate, errorListener, successListener);
    }

    public GetClientScheduleRequest(Date filterStartDate, Date filterEndDate, Response.ErrorListener errorListener,
                                    Response.Listener<GetVisitsResponse> successListener) {
        // There is no setCheckSuccess call in either constructor, so the superclass value stands.
        super("/0_5/ClientService.asmx", new DateRangeFilter(filterStartDate, filterEndDate), errorListener,
                successListener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 context, DateRangeFilter filter) {
        return SoapRequests.getClientSchedule(context, filter);
    }

    @Override
    protected ResponseParser<GetVisitsResponse> createParser() {
        return GetClientScheduleParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Action identifier for the ClientService path used above.
        return "http://clients.galrelor.com/api/0_5/GetClientSchedule";
    }

}
