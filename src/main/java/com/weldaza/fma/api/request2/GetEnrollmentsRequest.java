/*
 * Fetches class enrollments for one program, starting at a given date, over SOAP. The constructor
 * packs both arguments into an EnrollmentsFilter and hands it to SoapRequest along with the
 * ClassService path and the two listeners. SoapRequest later passes that filter back to
 * buildRequestBody with the contact info, and SoapRequests turns them into the body. The parser's
 * shared instance yields the GetEnrollmentsResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetEnrollmentsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.session.ContactInfo2;

import java.util.Date;

public class GetEnrollmentsRequest extends SoapRequest<SoapRequests.EnrollmentsFilter, GetEnrollmentsResponse> {

    public GetEnrollmentsRequest(Date startDate, String programId, Response.ErrorListener errorListener,
                                 Response.Listener<GetEnrollmentsResponse> listener) {
        super("/0_5/ClassService.asmx", new SoapRequests.EnrollmentsFilter(startDate, programId),
                errorListener, listener);
        // Sets the superclass's check-success flag for this request; GetProgramsRequest and
        // GetPurchasesRequest, for example, never set it.
        setCheckSuccess(true);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.EnrollmentsFilter input) {
        return SoapRequests.getEnrollments(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetEnrollmentsResponse> createParser() {
        return GetEnrollmentsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetEnrollments";
    }

}
