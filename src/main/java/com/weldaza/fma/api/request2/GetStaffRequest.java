/*
 * Requests staff from StaffService for a start time and a set of staff ids. Both values are stored
 * in a StaffFilter, which buildRequestBody receives back and passes to SoapRequests.getStaff with
 * the contact info. The GetStaffParser instance turns the reply into a GetStaffResponse for the
 * success listener.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetStaffParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.session.ContactInfo2;

import java.util.Date;

public class GetStaffRequest extends SoapRequest<SoapRequests.StaffFilter, GetStaffResponse> {

    public GetStaffRequest(Date startTime, String[] staffIds, Response.ErrorListener errorListener,
                           Response.Listener<GetStaffResponse> listener) {
        // The staffIds array reference goes into the filter as passed, so changing the array
        // afterwards can alter the filter.
        super("/0_5/StaffService.asmx", new SoapRequests.StaffFilter(startTime, staffIds), errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.StaffFilter input) {
        return SoapRequests.getStaff(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetStaffResponse> createParser() {
        return GetStaffParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetStaff";
    }

}
