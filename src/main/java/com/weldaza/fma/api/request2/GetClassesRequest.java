/*
 * Builds a SOAP query for classes in a date range. Its reply parser is configured per request
 * rather than shared. The constructor puts staff id, dates and the hide-canceled flag into a
 * ClassesFilter for the body. Two parser options are kept in fields and read only when
 * createParser runs.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.ClassesFilter;
import com.weldaza.fma.xml.parsers.GetClassesParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class GetClassesRequest extends SoapRequest<ClassesFilter, GetClassesResponse> {

    /**
     * No shown code reassigns this field, so createParser always receives true here.
     */
    private boolean includeHidden = true;
    /**
     * This value goes only to the parser and never into the ClassesFilter, so it shapes how the
     * reply is read rather than what is asked.
     */
    private boolean filterByStaff = false;
	public GetClassesRequest(boolean filterByStaff, boolean hideCanceledClasses, Date startDate, Date endDate, Integer staffId, Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> successListener) {
		super("/0_5/ClassService.asmx", new ClassesFilter(staffId, startDate, endDate, hideCanceledClasses), errorListener, successListener);
		// Field initializers and this assignment run only after super(...) returns. The parser
		// therefore has to be created after construction for these values to apply.
		this.filterByStaff = filterByStaff;
		// This class passes true to setCheckSuccess, like the other read requests in this package
		// that set it.
		setCheckSuccess(true);
	}
	
	@Override
	protected String buildRequestBody(ContactInfo2 context, ClassesFilter filter) {
		return SoapRequests.getClasses(context, filter);
	}

	@Override
	protected ResponseParser<GetClassesResponse> createParser() {
		// A parser is built from the two fields on each call rather than taken from a shared
		// instance.
		return GetClassesParser.withFilter(includeHidden, filterByStaff);
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/GetClasses";
	}
}
