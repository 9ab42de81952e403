/*
 * Holds one class of the schedule together with the client's booking state. It turns the server's
 * numeric status id into yes-or-no checks by matching it against the STATUS constants, either one
 * by one or through the BOOKABLE and BOOKED lists. Each id belongs to at most one of the bookable,
 * booked, full and waitlistable groups. updateClassObject refreshes the class from a newer copy,
 * and updateClassStatusWithPaymentStatus swaps in a payment status.
 */
package com.galrelor.domain;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A class instance of the schedule, with the client's booking status of it.
 */
public class ClassTypeObject extends ParcelableModel {
    public static final int STATUS_BOOKABLE = 1;
    public static final int STATUS_BOOKED = 2;
    public static final int STATUS_FULL = 5;
    public static final int STATUS_WAITLISTABLE = 6;
    public static final int STATUS_NEEDS_PRICING_OPTION = 8;
    public static final int STATUS_BOOKED_NO_CANCEL = 12;
    public static final int STATUS_ON_WAITLIST = 13;
    public static final int STATUS_BOOKED_LATE_CANCEL = 14;
    public static final int STATUS_BOOKABLE_FREE = 15;
    public static final int STATUS_SIGNED_IN = 16;
    public static final int STATUS_WAITLISTABLE_NEEDS_PRICING_OPTION = 17;
    public static final int STATUS_BOOKABLE_SINGLE = 18;
    public static final int STATUS_FULL_WAITLIST = 19;
    public static final int STATUS_BOOKABLE_OTHER = 20;

    /**
     * These are Integer lists, so contains boxes the status id and compares by value. An id
     * outside both lists, such as 5 or 13, is neither bookable nor booked.
     */
    private static final List<Integer> BOOKABLE = Arrays.asList(STATUS_BOOKABLE, STATUS_NEEDS_PRICING_OPTION,
            STATUS_BOOKABLE_FREE, STATUS_BOOKABLE_SINGLE, STATUS_BOOKABLE_OTHER);
    private static final List<Integer> BOOKED = Arrays.asList(STATUS_BOOKED, STATUS_BOOKED_NO_CANCEL,
            STATUS_BOOKED_LATE_CANCEL, STATUS_SIGNED_IN);

    private int id;
    private int classTypeId;
    private String name;
    private String description;
    private String prerequisiteNotes;
    private Date startDate;
    private Date endDate;
    private int capacity;
    private int numberRegistered;
    /**
     * A positive value alone marks the client as on the waitlist, whatever the status says.
     */
    private int waitlistID;
    private int waitlistPosition;
    private boolean cancelled;
    /**
     * Starts as an empty status with id 0, which matches no constant, so every status check is
     * false until a status is set.
     */
    private ClassStatus status = new ClassStatus();
    private Staff staff;
    private Location location;
    private Room room;
    private Visit[] visits;

    /** The room a class takes place in. */
    public static class Room {
        private String name;

        public String getName() {
            return name;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassTypeId() {
        return classTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrerequisiteNotes() {
        return prerequisiteNotes;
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

    /**
     * Follows the device's 12- or 24-hour setting; startDate must be set.
     */
    public String getShortStartTime(Context context) {
        return DateFormat.getTimeFormat(context).format(startDate);
    }

    public String getShortEndTime(Context context) {
        return DateFormat.getTimeFormat(context).format(endDate);
    }

    public int getCapacity() {
        return capacity;
    }

    public int getNumberRegistered() {
        return numberRegistered;
    }

    public void setNumberRegistered(int numberRegistered) {
        this.numberRegistered = numberRegistered;
    }

    public int getWaitlistID() {
        return waitlistID;
    }

    public void setWaitlistID(int waitlistID) {
        this.waitlistID = waitlistID;
    }

    public int getWaitlistPosition() {
        return waitlistPosition;
    }

    public void setWaitlistPosition(int waitlistPosition) {
        this.waitlistPosition = waitlistPosition;
    }

    public ClassStatus getStatus() {
        return status;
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

    public Room getRoom() {
        return room;
    }

    public Visit[] getVisits() {
        return visits;
    }

    public void setVisits(Visit[] visits) {
        this.visits = visits;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The client can sign up now, perhaps after buying a pricing option. */
    public boolean isAvailable() {
        return BOOKABLE.contains(status.getId());
    }

    public boolean isBooked() {
        return BOOKED.contains(status.getId());
    }

    /**
     * Only ids 5 and 19 count as full; the waitlistable checks do not include either of them.
     */
    public boolean isFull() {
        return status.getId() == STATUS_FULL || status.getId() == STATUS_FULL_WAITLIST;
    }

    public boolean isWaitlistable() {
        return status.getId() == STATUS_WAITLISTABLE || status.getId() == STATUS_WAITLISTABLE_NEEDS_PRICING_OPTION;
    }

    /**
     * For example, status 1 with waitlistID 42 still gives true.
     */
    public boolean onTheWaitlist() {
        return status.getId() == STATUS_ON_WAITLIST || waitlistID > 0;
    }

    public boolean hasClassPassed() {
        // Compares with the current time on each call; an unknown end date counts as not passed.
        return endDate != null && endDate.before(new Date());
    }

    /** A class without a set time starts and ends at the same moment. */
    public boolean isClassTimeTBD() {
        // For example, a start and end both at 09:00 is TBD, while a null start never is.
        return startDate != null && startDate.equals(endDate);
    }

    /** Takes the fresher state of the same class as the server sent it, keeping the client's waitlist entry. */
    public void updateClassObject(ClassTypeObject other) {
        // Copies every field except id, waitlistID and waitlistPosition. The status, staff,
        // location, room and visits objects are shared with other rather than copied, so a later
        // change to one of them shows in both objects.
        classTypeId = other.classTypeId;
        name = other.name;
        description = other.description;
        prerequisiteNotes = other.prerequisiteNotes;
        startDate = other.startDate;
        endDate = other.endDate;
        capacity = other.capacity;
        numberRegistered = other.numberRegistered;
        cancelled = other.cancelled;
        status = other.status;
        staff = other.staff;
        location = other.location;
        room = other.room;
        visits = other.visits;
    }

    public void updateClassStatusWithPaymentStatus(ClassPaymentStatus paymentStatus) {
        if (paymentStatus != null) {
            // ClassPaymentStatus can be assigned here, so it is a kind of ClassStatus; a null
            // leaves the current status in place.
            status = paymentStatus;
        }
    }
}
