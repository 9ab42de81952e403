package com.galrelor.domain;

/** A workshop (enrollment) of the schedule. */
public class Enrollment extends ClassTypeObject {
    private int classDescriptionId;

    public int getClassDescriptionId() {
        return classDescriptionId;
    }

    /** The status's name, e.g. for analytics. */
    public String getStatusEnum() {
        return getStatus().getName();
    }
}
