/*
 * Holds a class type's descriptive fields as a plain bean that Java serialization can write and
 * read. Notes and the last update date can be set but are not read back here.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The description of a class type: name, text, prerequisites, program and session type.
 */
public class ClassDescription implements Serializable {

    /**
     * Kept fixed so that serialized copies stay readable after compatible changes to the class; a
     * different value makes reading older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1290373655233040367L;

    /**
     * Boxed, so an id that was never set reads as null rather than zero, and unboxing it then
     * throws.
     */
    private Integer id;
    private String name;
    private String description;
    private String prereq;
    private String notes;
    private Date lastUpdated;
    /**
     * A non-null referenced object must be serializable too, or writing this description throws
     * NotSerializableException.
     */
    private Program program;
    private SessionType sessionType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrereq() {
        return prereq;
    }

    public void setPrereq(String prereq) {
        this.prereq = prereq;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
}
