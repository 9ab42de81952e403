/*
 * Looks up session types by id through DataService's FunctionDataXml action. The ids arrive as one
 * String rather than an array, and SessionTypeFilter holds it unchanged. getSessionTypesFilteredId
 * builds the body from that filter and the contact info. The FunctionDataSessionTypesParser
 * instance reads the reply into a GetSessionTypesResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.FunctionDataSessionTypesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetSessionTypesRequest extends SoapRequest<SoapRequests.SessionTypeFilter, GetSessionTypesResponse>  {

    public GetSessionTypesRequest(String sessionTypeIds, Response.ErrorListener errorListener,
                                  Response.Listener<GetSessionTypesResponse> listener) {
        // How several ids are combined within the String is left to the caller and to
        // getSessionTypesFilteredId; this class does not split or join it.
        super("/0_5/DataService.asmx", new SoapRequests.SessionTypeFilter(sessionTypeIds),
                errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.SessionTypeFilter input) {
        return SoapRequests.getSessionTypesFilteredId(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetSessionTypesResponse> createParser() {
        return FunctionDataSessionTypesParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

}
