package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Appointment implements Parcelable, Serializable {

	private static final long serialVersionUID = 6998263735264050487L;

	public final static Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
		
		@Override
		public Appointment createFromParcel(Parcel source) {
			return new Appointment(source);
		}

		@Override
		public Appointment[] newArray(int size) {
			return new Appointment[size];
		}
	};

    protected final static String ACTION_NONE = "None";

    protected final static String ACTION_BOOKED = "Booked";
    
    protected final static String ACTION_UPDATED = "Updated";
    
    protected final static String ACTION_FAILED = "Failed";
    
	private String action;

	private Long AppointmentID;

	private String status;

	private Date startDateTime;

	private Date endDateTime;

	private String Notes;

	private Boolean staffRequested;

	private Boolean firstAppointment;

	private Program program;

	private SessionType sessionType;

	private Location location;

	private Staff staff;

	private Client client;

	private List<String> messages;

	public Appointment() {
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

    /**
     * @param action            the action to set
     */
	public void setAction(String action) {
		this.action = action;
	}

    /**
     * Convenience method to determine if this action was performed.
     * @return                  <code>true</code> if {@link #action} is <code>None</code>, otherwise
     *                          <code>false</code>.
     */
    public boolean isActionNone() {
        return ACTION_NONE.equals(action);
    }
    
    /**
     * Convenience method to determine if this action was performed. 
     * @return                  <code>true</code> if {@link #action} is <code>Booked</code>, otherwise
     *                          <code>false</code>.
     */
	public boolean isActionAdded() {
		return ACTION_BOOKED.equals(action);
	}
	
	public boolean isActionUpdated() {
		return ACTION_UPDATED.equals(action);
	}

	public boolean isActionFailed() {
		return ACTION_FAILED.equals(action);
	}



	/**
	 * @return the appointmentID
	 */
	public Long getAppointmentID() {
		return AppointmentID;
	}

	
	/**
	 * @param appointmentID the appointmentID to set
	 */
	public void setAppointmentID(Long appointmentID) {
		AppointmentID = appointmentID;
	}

	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	
	/**
	 * @return the startDateTime
	 */
	public Date getStartDateTime() {
		return startDateTime;
	}

	
	/**
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	
	/**
	 * @return the endDateTime
	 */
	public Date getEndDateTime() {
		return endDateTime;
	}

	
	/**
	 * @param endDateTime the endDateTime to set
	 */
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	
	/**
	 * @return the notes
	 */
	public String getNotes() {
		return Notes;
	}

	
	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		Notes = notes;
	}

	
	/**
	 * @return the staffRequested
	 */
	public Boolean getStaffRequested() {
		return staffRequested;
	}

	
	/**
	 * @param staffRequested the staffRequested to set
	 */
	public void setStaffRequested(Boolean staffRequested) {
		this.staffRequested = staffRequested;
	}

	
	/**
	 * @return the firstAppointment
	 */
	public Boolean getFirstAppointment() {
		return firstAppointment;
	}

	
	/**
	 * @param firstAppointment the firstAppointment to set
	 */
	public void setFirstAppointment(Boolean firstAppointment) {
		this.firstAppointment = firstAppointment;
	}

	
	/**
	 * @return the program
	 */
	public Program getProgram() {
		return program;
	}

	
	/**
	 * @param program the program to set
	 */
	public void setProgram(Program program) {
		this.program = program;
	}

	
	/**
	 * @return the sessionType
	 */
	public SessionType getSessionType() {
		return sessionType;
	}

	
	/**
	 * @param sessionType the sessionType to set
	 */
	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	
	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	
	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	
	/**
	 * @return the staff
	 */
	public Staff getStaff() {
		return staff;
	}

	
	/**
	 * @param staff the staff to set
	 */
	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	
	/**
	 * @return the client
	 */
	public Client getClient() {
		return client;
	}

	
	/**
	 * @param client the client to set
	 */
	public void setClient(Client client) {
		this.client = client;
	}

	
	/**
	 * @return the messages
	 */
	public List<String> getMessages() {
		return messages;
	}

	
	/**
	 * @param messages the messages to set
	 */
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	@Override
	public String toString() {
		return "Appointment [AppointmentID=" + AppointmentID + ", action="
				+ action + ", status=" + status + ", startDateTime="
				+ startDateTime + ", endDateTime=" + endDateTime + ", Notes="
				+ Notes + ", staffRequested=" + staffRequested
				+ ", firstAppointment=" + firstAppointment + ", program="
				+ program + ", sessionType=" + sessionType + ", location="
				+ location + ", staff=" + staff + ", client=" + client
				+ ", messages=" + messages + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel byParcel, int flags) {
		byParcel.writeString(action);
		byParcel.writeValue(AppointmentID);
		byParcel.writeString(status);
		byParcel.writeLong(startDateTime != null ? this.startDateTime.getTime() : -1);
		byParcel.writeLong(endDateTime != null ? this.endDateTime.getTime() : -1);
		byParcel.writeString(Notes);
		byParcel.writeValue(staffRequested);
		byParcel.writeValue(firstAppointment);
		byParcel.writeSerializable(program);
		byParcel.writeSerializable(sessionType);
		byParcel.writeSerializable(location);
		byParcel.writeSerializable(staff);
		byParcel.writeSerializable(client);
		byParcel.writeStringList(messages);
	}

	protected Appointment(Parcel source) {
		super();
		this.action = source.readString();
		this.AppointmentID = (Long) source.readValue(Long.class.getClassLoader());
		this.status = source.readString();
		long startDateTimeTime = source.readLong();
		this.startDateTime = startDateTimeTime == -1 ? null : new Date(startDateTimeTime);
		long endDateTimeTime = source.readLong();
		this.endDateTime = endDateTimeTime == -1 ? null : new Date(endDateTimeTime);
		this.Notes = source.readString();
		this.staffRequested = (Boolean) source.readValue(Boolean.class.getClassLoader());
		this.firstAppointment = (Boolean) source.readValue(Boolean.class.getClassLoader());
		this.program = (Program) source.readSerializable();
		this.sessionType = (SessionType) source.readSerializable();
		this.location = (Location) source.readSerializable();
		this.staff = (Staff) source.readSerializable();
		this.client = (Client) source.readSerializable();
		this.messages = source.createStringArrayList();
	}

}
