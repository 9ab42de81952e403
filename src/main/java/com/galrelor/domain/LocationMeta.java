/*
 * Holds one location's capability flags as read from JSON, where SerializedName maps capitalised
 * keys such as "ID" and "HasClasses" onto the fields. hasRoutines derives a combined flag from two
 * of them.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

public class LocationMeta {

    @SerializedName("ID")
    private int id;
    @SerializedName("HasClasses")
    private boolean hasClasses;
    @SerializedName("HasAppointments")
    private boolean hasAppointments;
    @SerializedName("HasCheckedRoutines")
    private boolean hasCheckedRoutines;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean hasClasses() {
        return hasClasses;
    }

    public void setHasClasses(boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public boolean hasAppointments() {
        return hasAppointments;
    }

    public void setHasAppointments(boolean hasAppointments) {
        this.hasAppointments = hasAppointments;
    }

    /**
     * True when either flag is set: classes true and appointments false gives true, and false only
     * when both are false.
     */
    public boolean hasRoutines() {
        return hasClasses || hasAppointments;
    }

}
