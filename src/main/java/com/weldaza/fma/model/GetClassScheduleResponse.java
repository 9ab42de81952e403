/*
 * Adds a single class schedule to the fields of BaseMindBodyResponse; it reads as null until set.
 */
package com.weldaza.fma.model;

public class GetClassScheduleResponse extends BaseMindBodyResponse {

    private ClassSchedule classSchedule;

    public ClassSchedule getClassSchedule() {
        return classSchedule;
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }
}
