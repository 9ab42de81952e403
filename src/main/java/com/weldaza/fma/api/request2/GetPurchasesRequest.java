/*
 * Requests a client's purchases between two dates from ClientService. The two dates are held
 * together in a ClientPurchasesFilter. buildRequestBody receives that filter back together with
 * the contact info and passes both to SoapRequests. The GetClientPurchasesParser instance reads
 * the reply into a GetPurchasesResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetClientPurchasesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.session.ContactInfo2;

import java.util.Date;

public class GetPurchasesRequest extends SoapRequest<SoapRequests.ClientPurchasesFilter, GetPurchasesResponse> {

    public GetPurchasesRequest(Date startDate, Date endDate, Response.ErrorListener errorListener,
                               Response.Listener<GetPurchasesResponse> listener) {
        // The dates are passed to the filter in start, end order; swapping the arguments swaps the
        // filter's fields.
        super( "/0_5/ClientService.asmx", new SoapRequests.ClientPurchasesFilter(startDate, endDate),
                errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.ClientPurchasesFilter input) {
        return SoapRequests.getClientPurchases(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetPurchasesResponse> createParser() {
        return GetClientPurchasesParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientPurchases";
    }

}
