package com.galrelor.domain;

import java.util.Calendar;

/** A bookable appointment type (session type) with the staff who give it. */
public class AppointmentType {
    private int id;
    private AppointmentStaffMember[] staff;

    public int getId() {
        return id;
    }

    /** The first of the type's staff who is free at the time, or null. */
    public AppointmentStaffMember getFirstAvailableStaffForTime(Calendar time) {
        if (staff != null) {
            for (AppointmentStaffMember member : staff) {
                if (member.isAvailableAt(time)) {
                    return member;
                }
            }
        }
        return null;
    }
}
