package com.galrelor.domain;

import java.util.Calendar;
import java.util.Date;

/** A past visit of the client: to a class or an appointment. */
public abstract class BaseVisit {
    public String SiteName;
    public String LocationName;
    public Date StartDateTime;

    public boolean isAppointmentType() {
        return this instanceof AppointmentTypeVisit;
    }

    public boolean isClassType() {
        return this instanceof ClassTypeVisit;
    }

    /** "Site - Location", or the one of them that is set. */
    public String getCombinedSiteLocationName() {
        if (SiteName == null || SiteName.equals(LocationName)) {
            return LocationName;
        }
        return LocationName == null ? SiteName : SiteName + " - " + LocationName;
    }

    public Calendar getStartCal() {
        if (StartDateTime == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(StartDateTime);
        return calendar;
    }
}
