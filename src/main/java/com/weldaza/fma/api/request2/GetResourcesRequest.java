/*
 * Requests resources from SiteService for a date range and an optional session type. The
 * constructor bundles all three values into a ResourceFilter. SoapRequest returns that filter to
 * buildRequestBody, where getResources builds the body from it and the contact info. The
 * GetResourcesParser instance produces the GetResourcesResponse.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetResourcesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.session.ContactInfo2;

import java.util.Date;

public class GetResourcesRequest extends SoapRequest<SoapRequests.ResourceFilter, GetResourcesResponse>  {

    /**
     * sessionTypeId is a boxed Integer, so a caller may pass null; the filter is built with it
     * unchanged.
     */
    public GetResourcesRequest(Date startDate, Date endDate, Integer sessionTypeId,
                               Response.ErrorListener errorListener, Response.Listener<GetResourcesResponse> listener) {
        super("/0_5/SiteService.asmx", new SoapRequests.ResourceFilter(startDate, endDate, sessionTypeId),
                errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.ResourceFilter input) {
        return SoapRequests.getResources(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetResourcesResponse> createParser() {
        return GetResourcesParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetResources";
    }

}
