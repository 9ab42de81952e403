/*
 * Adds a list of staff members to BaseMindBodyResponse; the getter returns the same list the
 * setter received.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetStaffResponse extends BaseMindBodyResponse {

    private List<Staff> staffMembers;

    public List<Staff> getStaffMembers() {
        return staffMembers;
    }

    public void setStaffMembers(List<Staff> staffMembers) {
        this.staffMembers = staffMembers;
    }
}
