/*
 * Holds one recurring class schedule: its weekday flags, time and date range, staff, location,
 * class description, and lists of classes, clients and messages, plus a semester id and an action
 * string. It can pass between Android components as a Parcelable, and it is also Java
 * Serializable. For parceling, writeToParcel and the Parcel constructor must handle the fields in
 * the same sequence. getDaysOfWeekString turns the seven nullable day flags into an ordered map of
 * day names, and hasFailedAction scans the client list for any client whose action failed.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldaza.fma.util.DateFormats;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassSchedule implements Parcelable, Serializable {
	/**
	 * String values suited to the action field; this class itself never reads or compares them.
	 */
	public static String ACTION_CODE_NONE = "None";
	public static String ACTION_CODE_FAILED = "Failed";
	public static String ACTION_CODE_UPDATED = "Updated";
	public static String ACTION_CODE_ADDED = "Added";
    
	/**
	 * Kept fixed so Java serialization stays compatible across builds with the same field set.
	 */
	private static final long serialVersionUID = 106277324178379681L;
	private List<ClassData> classes;
    private List<Client> clients;
    private List<String> messages;
    private Integer semesterId;
    private String action;
    private Integer id;
    private ClassDescription classDescription;
    private Staff staff;
    private Location location;
    
    /**
     * The day flags are boxed, so each may be null; getDaysOfWeekString treats null the same as
     * false.
     */
    private Boolean isAvailable;
    private Boolean daySunday;
    private Boolean dayMonday;
    private Boolean dayTuesday;
    private Boolean dayWednesday;
    private Boolean dayThursday;
    private Boolean dayFriday;
    private Boolean daySaturday;
    
    /**
     * Each of these four dates is parceled as epoch milliseconds, with -1 marking null.
     */
    private Date startTime;
    private Date endTime;
    private Date startDate;
    private Date endDate;
    

    public ClassSchedule() {
        super();
    }

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ClassDescription getClassDescription() {
		return classDescription;
	}

	public void setClassDescription(ClassDescription classDescription) {
		this.classDescription = classDescription;
	}

	public Boolean getDaySunday() {
		return daySunday;
	}

	public void setDaySunday(Boolean daySunday) {
		this.daySunday = daySunday;
	}

	public Boolean getDayMonday() {
		return dayMonday;
	}

	public void setDayMonday(Boolean dayMonday) {
		this.dayMonday = dayMonday;
	}

	public Boolean getDayTuesday() {
		return dayTuesday;
	}

	public void setDayTuesday(Boolean dayTuesday) {
		this.dayTuesday = dayTuesday;
	}

	public Boolean getDayWednesday() {
		return dayWednesday;
	}

	public void setDayWednesday(Boolean dayWednesday) {
		this.dayWednesday = dayWednesday;
	}

	public Boolean getDayThursday() {
		return dayThursday;
	}

	public void setDayThursday(Boolean dayThursday) {
		this.dayThursday = dayThursday;
	}

	public Boolean getDayFriday() {
		return dayFriday;
	}

	public void setDayFriday(Boolean dayFriday) {
		this.dayFriday = dayFriday;
	}

	public Boolean getDaySaturday() {
		return daySaturday;
	}

	public void setDaySaturday(Boolean daySaturday) {
		this.daySaturday = daySaturday;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
	
	/**
	 * Returns true as soon as one client reports a failed action; a null or empty client list
	 * gives false.
	 */
	public boolean hasFailedAction(){
		if(clients != null){
			for (Client client : clients) {
				if(client.isActionFailed()){
					return true;
				}
			}
		}
		return false;
	}

    @Override
    public String toString() {
        return "ClassSchedule [classes=" + classes + ", clients=" + clients + ", semesterId=" + semesterId
                + ", action=" + action + ", id=" + id + ", classDescription=" + classDescription + ", daySunday="
                + daySunday + ", dayMonday=" + dayMonday + ", dayTuesday=" + dayTuesday + ", dayWednesday="
                + dayWednesday + ", dayThursday=" + dayThursday + ", dayFriday=" + dayFriday + ", daySaturday="
                + daySaturday + ", startTime=" + startTime + ", endTime=" + endTime + ", startDate=" + startDate
                + ", endDate=" + endDate + ", staff=" + staff + ", location=" + location + ", isAvailable="
                + isAvailable + "]";
    }


    /**
     * Builds the map in a fixed Monday-to-Sunday order, which the LinkedHashMap keeps on
     * iteration, so Sunday comes last even though Calendar.SUNDAY is 1. Each key is the name from
     * DateFormats.getDayName and each value is the Calendar day constant. For example, with only
     * dayMonday and dayFriday TRUE, the map holds Monday's name mapped to 2, then Friday's name
     * mapped to 6. Boolean.TRUE.equals avoids unboxing a null flag, and with no day set the map is
     * empty, not null.
     */
    public Map<String, Integer> getDaysOfWeekString(){
        //This method returns a map of days, but excludes all days that aren't on the schedule
        Map<String, Integer> daysOfWeek = new LinkedHashMap<String, Integer>();
        if (Boolean.TRUE.equals(getDayMonday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.MONDAY), Calendar.MONDAY);
        if (Boolean.TRUE.equals(getDayTuesday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.TUESDAY), Calendar.TUESDAY);
        if (Boolean.TRUE.equals(getDayWednesday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.WEDNESDAY), Calendar.WEDNESDAY);
        if (Boolean.TRUE.equals(getDayThursday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.THURSDAY), Calendar.THURSDAY);
        if (Boolean.TRUE.equals(getDayFriday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.FRIDAY), Calendar.FRIDAY);
        if (Boolean.TRUE.equals(getDaySaturday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.SATURDAY), Calendar.SATURDAY);
        if (Boolean.TRUE.equals(getDaySunday()))
            daysOfWeek.put(DateFormats.getDayName(Calendar.SUNDAY), Calendar.SUNDAY);
        return daysOfWeek;
    }

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The write order here is the wire format: the Parcel constructor reads the same fields in the
	 * same sequence. Adding, removing or reordering a field in one method without the other shifts
	 * every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList records a null list distinctly, so createTypedArrayList gives back null
		// rather than an empty list.
		dest.writeTypedList(classes);
		dest.writeTypedList(clients);
		dest.writeStringList(messages);
		dest.writeString(action);
		// writeValue writes a type tag before each boxed value, which lets null Integer and
		// Boolean fields come back as null.
		dest.writeValue(semesterId);
		dest.writeValue(id);
		dest.writeValue(isAvailable);
		// classDescription goes through Java serialization inside the parcel rather than through
		// Parcelable.
		dest.writeSerializable(classDescription);
		dest.writeValue(daySunday);
		dest.writeValue(dayMonday);
		dest.writeValue(dayTuesday);
		dest.writeValue(dayWednesday);
		dest.writeValue(dayThursday);
		dest.writeValue(dayFriday);
		dest.writeValue(daySaturday);
		// A null date is written as -1, and the constructor maps -1 back to null.
		dest.writeLong(startTime != null ? startTime.getTime() : -1);
		dest.writeLong(endTime != null ? endTime.getTime() : -1);
		dest.writeLong(startDate != null ? startDate.getTime() : -1);
		dest.writeLong(endDate != null ? endDate.getTime() : -1);
		// writeParcelable stores the class name ahead of the object, so readParcelable can rebuild
		// Staff and Location with the given class loaders; a null field is written as null.
		dest.writeParcelable(staff, 0);
		dest.writeParcelable(location, 0);
	}

	/**
	 * Rebuilds a schedule from a Parcel; it is reached through CREATOR, and each read must mirror
	 * writeToParcel exactly.
	 */
	protected ClassSchedule(Parcel dest){
		classes = dest.createTypedArrayList(ClassData.CREATOR);
		clients = dest.createTypedArrayList(Client.CREATOR);
		messages = dest.createStringArrayList();
		action = dest.readString();
		// Each cast matches the boxed type that writeValue wrote, and a stored null reads back as
		// null.
		semesterId = (Integer) dest.readValue(Integer.class.getClassLoader());
		id = (Integer) dest.readValue(Integer.class.getClassLoader());
		isAvailable = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		classDescription = (ClassDescription) dest.readSerializable();
		daySunday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		dayMonday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		dayTuesday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		dayWednesday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		dayThursday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		dayFriday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		daySaturday = (Boolean) dest.readValue(Boolean.class.getClassLoader());
		long tmpStartTime = dest.readLong();
		// -1 becomes null, and any other value becomes a Date at those milliseconds; for example,
		// 0 gives the epoch start.
		startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
		long tmpEndTime = dest.readLong();
		endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
		long tmpStartDate = dest.readLong();
		startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
		long tmpEndDate = dest.readLong();
		endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
		staff = dest.readParcelable(Staff.class.getClassLoader());
		location = dest.readParcelable(Location.class.getClassLoader());
	}

	/**
	 * Required by the Parcelable contract: Android uses it to rebuild a schedule, or a typed array
	 * of schedules, from a Parcel.
	 */
	public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
		@Override
		public ClassSchedule createFromParcel(Parcel in) {
			return new ClassSchedule(in);
		}

		@Override
		public ClassSchedule[] newArray(int size) {
			return new ClassSchedule[size];
		}
	};
}
