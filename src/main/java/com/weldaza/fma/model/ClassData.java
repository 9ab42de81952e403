/*
 * Holds one scheduled class occurrence: its times, capacity counts, booking and waitlist flags,
 * clients, visits and related objects, plus the per-client results of a booking action.
 * getClassState combines the current time with these fields to pick one ClassRowState, and the
 * has* methods and getMergedMessages summarise the clients' action codes and messages. Instances
 * travel between Android components either as a Parcelable or by Java serialization. writeToParcel
 * and the Parcel constructor must write and read the fields in the same order. Most Boolean
 * getters, and the waitlist count getter, turn a null field into FALSE or 0.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements both Parcelable and Serializable. Nested Location, ClassDescription, Staff, Resource
 * and WaitlistEntry objects are themselves written with writeSerializable inside the parcel.
 */
public class ClassData implements Parcelable, Serializable
{

    /**
     * Of these action codes, only ACTION_CODE_ADDED is read in this class, where hasAddedAction
     * compares it with each client's action.
     */
    public static String ACTION_CODE_ADDED = "Added";
    public static String ACTION_CODE_UPDATED = "Updated";
    public static String ACTION_CODE_FAILED = "Failed";
    public static String ACTION_CODE_NONE = "None";

    /**
     * Results of getClassState. A class that has already started can only come out as RESERVED or
     * NOT_AVAILABLE. A class that has not started gets one of the other six states, or RESERVED.
     */
    public static enum ClassRowState {
        NOT_AVAILABLE,
        RESERVED,
        WAITLISTED,
        HAS_WAITLIST,
        FULL,
        NOT_BOOKABLE,
        CANCELED,
        AVAILABLE
    }

    /**
     * Java serialization compares this value, so changing it stops instances serialized under the
     * old value from deserializing.
     */
    private static final long serialVersionUID = -3137321161256689040L;
    private Integer classScheduleId;
    private List<Visit> visits;
    private List<Client> clients;
    private Location location;
    private Integer maxCapacity;
    private Integer webCapacity;

    /**
     * The two booked counts and the waitlist count may be null when the server sent no capacity
     * data. hasCapacityInfo guards the first two before they are unboxed.
     */
    private Integer totalBooked;
    private Integer totalBookedWaitlist;
    private Integer webBooked;

    private Integer semesterId;
    /**
     * These Boolean flags stay null until set. Except for isCanceled's setter, every getter writes
     * FALSE back when it finds null.
     */
    private Boolean isCanceled;
    private String action;
    private Integer id;
    private Boolean isAvailable;
    private Boolean isWaitlistAvailable;
    private Boolean active;
    private Boolean isEnrolled;
    private Boolean hideCancel;
    private Boolean substitute;
    private Date startDateTime;
    private Date endDateTime;
    private ClassDescription classDescription;
    private Staff staff;
    private Resource resource;
    private WaitlistEntry waitlistEntry;

    private List<String> messages;

    public ClassData()
    {
        super();
    }

    public Integer getClassScheduleId()
    {
        return classScheduleId;
    }

    public void setClassScheduleId(final Integer classScheduleId)
    {
        this.classScheduleId = classScheduleId;
    }

    /**
     * getClassState checks this first so that maxCapacity and totalBooked can be unboxed without a
     * NullPointerException. totalBookedWaitlist is not checked because its getter already defaults
     * to 0.
     */
    public boolean hasCapacityInfo()
    {
        return (null != maxCapacity && null != webCapacity && null != totalBooked && null != webBooked);
    }

    public Integer getMaxCapacity()
    {
        return maxCapacity;
    }

    public void setMaxCapacity(final Integer maxCapacity)
    {
        this.maxCapacity = maxCapacity;
    }

    public Integer getWebCapacity()
    {
        return webCapacity;
    }

    public void setWebCapacity(final Integer webCapacity)
    {
        this.webCapacity = webCapacity;
    }

