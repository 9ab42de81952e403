/*
 * Wraps the result of adding or updating an appointment. Success is decided from both the base
 * status and the appointment's action, and the appointment's first message is mapped to a string
 * resource.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    private Appointment appointment;
    
    public Appointment getAppointment() {
        return appointment;
    }

    
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    
    /**
     * Needs a non-null appointment whenever the base check passes, since it is read without a null
     * check. An action of None counts as a failure just like Failed.
     */
    @Override
    public boolean isSuccess() {
        if (!super.isSuccess()) {
            return false;
        }
        return !(appointment.isActionFailed() || appointment.isActionNone());
    }

    /**
     * Returns the first appointment message or "", and expects getMessages() to be non-null
     * whenever an appointment is present.
     */
    public String getErrorString() {
        return appointment != null && !appointment.getMessages().isEmpty() ? appointment.getMessages().get(0) : "";
    }

    @Override
    public int getHumanizedMessageResource() {
        String message = null;
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }

        // Any message that matches none of the patterns still maps to appointment_error_default,
        // so the base resource is used only when there is no appointment or it has no messages.
        if (message != null) {
            // DOTALL lets the text around " Already booked " span lines; the phrase must have a
            // space on each side.
            Matcher alreadyBookedMatcher = Pattern.compile("(.*) Already booked (.*)", Pattern.DOTALL)
                                                  .matcher(message);
            if (Pattern.matches("(.*) Needs payment (.*)", message)) {
                return R.string.appointment_no_payment;
            } else if (alreadyBookedMatcher.matches()) {
                return R.string.class_error_client_already_booked;
            } else if (Pattern.matches("AppointmentScheduleID - The AppointmentScheduleID is required.", message)) {
                return R.string.appointment_invalid_time;
            } else if (Pattern.matches("(.*) Appointment is outside of cancelation window.", message)) {
                return R.string.appointment_late_cancel_warning_msg;
            } else if (Pattern.matches(".*Appointment has no associated visit.*", message)
                    || Pattern.matches(".*Consumer users may not cancel these type of appointments.*", message)) {
                return R.string.appointment_late_cancel_no_visits;
            } else {
                return R.string.appointment_error_default;
            }
        }
        return super.getHumanizedMessageResource();
    }


    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointment=" + appointment + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
            + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
    

}
