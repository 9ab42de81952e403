/*
 * Describes a connect event for one location, tagged with the moment it was built as formatted
 * text.
 */
package com.galrelor.domain.apiModels;

import com.galrelor.domain.ConnectEventName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectEvent
{
    private static transient SimpleDateFormat format;

    public int MasterLocID;
    public String EventDateTime;
    public ConnectEventName EventName;

    public ConnectEvent()
    {

    }
    public ConnectEvent(int masterLocId, ConnectEventName eventName)
    {
        // One formatter is built on the first two-argument construction and reused by every later
        // one.
        if(format == null)
        {
            format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        }
        // The text is month/day/four-digit year and 24-hour time in America/Los_Angeles, whatever
        // the device's own zone.
        EventDateTime = format.format(new Date());
        MasterLocID = masterLocId;
        EventName = eventName;
    }
}