    public Integer getTotalBooked()
    {
        return totalBooked;
    }

    public void setTotalBooked(final Integer totalBooked)
    {
        this.totalBooked = totalBooked;
    }

    /**
     * Returns 0 when unset, unlike the other counters. setClassData copies through this getter, so
     * a null in the source becomes 0 in the copy.
     */
    public Integer getTotalBookedWaitlist()
    {
        return (totalBookedWaitlist != null) ? totalBookedWaitlist : 0;
    }

    public void setTotalBookedWaitlist(final Integer totalBooked)
    {
        this.totalBookedWaitlist = totalBooked;
    }

    public Integer getWebBooked()
    {
        return webBooked;
    }

    public void setWebBooked(final Integer webBooked)
    {
        this.webBooked = webBooked;
    }

    public Integer getSemesterId()
    {
        return semesterId;
    }

    public void setSemesterId(final Integer semesterId)
    {
        this.semesterId = semesterId;
    }

    /**
     * Reading the flag stores FALSE into a null field. After any getter call, toString and
     * writeToParcel show false instead of null.
     */
    public Boolean getIsCanceled()
    {
        if (null == isCanceled)
        {
            isCanceled = Boolean.FALSE;
        }
        return isCanceled;
    }

    public void setIsCanceled(final Boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(final String action)
    {
        this.action = action;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(final Integer id)
    {
        this.id = id;
    }

    public Boolean getIsAvailable()
    {
        if (null == isAvailable)
        {
            isAvailable = Boolean.FALSE;
        }
        return isAvailable;
    }

    public void setIsAvailable(final Boolean isAvailable)
    {
        this.isAvailable = isAvailable;
    }

    public Boolean getIsWaitlistAvailable()
    {
        if (null == isWaitlistAvailable)
        {
            isWaitlistAvailable = Boolean.FALSE;
        }
        return isWaitlistAvailable;
    }

    public void setIsWaitlistAvailable(final Boolean isWaitlistAvailable)
    {
        this.isWaitlistAvailable = isWaitlistAvailable;
    }

    public Boolean getActive()
    {
        if (null == active)
        {
            active = Boolean.FALSE;
        }
        return active;
    }

    public void setActive(final Boolean active)
    {
        this.active = active;
    }

    public Date getStartDateTime()
    {
        return startDateTime;
    }

    public void setStartDateTime(final Date startDateTime)
    {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime()
    {
        return endDateTime;
    }

    public void setEndDateTime(final Date endDateTime)
    {
        this.endDateTime = endDateTime;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(final Location location)
    {
        this.location = location;
    }

    public ClassDescription getClassDescription()
    {
        return classDescription;
    }

    public void setClassDescription(final ClassDescription classDescription)
    {
        this.classDescription = classDescription;
    }

    public Staff getStaff()
    {
        return staff;
    }

    public void setStaff(final Staff staff)
    {
        this.staff = staff;
    }

    public List<String> getMessages()
    {
        return messages;
    }

    public void setMessages(final List<String> messages)
    {
        this.messages = messages;
    }

    public List<Visit> getVisits()
    {
        return visits;
    }

    public void setVisits(final List<Visit> visits)
    {
        this.visits = visits;
    }

    public List<Client> getClients()
    {
        return clients;
    }

    public void setClients(final List<Client> clients)
    {
        this.clients = clients;
    }

    public Boolean getIsEnrolled()
    {
        if (null == isEnrolled)
        {
            isEnrolled = Boolean.FALSE;
        }
        return isEnrolled;
    }

    public void setIsEnrolled(final Boolean isEnrolled)
    {
        this.isEnrolled = isEnrolled;
    }

    public Boolean getHideCancel()
    {
        if (null == hideCancel)
        {
            hideCancel = Boolean.FALSE;
        }
        return hideCancel;
    }

    public void setHideCancel(final Boolean hideCancel)
    {
        this.hideCancel = hideCancel;
    }

    public Boolean getSubstitute()
    {
        if (null == substitute)
        {
            substitute = Boolean.FALSE;
        }
        return substitute;
    }

    public void setSubstitute(final Boolean substitute)
    {
        this.substitute = substitute;
    }

    public WaitlistEntry getWaitlistEntry()
    {
        return waitlistEntry;
    }

    public void setWaitlistEntry(WaitlistEntry waitlistEntry )
    {
        this.waitlistEntry = waitlistEntry;
    }

    public Resource getResource()
    {
        return resource;
    }

    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    /**
     * Reports failure if any client's action failed, or if the class has at least one class-level
     * message. A message alone is enough, even when every client succeeded. A null clients list is
     * skipped.
     */
    public boolean hasFailedAction()
    {
        boolean hasAction = false;
        if (null != getClients())
        {
            for (Client client : getClients())
            {
                if (client.isActionFailed())
                {
                    hasAction = true;
                    break;
                }
            }
        }

        // The OR keeps a true result from the client loop. The message check only matters when no
        // client failed.
        hasAction = hasAction || (null != getMessages() && getMessages().size() > 0);

        return hasAction;
    }

    /**
     * Returns on the first client whose action equals "Added". Calling equals on the constant
     * means a client with a null action is simply not a match.
     */
    public boolean hasAddedAction()
    {
        if (null != getClients())
        {
            for (Client client : getClients())
            {
                if (ACTION_CODE_ADDED.equals(client.getAction()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns a new list, which is empty when nothing is set. Class-level messages come
     * first, then each client's messages in list order, and duplicates are kept.
     */
    public List<String> getMergedMessages()
    {
        final List<String> result = new ArrayList<String>();

        if (null != getMessages())
        {
            result.addAll(getMessages());
        }

        if (null != this.clients && this.clients.size() > 0)
        {
            for (Client client : this.clients)
            {
                if (null != client.getMessages())
                {
                    result.addAll(client.getMessages());
                }
            }
        }

        return result;
    }

    /**
     * Date.equals compares milliseconds, so this is true only when start and end are the same
     * instant. startDateTime must be non-null.
     */
    public boolean isClassTimeTBD()
    {
        return (startDateTime.equals(endDateTime));
    }

    /**
     * Only messages of clients whose action failed are tested. Each test must match the whole
     * message. For example, "ClientID 5 has no available payments for ClassID 9" matches the first
     * pattern.
     */
    public boolean hasNeedsPaymentError()
    {
        if (null != clients)
        {
            // DOTALL lets the trailing group span line breaks, so "Client needs a service\nfor
            // yoga" matches. The ClientID pattern has no DOTALL, so its wildcards stop at a line
            // terminator.
            final Pattern noServicesPattern = Pattern.compile("Client needs a service(.*)", Pattern.DOTALL);

            for (Client client : clients)
            {
                if (client.isActionFailed() && null != client.getMessages())
                {
                    for (String message : client.getMessages())
                    {
                        if (Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message) ||
                            noServicesPattern.matcher(message).matches())
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A shallow copy: the lists and nested objects are shared with classToCopy, so a change to a
     * list made through either instance shows in both. Flags and the waitlist count are read
     * through their defaulting getters. Nulls in the source therefore become FALSE or 0 here, and
     * also inside classToCopy itself.
     */
    public void setClassData(final ClassData classToCopy)
    {
        this.classScheduleId = classToCopy.getClassScheduleId();
        this.messages = classToCopy.getMessages();
        this.visits = classToCopy.getVisits();
        this.clients = classToCopy.getClients();
        this.location = classToCopy.getLocation();
        this.maxCapacity = classToCopy.getMaxCapacity();
        this.webCapacity = classToCopy.getWebCapacity();
        this.totalBooked = classToCopy.getTotalBooked();
        this.totalBookedWaitlist = classToCopy.getTotalBookedWaitlist();
        this.webBooked = classToCopy.getWebBooked();
        this.semesterId = classToCopy.getSemesterId();
        this.isCanceled = classToCopy.getIsCanceled();
        this.action = classToCopy.getAction();
        this.id = classToCopy.getId();
        this.isAvailable = classToCopy.getIsAvailable();
        this.isWaitlistAvailable = classToCopy.getIsWaitlistAvailable();
        this.active = classToCopy.getActive();
        this.isEnrolled = classToCopy.getIsEnrolled();
        this.hideCancel = classToCopy.getHideCancel();
        this.substitute = classToCopy.getSubstitute();
        this.startDateTime = classToCopy.getStartDateTime();
        this.endDateTime = classToCopy.getEndDateTime();
        this.classDescription = classToCopy.getClassDescription();
        this.staff = classToCopy.getStaff();
        this.resource = classToCopy.getResource();
        this.waitlistEntry = classToCopy.getWaitlistEntry();
    }

    /**
     * Equality depends on id alone, whatever the other fields hold. The argument is cast without a
     * type check, and this instance's id must be non-null.
     */
    @Override
    public boolean equals(final Object o) {
        final ClassData that = (ClassData) o;
        return id.equals(that.getId());
    }

    /**
     * isEnrolled, hideCancel, substitute and waitlistEntry are not included in this text.
     */
    @Override
    public String toString()
    {
        return "ClassData "
                + "[classScheduleId=" + classScheduleId + ", visits=" + visits + ", clients="
                + clients + ", location=" + location + ", maxCapacity=" + maxCapacity + ", webCapacity="
                + webCapacity + ", totalBooked=" + totalBooked + ", webBooked=" + webBooked
                + ", totalBookedWaitlist=" + totalBookedWaitlist + ", semesterId="
                + semesterId + ", isCanceled=" + isCanceled + ", action=" + action
                + ", id=" + id + ", isAvailable=" + isAvailable + ", isWaitlistAvailable="
                + isWaitlistAvailable + ", active=" + active + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime + ", classDescription=" + classDescription
                + ", staff=" + staff + ", messages=" + messages +  ", resource=" + resource + " ]";
    }

    /**
     * Same as getClassState(true), so an open class can come out as AVAILABLE.
     */
    public ClassData.ClassRowState getClassState(){
        return getClassState(true);
    }

    /**
     * For a class that has started, RESERVED needs enrollment and an end time still in the future;
     * cancellation is ignored. Otherwise the checks run in priority order. Example: not canceled,
     * not enrolled, no waitlist entry, waitlist unavailable, all four counts set, maxCapacity 20
     * and totalBooked 20 gives FULL. With maxCapacity 0 the count test is skipped, so FULL then
     * depends on the class being unavailable with a waitlist count above 0.
     */
    public ClassData.ClassRowState getClassState(boolean allowBookable)
    {
        // The time is read once, so the start and end comparisons use the same instant.
        final Date currentTime = Calendar.getInstance().getTime();
        ClassData.ClassRowState classRowState = ClassData.ClassRowState.NOT_AVAILABLE;
        // If on going class
        if(getStartDateTime().before(currentTime)){
            // If user have booked this class
            if(getIsEnrolled()){
                // if isEndTime after now
                if(getEndDateTime().after(currentTime))
                    classRowState = ClassData.ClassRowState.RESERVED;
            }
        } else {
            // The order matters here: being canceled outranks being enrolled, and both outrank the
            // waitlist and capacity checks. When allowBookable is false, a class that would be
            // AVAILABLE becomes NOT_BOOKABLE instead.
            if(getIsCanceled())
                classRowState = ClassData.ClassRowState.CANCELED;
            else if(getIsEnrolled())
                classRowState = ClassData.ClassRowState.RESERVED;
            else if (getWaitlistEntry() != null)
                classRowState = ClassData.ClassRowState.WAITLISTED;
            else if (getIsWaitlistAvailable())
                classRowState = ClassData.ClassRowState.HAS_WAITLIST;
            else if (hasCapacityInfo() && (
                    (maxCapacity > 0 && totalBooked >= maxCapacity) ||
                            (!getIsAvailable() && getTotalBookedWaitlist() > 0)))
                classRowState = ClassData.ClassRowState.FULL;
            else if(getIsAvailable() && allowBookable)
                classRowState = ClassData.ClassRowState.AVAILABLE;
            else
                classRowState = ClassData.ClassRowState.NOT_BOOKABLE;
        }
        return classRowState;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels are read by position, so every write here must match a read at the same position in
     * the Parcel constructor. Adding a field means changing both places. writeValue records a type
     * tag, which lets Integer and Boolean fields travel as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(classScheduleId);
        // Written with writeStringList and read with createStringArrayList, so a null message list
        // comes back as null.
        dest.writeStringList(messages);
        // Visit and Client elements go through Parcel.writeValue, so they must be types a Parcel
        // can write.
        dest.writeList(visits);
        dest.writeList(clients);
        dest.writeSerializable(location);
        dest.writeValue(maxCapacity);
        dest.writeValue(webCapacity);
        dest.writeValue(totalBooked);
        dest.writeValue(totalBookedWaitlist);
        dest.writeValue(webBooked);
        dest.writeValue(semesterId);
        dest.writeValue(isCanceled);
        dest.writeString(action);
        dest.writeValue(id);
        dest.writeValue(isAvailable);
        dest.writeValue(isWaitlistAvailable);
        dest.writeValue(active);
        dest.writeValue(isEnrolled);
        dest.writeValue(hideCancel);
        dest.writeValue(substitute);
        // A missing date is written as -1 milliseconds. A real date exactly 1 ms before the epoch
        // would therefore read back as null.
        dest.writeLong(startDateTime != null ? startDateTime.getTime() : -1);
        dest.writeLong(endDateTime != null ? endDateTime.getTime() : -1);
        dest.writeSerializable(classDescription);
        dest.writeSerializable(staff);
        dest.writeSerializable(resource);
        dest.writeSerializable(waitlistEntry);
    }

    /**
     * The Android framework uses this to rebuild instances from a parcel through the protected
     * constructor, and to create typed arrays.
     */
    public static final Creator<ClassData> CREATOR = new Creator<ClassData>() {
        @Override
        public ClassData createFromParcel(Parcel source) {
            return new ClassData(source);
        }

        @Override
        public ClassData[] newArray(int size) {
            return new ClassData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. visits and clients are
     * always created as new lists before reading. A null list written by writeToParcel therefore
     * arrives as an empty list, not null.
     */
    protected ClassData(Parcel in) {
        this.classScheduleId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.messages = in.createStringArrayList();
        this.visits = new ArrayList<Visit>();
        in.readList(this.visits, Visit.class.getClassLoader());
        this.clients = new ArrayList<Client>();
        in.readList(this.clients, Client.class.getClassLoader());
        this.location = (Location) in.readSerializable();
        this.maxCapacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.webCapacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalBooked = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalBookedWaitlist = (Integer) in.readValue(Integer.class.getClassLoader());
        this.webBooked = (Integer) in.readValue(Integer.class.getClassLoader());
        this.semesterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isCanceled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.action = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isWaitlistAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isEnrolled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hideCancel = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.substitute = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // -1 is turned back into a null date, mirroring the writer.
        long tmpStartDateTime = in.readLong();
        this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
        long tmpEndDateTime = in.readLong();
        this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
        this.classDescription = (ClassDescription) in.readSerializable();
        this.staff = (Staff) in.readSerializable();
        this.resource = (Resource) in.readSerializable();
        this.waitlistEntry = (WaitlistEntry) in.readSerializable();
    }
}
