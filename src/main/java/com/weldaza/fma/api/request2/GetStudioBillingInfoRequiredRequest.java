/*
 * Asks DataService, via FunctionDataXml, whether the studio requires billing information. Only the
 * contact info shapes the body, so the shared Singleton is the input. getStudioBillingInfoRequired
 * builds the body, and the GetStudioBillingInfoRequiredParser instance reads the reply into a
 * GetStudioBillingInfoRequiredResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetStudioBillingInfoRequiredParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetStudioBillingInfoRequiredRequest extends SoapRequest<SoapRequests.Singleton, GetStudioBillingInfoRequiredResponse>{

    public GetStudioBillingInfoRequiredRequest(Response.ErrorListener errorListener,
                                               Response.Listener<GetStudioBillingInfoRequiredResponse> listener) {
        super("/0_5/DataService.asmx",SoapRequests.Singleton.getInstance(), errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.Singleton input) {
        return SoapRequests.getStudioBillingInfoRequired(contactInfo);
    }

    @Override
    protected ResponseParser<GetStudioBillingInfoRequiredResponse> createParser() {
        return GetStudioBillingInfoRequiredParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Other DataService requests share this action, so the body alone selects the billing
        // query, and the parser must match that body.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

}
