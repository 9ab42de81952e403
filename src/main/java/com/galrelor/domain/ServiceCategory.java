/*
 * Id, name and program type are set once by the constructor. As a ParcelableModel, it crosses a
 * Parcel as its class name plus JSON and comes back as a ServiceCategory.
 */
package com.galrelor.domain;

/** A category of the services for sale. */
public class ServiceCategory extends ParcelableModel {
    private int id;
    private String name;
    private ProgramType type;

    public ServiceCategory(int id, String name, ProgramType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ProgramType getType() {
        return type;
    }
}
