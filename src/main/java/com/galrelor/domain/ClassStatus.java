package com.galrelor.domain;

/**
 * The client's booking status of a class, by the server's id (see the constants of
 * {@link ClassTypeObject}), with its name.
 */
public class ClassStatus {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
