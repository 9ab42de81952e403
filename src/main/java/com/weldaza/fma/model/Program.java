package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A program (service category) of the business site; its ScheduleType tells classes, enrollments, appointments apart.
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 2730712390432954617L;

    private Integer id;
    private String name;
    private String scheduleType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }
}
