/*
 * Holds one visit (its ids, client, attendance flags, name, location, staff, start and end times
 * and confirmation) and carries it between Android components through a Parcel or through Java
 * serialization. Identity comes from the numeric id when one is set; otherwise it falls back to
 * the appointment id and then the class id. The visit type is derived from the appointment id
 * alone.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class to hold the Visit for the given class
 * 
 */
public class Visit implements Parcelable, Serializable {

  private static final long serialVersionUID = 8146059803383104766L;

  /**
   * Visit Type id for class
   */
  public static final transient int CLASS_TYPE_ID = 1;

  /**
   * Visit Type id for enrollment
   */
  public static final transient int ENROLLMENT_TYPE_ID = 6;

  /**
   * Visit Type id for appointments
   */
  public static final transient int APPOINTMENT_TYPE_ID = 2;

  /**
   * Zero means no id has been set, and equals and hashCode then switch to the appointment and
   * class ids.
   */
  private long id;
  private Integer classID;
  private Integer AppointmentID;
  private Client client;
  private Boolean webSignup;
  private Boolean signedIn;
  private Boolean makeUp;
  private Boolean lateCancelled;
  private String name;
  private Location location;
  private Staff staff;
  private Date startDateTime;
  private Date endDateTime;
  private Boolean confirmed;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Integer getClassID() {
    return classID;
  }

  public void setClassID(Integer classID) {
    this.classID = classID;
  }

  public Integer getAppointmentID() {
    return AppointmentID;
  }

  public void setAppointmentID(Integer appointmentID) {
    AppointmentID = appointmentID;
  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public Boolean getWebSignup() {
    return webSignup;
  }

  public void setWebSignup(Boolean webSignup) {
    this.webSignup = webSignup;
  }

  public Boolean getSignedIn() {
    return signedIn;
  }

  public void setSignedIn(Boolean signedIn) {
    this.signedIn = signedIn;
  }

  public Boolean getMakeUp() {
    return makeUp;
  }

  public void setMakeUp(Boolean makeUp) {
    this.makeUp = makeUp;
  }

  public Boolean getLateCancelled() {
    return lateCancelled;
  }

  public void setLateCancelled(Boolean lateCancelled) {
    this.lateCancelled = lateCancelled;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public Staff getStaff() {
    return staff;
  }

  public void setStaff(Staff staff) {
    this.staff = staff;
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

  /**
   * A null flag counts as confirmed, so only an explicit FALSE returns false.
   */
  public boolean isConfirmed() {
    return confirmed == null || Boolean.TRUE.equals(confirmed);
  }

  public void setConfirmed(Boolean confirmed) {
    this.confirmed = confirmed;
  }

  /**
   * A start equal to the end marks a visit whose time is not yet fixed. The start must be
   * non-null, while a null end simply gives false.
   */
  public boolean isVisitTimeTBD() {
    return getStartDateTime().equals(getEndDateTime());
  }

  @Override
  public int hashCode() {
    try {
      // With no id, the digits are joined as text and parsed. For example, id 0 with appointment
      // 12 and class 34 gives "01234", which hashes to 1234. If either id is null the text
      // contains "null", so parsing fails and the catch returns 0. Otherwise the long id is
      // truncated to an int.
      return id == 0? Integer.valueOf(""+ id + AppointmentID + classID) : Long.valueOf(id).intValue();
    }
    catch(NumberFormatException e) {
      // fallback when the composed key is not a valid int
      return (int)id;
    }
  }



  // --------------------------------------------
  // equality function
  // --------------------------------------------
  @Override
  public boolean equals(Object o) {
    // The argument must be a non-null Visit, because both the cast and the getId call rely on it.
    Visit visit = (Visit) o;

    // visits without an id are compared by appointment id, then by class id
    if ((id == 0 && visit.getId() == 0) ) {
      // When both ids are zero, a matching appointment id decides first and a matching class id
      // decides next. For example, two visits with null appointments and class 5 are equal.
      if (AppointmentID != null && AppointmentID.equals(visit.getAppointmentID())) {
        return true;
      } else {
        if (classID != null && classID.equals(visit.getClassID())) {
          return true;
        }
      }
    } else if (id == visit.getId()) {
      return true;
    }
    return false;
  }


  @Override
  public String toString() {
    // Name, location, staff and the dates are left out of this text.
    return "Visit [id=" + id + ",classID=" + classID + ",AppointmentID=" + AppointmentID + ", client=" + client + ", webSignup=" + webSignup + ", signedIn="
        + signedIn + ", makeUp=" + makeUp + ", LateCancelled=" + lateCancelled + ", Confirmed=" + confirmed + "]";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor field for field.
    // writeValue is used for the boxed fields so that nulls survive the round trip.
    dest.writeLong(id);
    dest.writeParcelable(client, flags);
    dest.writeValue(classID);
    dest.writeValue(AppointmentID);
    dest.writeValue(webSignup);
    dest.writeValue(signedIn);
    dest.writeValue(makeUp);
    dest.writeValue(lateCancelled);
    dest.writeString(name);
    dest.writeParcelable(location, flags);
    dest.writeParcelable(staff, flags);
    // A null date is written as -1, and the reader turns -1 back into null, so a date of exactly
    // -1 ms since the epoch would return as null.
    dest.writeLong(startDateTime != null ? startDateTime.getTime() : -1);
    dest.writeLong(endDateTime != null ? endDateTime.getTime() : -1);
    dest.writeValue(confirmed);
  }

  public Visit() {
  }

  /**
   * Reads each field in the same order writeToParcel wrote it.
   */
  protected Visit(Parcel in) {
    id = in.readLong();
    client = in.readParcelable(Client.class.getClassLoader());
    classID = (Integer) in.readValue(Integer.class.getClassLoader());
    AppointmentID = (Integer) in.readValue(Integer.class.getClassLoader());
    webSignup = (Boolean) in.readValue(Boolean.class.getClassLoader());
    signedIn = (Boolean) in.readValue(Boolean.class.getClassLoader());
    makeUp = (Boolean) in.readValue(Boolean.class.getClassLoader());
    lateCancelled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    name = in.readString();
    location = in.readParcelable(Location.class.getClassLoader());
    staff = in.readParcelable(Staff.class.getClassLoader());
    long tmpStartDateTime = in.readLong();
    startDateTime = (tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime));
    long tmpEndDateTime = in.readLong();
    endDateTime = (tmpEndDateTime != -1 ? new Date(tmpEndDateTime) : null);
    confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }

  /**
   * Android uses this creator to rebuild Visit objects and arrays from a Parcel.
   */
  public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
    @Override
    public Visit createFromParcel(Parcel source) {
      return new Visit(source);
    }

    @Override
    public Visit[] newArray(int size) {
      return new Visit[size];
    }
  };

  public int getVisitTypeId() {
    // A positive appointment id gives the appointment type (2), and anything else gives the class
    // type (1). For example, an appointment id of 0 counts as a class, and the enrollment type is
    // never returned here.
    return (AppointmentID != null && AppointmentID > 0) ? Visit.APPOINTMENT_TYPE_ID : Visit.CLASS_TYPE_ID;
  }
}
