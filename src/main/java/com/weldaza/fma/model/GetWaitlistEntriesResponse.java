/*
 * Adds a list of waitlist entries to BaseMindBodyResponse; the getter returns the stored list
 * itself, so changes to it show here too.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {

    private List<WaitlistEntry> waitlistEntries;

    public List<WaitlistEntry> getWaitlistEntries() {
        return waitlistEntries;
    }

    public void setWaitlistEntries(List<WaitlistEntry> waitlistEntries) {
        this.waitlistEntries = waitlistEntries;
    }
}
