/*
 * Parcelable record of a finished appointment, class or enrollment to review. It holds event, user
 * and location ids, the location name and the end time. Objects are written field by field and
 * read back in the same order by the protected Parcel constructor that CREATOR calls.
 */
package com.weldaza.fma.model.views;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ReviewEvent implements Parcelable {

    public enum ReviewEventType {
        APPOINTMENT,
        CLASS,
        ENROLLMENT
    }

    private ReviewEventType type;
    private int eventId;
    private int userId;
    private int masterLocationId;
    private String locationName;
    private Date endTime;

    public ReviewEvent(int eventId, int userId, int masterLocationId, String locationName, Date endTime, ReviewEventType type) {
        this.eventId = eventId;
        this.userId = userId;
        this.masterLocationId = masterLocationId;
        this.locationName = locationName;
        this.endTime = endTime;
        this.type = type;
    }

    public ReviewEventType getType() {
        return type;
    }

    public void setType(ReviewEventType type) {
        this.type = type;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public void setMasterLocationId(int masterLocationId) {
        this.masterLocationId = masterLocationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ReviewEvent that = (ReviewEvent) o;

        // Compares ids first, then location name and end time, treating two nulls as equal.
        if (eventId != that.eventId)
            return false;
        if (userId != that.userId)
            return false;
        if (masterLocationId != that.masterLocationId)
            return false;
        if (locationName != null ? !locationName.equals(that.locationName) : that.locationName != null)
            return false;
        return !(endTime != null ? !endTime.equals(that.endTime) : that.endTime != null);
    }

    @Override
    public int hashCode() {
        // Example: ids 1, 2, 3 with null name, end time and type give 1, 33, 1026, 31806, 985986,
        // 30565566.
        int result = eventId;
        result = 31 * result + userId;
        result = 31 * result + masterLocationId;
        result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (type != null ? type.ordinal() : 0);
        return result;
    }

    /* Parcelable interface */
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ReviewEvent(Parcel) exactly, or fields
        // read back shifted.
        dest.writeInt(eventId);
        dest.writeInt(userId);
        dest.writeInt(masterLocationId);
        dest.writeString(locationName);
        // A null end time is written as -1 and read back as null.
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
        // Stored by ordinal, so reordering ReviewEventType changes which type a parcel reads back
        // as; -1 stands for null.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public static final Parcelable.Creator<ReviewEvent> CREATOR = new Parcelable.Creator<ReviewEvent>() {
        @Override
        public ReviewEvent createFromParcel(Parcel in) {
            return new ReviewEvent(in);
        }

        @Override
        public ReviewEvent[] newArray(int size) {
            return new ReviewEvent[size];
        }
    };

    protected ReviewEvent(Parcel in) {
        eventId = in.readInt();
        userId = in.readInt();
        masterLocationId = in.readInt();
        locationName = in.readString();
        long time = in.readLong();
        // Undoes the -1 marker written for a missing end time.
        endTime = time == -1 ? null : new Date(time);

        int ord = in.readInt();
        // An ordinal outside the enum's range would throw ArrayIndexOutOfBoundsException here.
        type = ord == -1 ? null : ReviewEventType.values()[ord];
    }
	
	/* End Parcelable interface */
}
