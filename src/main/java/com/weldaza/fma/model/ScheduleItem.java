/*
 * Holds one scheduled session: its staff member, session type, location and its start, end and
 * bookable-end times, with plain getters and setters. It can be passed between Android components
 * as a Parcelable, serialized, or copied with clone. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is read back in sequence with no field
 * names.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.logging.AppLog;

import java.io.Serializable;
import java.util.Date;

public class ScheduleItem implements Parcelable, Serializable, Cloneable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -8121732348842319891L;
	private Integer id;
	private Staff staff;
	private SessionType sessionType;
	private Date startDateTime;
	private Date endDateTime;
	private Date bookableEndDateTime;
	private Location location;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Staff getStaff() {
		return staff;
	}
	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	public SessionType getSessionType() {
		return sessionType;
	}
	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}
	public Date getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}
	public Date getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}
	public Date getBookableEndDateTime() {
		return bookableEndDateTime;
	}
	public void setBookableEndDateTime(Date bookableEndDateTime) {
		this.bookableEndDateTime = bookableEndDateTime;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * Copies through Object.clone, which is shallow, so the copy shares the same Staff,
	 * SessionType, Location and Date objects. If cloning throws, the error is logged and null is
	 * returned.
	 */
	@Override
	public ScheduleItem clone() {
		ScheduleItem item = null;
		try {
			item = (ScheduleItem) super.clone();
		} catch (CloneNotSupportedException e) {
			AppLog.withTag("Cloe").error("Error while trying to clone the object", e);
		}
		return item ;
	}
	@Override
	public String toString() {
		return "ScheduleItem [id=" + id + ", Staff=" + staff
				+ ", SessionType=" + sessionType + ", StartDateTime= " + startDateTime
				+ ", EndDateTime=" + endDateTime + ", BookableEndDateTime="
				+ bookableEndDateTime + ", Location=" + location + "]";
	}
	
	
	//Below is the implementations to make this class parcelable
	public ScheduleItem(){}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue stores a type tag with the value, so a null id reads back as null.
		dest.writeValue(id);
		dest.writeParcelable(staff, 0);
		dest.writeParcelable(sessionType, 0);
		// Each Date is stored as epoch milliseconds, with -1 written for a null date. For example,
		// a start of 1000 ms is written as 1000 and read back as new Date(1000).
		dest.writeLong(startDateTime != null ? startDateTime.getTime() : -1);
		dest.writeLong(endDateTime != null ? endDateTime.getTime() : -1);
		dest.writeLong(bookableEndDateTime != null ? bookableEndDateTime.getTime() : -1);
		dest.writeParcelable(location, 0);
	}
	
	/**
	 * Reads in the order writeToParcel writes: id, staff, session type, the three times, then
	 * location. Reordering either side would shift every later value.
	 */
	protected ScheduleItem(Parcel in) {
		id = (Integer)in.readValue(Integer.class.getClassLoader());
		staff = (Staff)in.readParcelable(Staff.class.getClassLoader());
		sessionType = (SessionType)in.readParcelable(SessionType.class.getClassLoader());
		long tmpStartDateTime = in.readLong();
		startDateTime = (tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime));
		long tmpEndDateTime = in.readLong();
		endDateTime = (tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime));
		long tmpBookableEndDateTime = in.readLong();
		bookableEndDateTime = (tmpBookableEndDateTime == -1 ? null : new Date(tmpBookableEndDateTime));
		location = (Location)in.readParcelable(Location.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Android framework uses this to rebuild instances from a Parcel and to allocate typed
	 * arrays.
	 */
	public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
		public ScheduleItem createFromParcel(Parcel source) {
			return new ScheduleItem(source);
		}
		public ScheduleItem[] newArray(int size) {
			return new ScheduleItem[size];
		}
	};

}
