/*
 * Holds one waitlist entry (who is waiting, for which class session, trainer and location) and
 * carries it between Android components, either as a Parcel or through Java serialization. Every
 * field is a boxed type or a reference, so any of them may be null to mean "not set". The getters
 * return fields as stored, except the start and end date-time getters, which fall back to the
 * class date. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order, each with the matching write and read call, and CREATOR connects that constructor to the
 * Parcelable machinery.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class WaitlistEntry implements Parcelable, Serializable {
    /**
     * Fixed so that default Java serialization of the fields accepts streams written by builds
     * that share this value; changing it makes such streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1708609408737586315L;

    /**
     * Numeric and Boolean fields are boxed so null can mean absent; writeToParcel uses writeValue
     * for them, which keeps a null as null.
     */
    private Long ID;
    private Integer Position;
    private Integer ClassID;
    private String ClientID;
    private String RSSID;
    private String FirstName;
    private String LastName;
    private Integer ClassScheduleID;
    private Integer ClassDescriptionID;
    private String ClassName;
    private String ClassDescription;
    private Integer SessionTypeID;
    /**
     * Date fields go into a Parcel as epoch milliseconds, with -1 reserved for null.
     */
    private Date ClassDate;
    private Date StartTime;
    private Date EndTime;
    private Date StartDateTime;
    private Date EndDateTime;
    private Integer TrainerID;
    private String TrFirstName;
    private String TrLastName;
    private String Bio;
    private Date EnrollmentDateForward;
    /**
     * Kept as a String, not a Date, so it is parcelled with writeString and never parsed here.
     */
    private String RequestDateTime;
    private String Web;
    private Integer LocationID;
    private String LocationName;
    private Boolean Confirmed;

    // getters
    public Long getID() {
        return ID;
    }
    public Integer getPosition() {
        return Position;
    }
    public Integer getClassID() {
        return ClassID;
    }
    public String getClientID() {
        return ClientID;
    }
    public String getRSSID() {
        return RSSID;
    }
    public String getFirstName() {
        return FirstName;
    }
    public String getLastName() {
        return LastName;
    }
    public Integer getClassScheduleID() {
        return ClassScheduleID;
    }
    public Integer getClassDescriptionID() {
        return ClassDescriptionID;
    }
    public String getClassName() {
        return ClassName;
    }
    public String getClassDescription() {
        return ClassDescription;
    }
    public Integer getSessionTypeID() {
        return SessionTypeID;
    }
    public Date getClassDate() {
        return ClassDate;
    }
    public Date getStartTime() {
        return StartTime;
    }
    public Date getEndTime() {
        return EndTime;
    }
    public Date getStartDateTime() {
        // Falls back to ClassDate when no start date-time was set, so callers get a date whenever
        // either is known; for example StartDateTime null and ClassDate set returns ClassDate, and
        // both null returns null.
        if (StartDateTime == null && ClassDate != null) {
            return ClassDate;
        }
        return StartDateTime;
    }
    public Date getEndDateTime() {
        // Uses the same fallback as the start getter, so an entry with only ClassDate reports the
        // same instant for start and end.
        if (EndDateTime == null && ClassDate != null) {
            return ClassDate;
        }
        return EndDateTime;
    }
    public Integer getTrainerID() {
        return TrainerID;
    }
    public String getTrFirstName() {
        return TrFirstName;
    }
    public String getTrLastName() {
        return TrLastName;
    }
    public String getBio() {
        return Bio;
    }
    public Date getEnrollmentDateForward() {
        return EnrollmentDateForward;
    }
    public String getRequestDateTime() {
        return RequestDateTime;
    }

    public String getWeb() {
        return Web;
    }

    public Integer getLocationID() {
        return LocationID;
    }

    public String getLocationName() {
        return LocationName;
    }

    /**
     * A null result means the confirmation state is unknown, which callers must tell apart from
     * false.
     */
    public Boolean getConfirmed() {
        return Confirmed;
    }

    // setters
    public void setID(Long iD) {
        ID = iD;
    }
    public void setPosition(Integer position) {
        Position = position;
    }
    public void setClassID(Integer classID) {
        ClassID = classID;
    }
    public void setClientID(String clientID) {
        ClientID = clientID;
    }
    public void setRSSID(String rSSID) {
        RSSID = rSSID;
    }
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }
    public void setLastName(String lastName) {
        LastName = lastName;
    }
    public void setClassScheduleID(Integer classScheduleID) {
        ClassScheduleID = classScheduleID;
    }
    public void setClassDescriptionID(Integer classDescriptionID) {
        ClassDescriptionID = classDescriptionID;
    }
    public void setClassName(String className) {
        ClassName = className;
    }
    public void setClassDescription(String classDescription) {
        ClassDescription = classDescription;
    }
    public void setSessionTypeID(Integer sessionTypeID) {
        SessionTypeID = sessionTypeID;
    }
    public void setClassDate(Date classDate) {
        ClassDate = classDate;
    }
    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }
    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }
    public void setStartDateTime(Date startDateTime) {
        StartDateTime = startDateTime;
    }
    public void setEndDateTime(Date endDateTime) {
        EndDateTime = endDateTime;
    }
    public void setTrainerID(Integer trainerID) {
        TrainerID = trainerID;
    }
    public void setTrFirstName(String trFirstName) {
        TrFirstName = trFirstName;
    }
    public void setTrLastName(String trLastName) {
        TrLastName = trLastName;
    }
    public void setBio(String bio) {
        Bio = bio;
    }
    public void setEnrollmentDateForward(Date enrollmentDateForward) {
        EnrollmentDateForward = enrollmentDateForward;
    }
    public void setRequestDateTime(String requestDateTime) {
        RequestDateTime = requestDateTime;
    }

    public void setWeb(String web) {
        Web = web;
    }

    public void setLocationID(Integer locationID) {
        LocationID = locationID;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public void setConfirmed(Boolean confirmed) {
        Confirmed = confirmed;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null StartDateTime or EndDateTime shows as null even though
        // its getter would return ClassDate.
        return "WaitlistEntry [ID=" + ID + ", Position=" + Position + ", ClassID=" + ClassID + ", ClientID="
                + ClientID + ", RSSID=" + RSSID + ", FirstName=" + FirstName + ", LastName=" + LastName
                + ", ClassScheduleID=" + ClassScheduleID + ", ClassDescriptionID=" + ClassDescriptionID
                + ", ClassName=" + ClassName + ", ClassDescription=" + ClassDescription + ", SessionTypeID="
                + SessionTypeID + ", ClassDate=" + ClassDate + ", StartTime=" + StartTime + ", EndTime="
                + EndTime + ", StartDateTime=" + StartDateTime + ", EndDateTime=" + EndDateTime
                + ", TrainerID=" + TrainerID + ", TrFirstName=" + TrFirstName + ", TrLastName=" + TrLastName
                + ", Bio=" + Bio + ", EnrollmentDateForward=" + EnrollmentDateForward + ", RequestDateTime=" + RequestDateTime  + ", Web=" + Web + ", LocationID=" + LocationID + ", LocationName=" + LocationName + ", Confirmed=" + Confirmed + "]";
    }

    // region Parcelable implementation
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format; the Parcel constructor reads in the same
        // order, so adding, removing or moving a field means changing both methods together.
        dest.writeValue(this.ID);
        dest.writeValue(this.Position);
        dest.writeValue(this.ClassID);
        dest.writeString(this.ClientID);
        dest.writeString(this.RSSID);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeValue(this.ClassScheduleID);
        dest.writeValue(this.ClassDescriptionID);
        dest.writeString(this.ClassName);
        dest.writeString(this.ClassDescription);
        dest.writeValue(this.SessionTypeID);
        // A null Date is written as -1 and any other Date as its epoch milliseconds, so a Date
        // whose getTime() is exactly -1 reads back as null.
        dest.writeLong(this.ClassDate != null ? this.ClassDate.getTime() : -1);
        dest.writeLong(this.StartTime != null ? this.StartTime.getTime() : -1);
        dest.writeLong(this.EndTime != null ? this.EndTime.getTime() : -1);
        dest.writeLong(this.StartDateTime != null ? this.StartDateTime.getTime() : -1);
        dest.writeLong(this.EndDateTime != null ? this.EndDateTime.getTime() : -1);
        dest.writeValue(this.TrainerID);
        dest.writeString(this.TrFirstName);
        dest.writeString(this.TrLastName);
        dest.writeString(this.Bio);
        dest.writeLong(this.EnrollmentDateForward != null ? this.EnrollmentDateForward.getTime() : -1);
        dest.writeString(this.RequestDateTime);
        dest.writeString(this.Web);
        dest.writeValue(this.LocationID);
        dest.writeString(this.LocationName);
        // Confirmed is written last and must stay the last value read by the Parcel constructor.
        dest.writeValue(this.Confirmed);

    }

    /**
     * Creates an entry with every field null; the setters fill it in afterwards.
     */
    public WaitlistEntry() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote; reading out of order assigns values to
     * the wrong fields or throws ClassCastException at the casts.
     */
    protected WaitlistEntry(Parcel in) {
        // readValue returns an Object tagged with its original type, so the cast recovers the
        // boxed value, or null if null was written.
        this.ID = (Long) in.readValue(Long.class.getClassLoader());
        this.Position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ClassID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ClientID = in.readString();
        this.RSSID = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.ClassScheduleID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ClassDescriptionID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ClassName = in.readString();
        this.ClassDescription = in.readString();
        this.SessionTypeID = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpClassDate = in.readLong();
        // Turns the -1 sentinel back into null; any other value becomes a Date at those epoch
        // milliseconds.
        this.ClassDate = tmpClassDate == -1 ? null : new Date(tmpClassDate);
        long tmpStartTime = in.readLong();
        this.StartTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        this.EndTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        long tmpStartDateTime = in.readLong();
        this.StartDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.EndDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        this.TrainerID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.TrFirstName = in.readString();
        this.TrLastName = in.readString();
        this.Bio = in.readString();
        long tmpEnrollmentDateForward = in.readLong();
        this.EnrollmentDateForward = tmpEnrollmentDateForward == -1 ? null : new Date(tmpEnrollmentDateForward);
        this.RequestDateTime = in.readString();
        this.Web = in.readString();
        this.LocationID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.LocationName = in.readString();
        this.Confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    /**
     * The Parcelable contract requires this public static CREATOR field; createFromParcel
     * delegates to the Parcel constructor and newArray builds typed arrays for parcelled lists.
     */
    public static final Creator<WaitlistEntry> CREATOR = new Creator<WaitlistEntry>() {
        @Override
        public WaitlistEntry createFromParcel(Parcel source) {
            return new WaitlistEntry(source);
        }

        @Override
        public WaitlistEntry[] newArray(int size) {
            return new WaitlistEntry[size];
        }
    };
    // endregion
}
