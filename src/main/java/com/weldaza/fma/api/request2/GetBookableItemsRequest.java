/*
 * Builds a SOAP query for bookable items of one session type, narrowed to a list of Staff and a
 * date range. The constructor packs all four values into a BookableItemsFilter. buildRequestBody
 * renders the filter with the session ContactInfo2 through SoapRequests.getBookableItems, and
 * GetBookableItemsParser reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.BookableItemsFilter;
import com.weldaza.fma.xml.parsers.GetBookableItemsParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;
import java.util.List;

public class GetBookableItemsRequest extends SoapRequest<BookableItemsFilter, GetBookableItemsResponse> {

    public GetBookableItemsRequest(Integer sessionTypeId, List<Staff> staffList, Date startDate, Date endDate, Response.ErrorListener errorListener, Response.Listener<GetBookableItemsResponse> successListener) {
        // The filter's argument order is session type, staff list, start date, end date, which
        // differs from the order of the listeners that follow.
        super("/0_5/AppointmentService.asmx", new BookableItemsFilter(sessionTypeId, staffList, startDate, endDate), errorListener, successListener);
        // This class passes true, unlike the add and update requests in this package, which pass
        // false.
        setCheckSuccess(true);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 context, BookableItemsFilter filter) {
        return SoapRequests.getBookableItems(context, filter);
    }

    @Override
    protected ResponseParser<GetBookableItemsResponse> createParser() {
        return GetBookableItemsParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Action identifier for the AppointmentService path used above.
        return "http://clients.galrelor.com/api/0_5/GetBookableItems";
    }
}
