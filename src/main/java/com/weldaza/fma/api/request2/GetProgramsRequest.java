/*
 * Requests programs from SiteService. The single onlineOnly switch is wrapped in a ProgramFilter,
 * which SoapRequest passes back to buildRequestBody. There SoapRequests.getPrograms combines it
 * with the contact info into the body. The parsed GetProgramsResponse goes to the success
 * listener.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetProgramsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetProgramsRequest extends SoapRequest<SoapRequests.ProgramFilter, GetProgramsResponse> {

    public GetProgramsRequest(boolean onlineOnly, Response.ErrorListener errorListener,
                              Response.Listener<GetProgramsResponse> listener) {
        // A primitive boolean is passed, so the filter always carries an explicit true or false,
        // never null.
        super("/0_5/SiteService.asmx", new SoapRequests.ProgramFilter(onlineOnly),
                errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.ProgramFilter input) {
        return SoapRequests.getPrograms(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetProgramsResponse> createParser() {
        return GetProgramsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetPrograms";
    }

}
