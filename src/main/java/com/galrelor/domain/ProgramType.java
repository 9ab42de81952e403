package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/** Kind of program a service or pricing option belongs to, as the server names it. */
public enum ProgramType {
    @SerializedName("Class")
    CLASS,
    @SerializedName("Enrollment")
    ENROLLMENT,
    @SerializedName("Appointment")
    APPOINTMENT,
    @SerializedName("Media")
    MEDIA,
    @SerializedName("Other")
    OTHER;

    /** The type of the server's name for it (any case), or null for none or an unknown name. */
    public static ProgramType fromString(String value) {
        for (ProgramType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
