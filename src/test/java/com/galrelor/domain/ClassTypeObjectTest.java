/*
 * Checks how FavoriteClass and Enrollment, read from JSON through GsonHelper, turn a booking
 * status id into the isFull, isWaitlistable, isBooked, onTheWaitlist, isAvailable and isCancelled
 * flags. It also checks that a payment status replaces the status id, and that an Enrollment
 * written to an Android Parcel, which Robolectric supplies, comes back as an Enrollment with its
 * fields.
 */
package com.galrelor.domain;

import android.os.Parcel;

import com.galrelor.android.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassTypeObjectTest {

    private static FavoriteClass withStatus(int statusId, String extra) {
        // Every class built here is at capacity (10 of 10 registered), so only the status id tells
        // the flags apart; extra is spliced in before the closing brace and must start with a
        // comma.
        return GsonHelper.fromJson("{\"id\":9,\"name\":\"Ballet\",\"capacity\":10,\"numberRegistered\":10,"
                + "\"status\":{\"id\":" + statusId + "}" + extra + "}", FavoriteClass.class);
    }

    @Test
    public void scheduleStatesFollowTheBookingStatus() {
        // Status 5 reads as full and as nothing else, and status 6 as waitlistable but not full,
        // so full and waitlistable are distinct states.
        FavoriteClass full = withStatus(5, "");
        assertTrue(full.isFull());
        assertFalse(full.isWaitlistable() || full.isBooked() || full.isAvailable());

        FavoriteClass waitlistable = withStatus(6, "");
        assertTrue(waitlistable.isWaitlistable());
        assertFalse(waitlistable.isFull());

        // Status 14 is booked and not available or waitlisted, 13 is on the waitlist and 1 is
        // available; isCancelled follows the cancelled field, shown here with status 9.
        FavoriteClass booked = withStatus(14, "");
        assertTrue(booked.isBooked());
        assertFalse(booked.isAvailable() || booked.onTheWaitlist());

        assertTrue(withStatus(13, "").onTheWaitlist());
        assertTrue(withStatus(1, "").isAvailable());
        assertTrue(withStatus(9, ",\"cancelled\":true").isCancelled());
    }

    @Test
    public void paymentStatusReplacesTheBookingStatus() {
        FavoriteClass bookable = withStatus(1, "");
        // Status 1 replaced by payment status 8 takes the new id and still reads as available.
        bookable.updateClassStatusWithPaymentStatus(GsonHelper.fromJson("{\"id\":8}", ClassPaymentStatus.class));

        assertEquals(8, bookable.getStatus().getId());
        assertTrue(bookable.isAvailable());
    }

    @Test
    public void classTravelsInAParcelAsItsOwnType() {
        Enrollment enrollment = GsonHelper.fromJson("{\"id\":4,\"classDescriptionId\":12,\"status\":{\"id\":2},"
                + "\"staff\":{\"id\":3,\"name\":\"Ann\"}}", Enrollment.class);
        // The start date is set after parsing so that the Date round trip is checked on a known
        // value.
        enrollment.setStartDate(new Date(1709283600000L));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(enrollment, 0);
        // The position has to go back to 0 before the read, or reading would start past the
        // written data.
        parcel.setDataPosition(0);

        // The test's class loader lets readParcelable find Enrollment; the result is typed as
        // ClassTypeObject but must come back as the subclass, with status 2 reading as booked.
        ClassTypeObject restored = parcel.readParcelable(getClass().getClassLoader());

        assertTrue(restored instanceof Enrollment);
        assertEquals(12, ((Enrollment) restored).getClassDescriptionId());
        assertTrue(restored.isBooked());
        assertEquals(enrollment.getStartDate(), restored.getStartDate());
        assertEquals("Ann", restored.getStaff().getName());
    }
}
