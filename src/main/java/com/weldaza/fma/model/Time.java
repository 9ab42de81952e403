/*
 * Holds one bookable start time as a Date and can be sent between components through an Android
 * Parcel. The date travels as a single long.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A start time at which an appointment can be booked.
 */
public class Time implements Parcelable {

    private Date dateTime;

    public Time() {
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Restores dateTime from the one long that writeToParcel writes, with -1 standing for a null
     * date.
     */
    protected Time(Parcel in) {
        long tmpDateTime = in.readLong();
        dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the epoch milliseconds, or -1 when dateTime is null, which the Parcel constructor
        // turns back into null.
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
    }

    public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel source) {
            return new Time(source);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
