/*
 * Builds one SOAP call that either acts on an existing appointment or writes a full set of
 * appointment details. The two constructors differ only in which AppointmentRequest constructor
 * they feed. The first carries an appointment id and a cancel flag, and the second carries client,
 * staff, session type, start date and notes. In both cases, buildRequestBody passes the payload
 * with the session ContactInfo2 to SoapRequests.addOrUpdateAppointments, and
 * AddOrUpdateAppointmentsResultParser reads the reply. The choice of constructor is the only thing
 * that decides what the body contains.
 */
package com.weldaza.fma.api.request2;

import com.android.volley.Response;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests;
import com.weldaza.fma.d.a.b.rules.SoapRequests.AppointmentRequest;
import com.weldaza.fma.xml.parsers.AddOrUpdateAppointmentsResultParser;
import com.weldaza.fma.xml.parsers.ResponseParser;

import java.util.Date;

public class AddOrUpdateAppointmentsRequest extends SoapRequest<AppointmentRequest, AddOrUpdateAppointmentsResponse> {
    /**
     * This form takes only an appointment id and a cancel flag. cancel is a boxed Boolean and is
     * passed on as given, null included.
     */
    public AddOrUpdateAppointmentsRequest(Integer appointmentId,
                                          Boolean cancel,
                                          boolean sendEmail,
                                          Response.ErrorListener errorListener,
                                          Response.Listener<AddOrUpdateAppointmentsResponse> successListener) {
        super("/0_5/AppointmentService.asmx",
                new SoapRequests.AppointmentRequest(appointmentId, cancel, sendEmail),
                errorListener,
                successListener);
        // Each constructor sets this to false on its own, because neither delegates to the other.
        setCheckSuccess(false);
    }

    /**
     * This form takes full details. clientId is a Long, while staffId and sessionTypeId are
     * Integers, matching the seven-argument AppointmentRequest constructor it feeds.
     */
    public AddOrUpdateAppointmentsRequest(Integer appointmentId,
                                          Long clientId,
                                          Integer staffId,
                                          Integer sessionTypeId,
                                          Date startDate,
                                          String notes,
                                          boolean sendEmail,
                                          Response.ErrorListener errorListener,
                                          Response.Listener<AddOrUpdateAppointmentsResponse> successListener) {
        super("/0_5/AppointmentService.asmx",
            new SoapRequests.AppointmentRequest(appointmentId,
                                                clientId,
                                                staffId,
                                                sessionTypeId,
                                                startDate,
                                                notes,
                                                sendEmail),
            errorListener,
            successListener);
        setCheckSuccess(false);
    }

    @Override
    protected String buildRequestBody(ContactInfo2 context, AppointmentRequest appt) {
        // The payload's shape, set by whichever constructor was used, is all this method passes on
        // besides the context.
        return SoapRequests.addOrUpdateAppointments(context, appt);
    }

    @Override
    protected ResponseParser<AddOrUpdateAppointmentsResponse> createParser() {
        return AddOrUpdateAppointmentsResultParser.getInstance();
    }

    @Override
    protected String getSoapAction() {
        // Both constructors share this action, because it does not vary with the payload's shape.
        return "http://clients.galrelor.com/api/0_5/AddOrUpdateAppointments";
    }
}
