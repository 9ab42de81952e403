/*
 * Holds an array of staff references, returned and replaced as the same array reference.
 */
package com.galrelor.domain;

public class StaffAppointmentType {

    private StaffReference[] staffReferences;

    public StaffReference[] getStaffReferences() {
        return staffReferences;
    }

    public void setStaffReferences(StaffReference[] staffReferences) {
        this.staffReferences = staffReferences;
    }
}
