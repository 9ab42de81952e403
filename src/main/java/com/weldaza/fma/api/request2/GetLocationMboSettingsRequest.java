/*
 * Requests location settings from DataService through the FunctionDataXml action. No caller input
 * is needed, so the shared Singleton stands in as the input. Only the contact info shapes the
 * body, which getSqlSettings builds. The result is parsed into a GetLocationMBOSettingsResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetLocationMBOSettingsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetLocationMboSettingsRequest extends SoapRequest<SoapRequests.Singleton, GetLocationMBOSettingsResponse> {

    public GetLocationMboSettingsRequest(Response.ErrorListener errorListener,
                                         Response.Listener<GetLocationMBOSettingsResponse> listener) {
        super("/0_5/DataService.asmx",SoapRequests.Singleton.getInstance(), errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.Singleton input) {
        return SoapRequests.getSqlSettings(contactInfo);
    }

    @Override
    protected ResponseParser<GetLocationMBOSettingsResponse> createParser() {
        return GetLocationMBOSettingsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Several DataService requests here send this same action, so the body from getSqlSettings
        // is what makes this call different from them.
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

}
