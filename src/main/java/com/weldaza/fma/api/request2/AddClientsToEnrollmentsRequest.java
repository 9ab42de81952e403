/*
 * Builds a SOAP call that enrolls clients in a class schedule from a start date. Both constructors
 * end in the six-argument one, which wraps the schedule id, start date, waitlist flag and email
 * flag in an AddToEnrollmentRequest. buildRequestBody passes that payload with the session
 * ContactInfo2 to SoapRequests.addClientsToEnrollments, and AddClientsToEnrollmentsResultParser
 * reads the reply.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.AddToEnrollmentRequest;
import com.weldaza.fma.xml.parsers.AddClientsToEnrollmentsResultParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class AddClientsToEnrollmentsRequest extends SoapRequest<AddToEnrollmentRequest, AddClientsToEnrollmentsResponse> {

	public AddClientsToEnrollmentsRequest(Integer classScheduleId, Date startDate, boolean sendEmail, Response.ErrorListener errorListener, Response.Listener<AddClientsToEnrollmentsResponse> successListener) {
		// This short form fixes waitlist to false, boxed to Boolean. For example, (7, d, true, e,
		// s) produces the same request as (7, d, false, true, e, s).
		this(classScheduleId, startDate, false, sendEmail, errorListener, successListener);
	}

	/**
	 * waitlist is a boxed Boolean, so this form also passes a null from the caller straight into
	 * the payload.
	 */
	public AddClientsToEnrollmentsRequest(Integer classScheduleId, Date startDate, Boolean waitlist, boolean sendEmail, Response.ErrorListener errorListener, Response.Listener<AddClientsToEnrollmentsResponse> successListener) {
		super("/0_5/ClassService.asmx", new AddToEnrollmentRequest(classScheduleId, startDate, waitlist, sendEmail), errorListener, successListener);
		// Both constructors reach this false, because the short form delegates here.
		super.setCheckSuccess(false);
	}

	@Override
	protected String buildRequestBody(ContactInfo2 context, AddToEnrollmentRequest request) {
		return SoapRequests.addClientsToEnrollments(context, request);
	}

	@Override
	protected ResponseParser<AddClientsToEnrollmentsResponse> createParser() {
		return AddClientsToEnrollmentsResultParser.getInstance();
	}

	@Override
	protected String getSoapAction() {
		return "http://clients.galrelor.com/api/0_5/AddClientsToEnrollments";
	}

}
