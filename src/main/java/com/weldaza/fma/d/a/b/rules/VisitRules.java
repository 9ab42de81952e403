package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.model.Visit;

import java.util.Calendar;

public class VisitRules {

    /**
     * Returns true if visit contains an appointment
     */
    public static boolean hasAppointment(Visit visit) {
        int appointmentID = visit.getAppointmentID() == null ? 0 : visit.getAppointmentID();
        return appointmentID > 0;
    }

    /**
     * Returns true if visit contains a class booking
     */
    public static boolean hasClass(Visit visit) {
        int classID = visit.getClassID() == null ? 0 : visit.getClassID();
        return classID > 0;
    }

    /**
     * Returns true if customer is late cancelled
     */
    public static boolean isLateCancelled(Visit visit) {
        return visit.getLateCancelled();
    }

    /**
     * Returns true if visit start date is in the past
     */
    public static boolean isPast(Visit visit) {
        Calendar now = Calendar.getInstance();
        return visit.getStartDateTime().before(now.getTime());
    }

    /**
     * Returns true if visit start date is in the future
     */
    public static boolean isFuture(Visit visit) {
        Calendar now = Calendar.getInstance();
        return visit.getStartDateTime().after(now.getTime());
    }
}
