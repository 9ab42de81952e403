/*
 * Holds a staff appointments reply with staff members, a string-keyed map of staff references and
 * a string-keyed map of staff profiles. Gson reads each field under the JSON name in its
 * annotation, and plain getters and setters expose them.
 */
package com.galrelor.domain.apiModels;

import com.google.gson.annotations.SerializedName;
import com.galrelor.domain.AppointmentStaffMember;
import com.galrelor.domain.AppointmentStaffProfile;
import com.galrelor.domain.StaffReference;

import java.util.Map;

public class StaffMemberAppointmentsResponse {

    /**
     * The JSON names here, not the Java field names, fix the wire format, so renaming a field
     * keeps parsing working but editing an annotation breaks it.
     */
    @SerializedName("Staff")
    private AppointmentStaffMember[] appointmentStaffMember;
    @SerializedName("StaffAppointmentTypes")
    private Map<String, StaffReference[]> staffAppointmentTypesMap;
    @SerializedName("StaffProfiles")
    private Map<String,AppointmentStaffProfile> staffProfileMap;

    /**
     * Stores the given array and maps by reference, so later changes by the caller show through
     * the getters.
     */
    public StaffMemberAppointmentsResponse(AppointmentStaffMember[] appointmentStaffMember, Map<String, StaffReference[]> staffAppointmentTypesMap, Map<String,AppointmentStaffProfile> staffProfileMap) {
        this.appointmentStaffMember = appointmentStaffMember;
        this.staffAppointmentTypesMap = staffAppointmentTypesMap;
        this.staffProfileMap = staffProfileMap;
    }

    public AppointmentStaffMember[] getAppointmentStaffMember() {
        return appointmentStaffMember;
    }

    public void setAppointmentStaffMember(AppointmentStaffMember[] appointmentStaffMember) {
        this.appointmentStaffMember = appointmentStaffMember;
    }

    public Map<String, StaffReference[]> getStaffAppointmentTypesMap() {
        return staffAppointmentTypesMap;
    }

    public void setStaffAppointmentTypesMap(Map<String, StaffReference[]> staffAppointmentTypesMap) {
        this.staffAppointmentTypesMap = staffAppointmentTypesMap;
    }

    public Map<String, AppointmentStaffProfile> getStaffProfileMap() {
        return staffProfileMap;
    }

    public void setStaffProfileMap(Map<String, AppointmentStaffProfile> staffProfileMap) {
        this.staffProfileMap = staffProfileMap;
    }
}
