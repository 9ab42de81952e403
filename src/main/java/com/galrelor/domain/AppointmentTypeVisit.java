/*
 * A past appointment visit: BaseVisit's site, location and start time, plus the appointment's
 * name.
 */
package com.galrelor.domain;

public class AppointmentTypeVisit extends BaseVisit {
    public String Name;
}
