/*
 * Asks ClientService which client fields are required. The request takes no caller input, so the
 * shared Singleton fills the input slot. The body from getRequiredClientFields depends only on the
 * contact info. The reply is parsed into a GetRequiredClientFieldsResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetRequiredClientFieldsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetRequiredClientFieldsRequest extends SoapRequest<SoapRequests.Singleton, GetRequiredClientFieldsResponse> {

    public GetRequiredClientFieldsRequest(Response.ErrorListener errorListener,
                                          Response.Listener<GetRequiredClientFieldsResponse> listener) {
        // The Singleton is the same object on every call, so building this request allocates no
        // filter.
        super("/0_5/ClientService.asmx", SoapRequests.Singleton.getInstance(), errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.Singleton input) {
        return SoapRequests.getRequiredClientFields(contactInfo);
    }

    @Override
    protected ResponseParser<GetRequiredClientFieldsResponse> createParser() {
        return GetRequiredClientFieldsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetRequiredClientFields";
    }

}
