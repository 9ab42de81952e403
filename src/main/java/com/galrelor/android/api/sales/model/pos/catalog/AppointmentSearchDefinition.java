/*
 * Mutable holder filled only through setters; staff, location and session type are boxed, so any
 * left unset stays null.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * The appointment slot whose pricing options the appointment catalog feed lists.
 */
public class AppointmentSearchDefinition {
    private String start;
    private String end;
    private Long staffId;
    private Integer locationId;
    private Integer sessionTypeId;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * Takes a primitive, so once set the staff id is never null; it is autoboxed into the Long
     * field.
     */
    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public void setSessionTypeId(Integer sessionTypeId) {
        this.sessionTypeId = sessionTypeId;
    }
}
