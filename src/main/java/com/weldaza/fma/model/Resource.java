package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A bookable resource (room or equipment) of the business site.
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = -5816466392146710442L;

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
