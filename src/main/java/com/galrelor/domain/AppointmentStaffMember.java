package com.galrelor.domain;

/** A staff member who gives appointments, with the times they are free. */
public class AppointmentStaffMember {
    private long id;
    private TimeRange[] availability;

    public long getId() {
        return id;
    }

    public boolean isAvailableAt(java.util.Calendar time) {
        if (availability != null) {
            for (TimeRange range : availability) {
                if (range.contains(time)) {
                    return true;
                }
            }
        }
        return false;
    }
}
