/*
 * Requests sellable services from SaleService, filtered in one of four ways. Each constructor
 * fills exactly one slot of ServicesFilter: class id, program ids, appointment or revenue
 * category. The other slots are left null, and the revenue slot is left 0. Whichever constructor
 * was used, buildRequestBody sends the filter through getServices, and the reply is parsed by the
 * GetServicesParser instance.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.xml.parsers.GetServicesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.session.ContactInfo2;

public class GetSaleServicesRequest extends SoapRequest<SoapRequests.ServicesFilter, GetServicesResponse> {

    /**
     * Overload resolution prefers the int constructor when no boxing is needed, so new
     * GetSaleServicesRequest(5, …) selects the revenue category filter, not this one. Pass an
     * Integer object to reach the class id filter. A bare null literal fails to compile, because
     * it matches the Integer, String[] and Appointment overloads alike.
     */
    public GetSaleServicesRequest(Integer classId, Response.ErrorListener errorListener,
                                  Response.Listener<GetServicesResponse> listener) {
        super("/0_5/SaleService.asmx", new SoapRequests.ServicesFilter(classId, null, null, 0), errorListener, listener);
    }

    public GetSaleServicesRequest(String[] programIds, Response.ErrorListener errorListener,
                                  Response.Listener<GetServicesResponse> listener) {
        super("/0_5/SaleService.asmx", new SoapRequests.ServicesFilter(null, programIds, null, 0), errorListener, listener);
    }

    /**
     * Passing 0 here gives the same filter as the other constructors would with their own argument
     * null: all three object slots null and the revenue slot 0.
     */
    public GetSaleServicesRequest(int revenueCategoryId, Response.ErrorListener errorListener,
                                  Response.Listener<GetServicesResponse> listener) {
        super("/0_5/SaleService.asmx", new SoapRequests.ServicesFilter(null, null, null, revenueCategoryId), errorListener, listener);
    }

    public GetSaleServicesRequest(Appointment appointment, Response.ErrorListener errorListener,
                                  Response.Listener<GetServicesResponse> listener) {
        super("/0_5/SaleService.asmx", new SoapRequests.ServicesFilter(null, null, appointment, 0), errorListener, listener);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 contactInfo, SoapRequests.ServicesFilter input) {
        return SoapRequests.getServices(contactInfo, input);
    }

    @Override
    protected ResponseParser<GetServicesResponse> createParser() {
        return GetServicesParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetServices";
    }

}
