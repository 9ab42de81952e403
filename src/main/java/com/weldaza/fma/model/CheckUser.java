/*
 * Carries a user-check reply mapped by Gson, with the JSON keys studio_name and version_state
 * bound to camel-case fields. It answers whether the reported version state is active, deprecated
 * or obsolete. The three checks are independent string comparisons, so an unknown or null state
 * makes all of them false.
 */
package com.weldaza.fma.model;

import com.google.gson.annotations.SerializedName;

public class CheckUser
{

    private boolean enabled;
    private String message;

    @SerializedName(value="studio_name")
    private String studioName;

    @SerializedName(value="version_state")
    private String versionState;

    /**
     * Gson skips static fields by default, so these serve only as comparison values and never
     * appear in the JSON.
     */
    private static final String VERSION_ACTIVE = "active";
    private static final String VERSION_OBSOLETE = "obsolete";
    private static final String VERSION_DEPRECATED = "deprecated";


    /**
     * No-argument constructor that Gson can use to create the object before filling its fields
     * from JSON.
     */
    public CheckUser()
    {

    }

    public CheckUser(final boolean enabled, final String message, final String studioName, final String versionState)
    {
        super();
        this.enabled = enabled;
        this.message = message;
        this.studioName = studioName;
        this.versionState = versionState;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(final String message)
    {
        this.message = message;
    }

    public String getStudioName()
    {
        return studioName;
    }

    public void setStudioName(final String studioName)
    {
        this.studioName = studioName;
    }

    public String getVersionState() {
        return versionState;
    }

    public void setVersionState(final String versionState) {
        this.versionState = versionState;
    }

    /**
     * Case-insensitive, so "Active" or "ACTIVE" also match; a null state returns false rather than
     * throwing, because the constant is the receiver.
     */
    public boolean isVersionActive() {
        return VERSION_ACTIVE.equalsIgnoreCase(this.versionState);
    }

    public boolean isVersionDeprecated() {
        return VERSION_DEPRECATED.equalsIgnoreCase(this.versionState);
    }

    public boolean isVersionObsolete() {
        return VERSION_OBSOLETE.equalsIgnoreCase(this.versionState);
    }

    @Override
    public String toString() {
        return "CheckUser{" +
                "enabled=" + enabled +
                ", message='" + message + '\'' +
                ", studioName='" + studioName + '\'' +
                ", versionState='" + versionState + '\'' +
                '}';
    }
}
