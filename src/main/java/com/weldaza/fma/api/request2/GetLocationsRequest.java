/*
 * Lists the site's locations from SiteService. The shared Singleton is the input, so the body that
 * getLocations builds depends only on the contact info. The reply is parsed into a
 * GetLocationsResponse by the GetLocationsParser instance.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetLocationsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetLocationsRequest extends SoapRequest<SoapRequests.Singleton, GetLocationsResponse> {

    public GetLocationsRequest(Response.ErrorListener errorListener,
                               Response.Listener<GetLocationsResponse> listener) {
        super("/0_5/SiteService.asmx", SoapRequests.Singleton.getInstance(), errorListener, listener);
        // Sets the check-success flag, as GetEnrollmentsRequest does; the other SiteService
        // requests shown here leave it unset.
        setCheckSuccess(true);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.Singleton input) {
        return SoapRequests.getLocations(contactInfo);
    }

    @Override
    protected ResponseParser<GetLocationsResponse> createParser() {
        return GetLocationsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetLocations";
    }

}
