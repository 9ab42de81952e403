/*
 * A booked visit to a class, with its class name and its start and end times as strings. Values
 * come in through the setters, and only the site visit id and the sign-in flag can be read back.
 */
package com.galrelor.domain;

/** A client's visit to a class. */
public class Visit {
    /**
     * Boxed so the id can be null when unknown, unlike siteVisitId, which defaults to 0.
     */
    private Integer id;
    private long siteVisitId;
    private String className;
    private String startTimeString;
    private String endTimeString;
    private boolean signedIn;

    public void setId(Integer id) {
        this.id = id;
    }

    /** The visit's id at the studio's site, which cancelling takes. */
    public long getSiteVisitId() {
        return siteVisitId;
    }

    public void setSiteVisitId(long siteVisitId) {
        this.siteVisitId = siteVisitId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }
}
