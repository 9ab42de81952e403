/*
 * Fetches the services tied to one client identifier through DataService's FunctionDataXml action.
 * The id is wrapped in SqlClientRss, and getSqlServicesForClient builds the body from it. The
 * reply has the same GetServicesResponse type as GetSaleServicesRequest. It is read by
 * FunctionDataServicesParser rather than GetServicesParser, because it arrives through a different
 * action.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.FunctionDataServicesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetServicesFilteredRequest extends SoapRequest<SoapRequests.SqlClientRss, GetServicesResponse> {

    public GetServicesFilteredRequest(String clientRssId, Response.ErrorListener errorListener,
                                      Response.Listener<GetServicesResponse> listener) {
        // The id is kept as the String the caller passed, with no parsing or checking here.
        super("/0_5/DataService.asmx", new SoapRequests.SqlClientRss(clientRssId),
                errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.SqlClientRss input) {
        return SoapRequests.getSqlServicesForClient(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetServicesResponse> createParser() {
        return FunctionDataServicesParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

}
