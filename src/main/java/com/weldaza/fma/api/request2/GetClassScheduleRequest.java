/*
 * Builds a SOAP query for the schedules of one class description between two dates. The
 * constructor wraps the id and the dates in a ClassScheduleFilter. buildRequestBody renders it
 * with the session ContactInfo2 through SoapRequests.getClassSchedules, and GetClassScheduleParser
 * reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.ClassScheduleFilter;
import com.weldaza.fma.xml.parsers.GetClassScheduleParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class GetClassScheduleRequest extends SoapRequest<ClassScheduleFilter, GetClassScheduleResponse> {
	public GetClassScheduleRequest(Integer classDescriptionId, Date startDate, Date endDate, Response.ErrorListener errorListener, Response.Listener<GetClassScheduleResponse> successListener) {
		// There is no setCheckSuccess call, so this request keeps the superclass's value.
		super("/0_5/ClassService.asmx", new ClassScheduleFilter(classDescriptionId, startDate, endDate), errorListener, successListener);
	}
	
	@Override
	protected String buildRequestBody(ContactInfo2 context, ClassScheduleFilter filter) {
		return SoapRequests.getClassSchedules(context, filter);
	}

	@Override
	protected ResponseParser<GetClassScheduleResponse> createParser() {
		return GetClassScheduleParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		// Action identifier for the ClassService path used above.
		return "http://clients.galrelor.com/api/0_5/GetClassSchedules";
	}  
}
