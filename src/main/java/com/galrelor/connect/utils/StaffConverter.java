/*
 * Copies fields from the weldaza model objects into the app's domain objects, with one converter
 * each for staff, classes and visits. Each converter builds a new object and tolerates nulls
 * instead of failing: a missing id becomes 0, and a missing description, staff member or time
 * leaves that field unset. The class converter reuses the staff converter for the class's staff
 * member.
 */
package com.galrelor.connect.utils;

import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;
import com.galrelor.domain.Visit;
import com.weldaza.fma.model.ClassData;

import java.text.DateFormat;

/**
 * Turns the SOAP API's staff, classes and visits into the Connect API's domain objects.
 */
public class StaffConverter {

    public static Staff convert(com.weldaza.fma.model.Staff model) {
        Staff staff = new Staff();
        staff.setId(model.getId() != null ? model.getId() : 0);
        staff.setName(model.getName());
        return staff;
    }

    public static ClassTypeObject convert(ClassData data) {
        ClassTypeObject classType = new ClassTypeObject();
        classType.setId(data.getId() != null ? data.getId() : 0);
        if (data.getClassDescription() != null) {
            classType.setName(data.getClassDescription().getName());
        }
        classType.setStartDate(data.getStartDateTime());
        classType.setEndDate(data.getEndDateTime());
        if (data.getStaff() != null) {
            classType.setStaff(convert(data.getStaff()));
        }
        return classType;
    }

    public static Visit convertVisit(com.weldaza.fma.model.Visit model) {
        Visit visit = new Visit();
        visit.setSiteVisitId(model.getId());
        visit.setClassName(model.getName());
        // A null signed-in flag counts as not signed in.
        visit.setSignedIn(Boolean.TRUE.equals(model.getSignedIn()));
        // Visits keep only short times in the default locale, so the date part of each start and
        // end is dropped.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (model.getStartDateTime() != null) {
            visit.setStartTimeString(timeFormat.format(model.getStartDateTime()));
        }
        if (model.getEndDateTime() != null) {
            visit.setEndTimeString(timeFormat.format(model.getEndDateTime()));
        }
        return visit;
    }
}
