/*
 * Links a calendar event id to a key, an appointment flag and a start and end time.
 */
package com.galrelor.domain.dataModels;

import java.util.Date;

public class CalendarEvent
{
    /**
     * These names are plain strings the compiler doesn't tie to the fields, so renaming a field
     * leaves them unchanged.
     */
    public static final String IS_APPT_FIELD_NAME = "isAppointment";
    public static final String KEY_FIELD_NAME = "eventKey";
    public static final String START_TIME_FIELD_NAME = "startTime";

    public long eventID;
    public String key;
    public boolean isAppointment;
    public Date startTime;
    public Date endTime;
    
    public CalendarEvent()
    {
        
    }
    
    public CalendarEvent(long eventID, String key, boolean isAppointment, Date startTime, Date endTime)
    {
        this.eventID = eventID;
        this.key = key;
        this.isAppointment = isAppointment;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
}
