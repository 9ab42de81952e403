package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import static com.weldaza.fma.views.UserSteps.await;
import static com.weldaza.fma.views.UserSteps.awaitDialog;
import static com.weldaza.fma.views.UserSteps.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A signed-in user's classes: My Schedule, cancelling a booking (and a late cancel), the waitlist (joined from the
 * schedule, listed in My Waitlists, left from the class) and checking in, tapped through from the main screen
 * against the stand-ins' studio (Olivia's client 100001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MyClassesFragment2Test {

    private static final String OLIVIA = "100001";

    private UserSteps user;
    private MainNavigationActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh UserSteps for each test.
        user = new UserSteps();
    }

    /** The studio's data with Contemporary Open (timetable entry 3) moved to that many minutes from now, Olivia booked in. */
    private static void contemporaryOpenIn(int minutes) {
        // Computed once, so the weekday and the time agree. For example, 180 minutes from 22:30 is
        // 01:30, and the weekday moves to the next day.
        LocalDateTime at = LocalDateTime.now().plusMinutes(minutes);
        StandIns.reset(data -> {
            JsonObject schedule = data.getAsJsonArray("schedules").get(2).getAsJsonObject();
            // ISO weekday number, from Monday 1 to Sunday 7, as getValue gives.
            schedule.addProperty("days", String.valueOf(at.getDayOfWeek().getValue()));
            // Truncated to minutes, so the start has no seconds.
            schedule.addProperty("start", at.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString());
            JsonArray visit = new JsonArray();
            visit.add(3);
            visit.add(0);
            // The visit is added inside the same reset, so the booking exists when the app starts.
            data.getAsJsonArray("clients").get(0).getAsJsonObject().getAsJsonArray("visits").add(visit);
        });
    }

    /** Signs Olivia in from the main screen and opens menu My Schedule (or another menu entry). */
    private void openMenuSignedIn(String title) {
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        // Null opens My Schedule.
        user.openMenu(main, title == null ? main.getString(R.string.main_navigation_my_classes) : title);
    }

    /** Opens the class of that name from the list on screen: its detail, once its buttons are set and its status loaded. */
    private View openClass(String name) {
        user.tapRow(main.findViewById(R.id.fragment_content), name);
        ScheduleClassDetailFragment detail = user.screen(main, ScheduleClassDetailFragment.class);
        await(() -> !detail.getDialogHelper().isProgressDialogShowing());
        // its class and booking status load one after the other; the loading dialog closes as the second starts
        UserSteps.awaitAnswers();
        return detail.getView();
    }

    /** The detail's main button (Book, Cancel booking, Join or Leave waitlist) says this. */
    private boolean classButtonSays(View detail, int text) {
        // Compares the whole button text, so a button that only contains the wanted text does not
        // match.
        return main.getString(text).equals(((TextView) detail.findViewById(R.id.class_button)).getText().toString());
    }

    private static Studio.Visit visitTo(String className) {
        for (Studio.Visit v : Studio.get().visits) {
            // Only the client's future visits count, so a past visit with the same name is
            // skipped. Returns the first match in list order, which is not necessarily the
            // soonest.
            if (v.client.equals(OLIVIA) && className.equals(v.name) && v.start.isAfter(LocalDateTime.now())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void myScheduleListsTheComingClassesOnly() {
        openMenuSignedIn(null);
        View list = user.screen(main, MyClassesFragment2.class).getView();
        Studio.Visit next = visitTo("Adult Ballet Beginner");
        // The day header as the list shows it, upper-cased, for example "MONDAY / MARCH 04".
        String day = next.start.format(DateTimeFormatter.ofPattern("EEEE / MMMM dd", Locale.getDefault())).toUpperCase(Locale.getDefault());
        await(() -> findText(list, day) != null);
        assertNotNull(findText(list, "Adult Ballet Beginner"));
        // last week's Contemporary Open is past
        assertNull(findText(list, "Contemporary Open"));

        View detail = openClass("Adult Ballet Beginner");
        // The class is booked, so the main button offers to cancel the booking.
        assertTrue(classButtonSays(detail, R.string.class_cancel_button));
    }

    @Test
    public void cancellingABookingAndALateCancelAskFirst() {
        // 180 minutes ahead: the booking exists, and cancelling it later in this test counts as
        // late.
        contemporaryOpenIn(180);
        openMenuSignedIn(null);
        View detail = openClass("Adult Ballet Beginner");
        Studio.Visit booked = visitTo("Adult Ballet Beginner");

        // declined: the booking stays
        user.tap(detail.findViewById(R.id.class_button));
        // button2 declines the question.
        user.tapDialogButton(awaitDialog(main.getString(R.string.class_cancel_warning_msg, "Adult Ballet Beginner")), android.R.id.button2);
        assertTrue(Studio.get().visits.contains(booked));

        user.tap(detail.findViewById(R.id.class_button));
        user.tapDialogButton(awaitDialog(main.getString(R.string.class_cancel_warning_msg, "Adult Ballet Beginner")), android.R.id.button1);
        Dialog done = awaitDialog(main.getString(R.string.dialog_class_has_been_canceled_message, "Adult Ballet Beginner"));
        // An in-time cancel removes the visit altogether, unlike the late cancel below.
        assertFalse(Studio.get().visits.contains(booked));
        user.tapDialogButton(done, android.R.id.button3);
        // With the booking gone, the button offers to book again.
        await(() -> classButtonSays(detail, R.string.class_signup_button));

        // within the studio's cancel window it is a late cancel: the visit stays, marked late cancelled
        user.openMenu(main, main.getString(R.string.main_navigation_my_classes));
        View late = openClass("Contemporary Open");
        user.tap(late.findViewById(R.id.class_button));
        user.tapDialogButton(awaitDialog(main.getString(R.string.class_late_cancel_warning_msg, "Contemporary Open")), android.R.id.button1);
        awaitDialog(main.getString(R.string.dialog_class_has_been_canceled_message, "Contemporary Open"));
        // A late cancel keeps the visit, so visitTo still finds it.
        assertTrue(visitTo("Contemporary Open").lateCancelled);
    }

    @Test
    public void joiningListingAndLeavingTheWaitlist() {
        // the full Adult Ballet Intermediate (timetable entry 2) is tomorrow
        StandIns.reset(data -> data.getAsJsonArray("schedules").get(1).getAsJsonObject()
                .addProperty("days", String.valueOf(LocalDateTime.now().plusDays(1).getDayOfWeek().getValue())));
        openMenuSignedIn("Classes");
        View detail = openClass("Adult Ballet Intermediate");
        assertTrue(classButtonSays(detail, R.string.class_waitlist_button));
        user.tap(detail.findViewById(R.id.class_button));
        Dialog joined = awaitDialog(main.getString(R.string.dialog_client_added_to_wait_list_message, "Adult Ballet Intermediate"));
        // Joining adds exactly one waitlist entry, and it belongs to the client.
        assertEquals(1, Studio.get().waitlist.size());
        assertEquals(OLIVIA, Studio.get().waitlist.get(0).client);
        user.tapDialogButton(joined, android.R.id.button3);

        user.openMenu(main, main.getString(R.string.main_navigation_my_waitlists));
        View list = user.screen(main, MyWaitlistFragment.class).getView();
        // My Waitlists shows the client's position on the waitlist.
        await(() -> findText(list, "#1 on the waitlist") != null);
        View left = openClass("Adult Ballet Intermediate");
        assertTrue(classButtonSays(left, R.string.class_cancel_waitlist_button));

        // declined: still on the waitlist
        user.tap(left.findViewById(R.id.class_button));
        user.tapDialogButton(awaitDialog(main.getString(R.string.class_remove_waitlist_warning_msg, "Adult Ballet Intermediate")), android.R.id.button2);
        // Declining leaves the waitlist unchanged.
        assertEquals(1, Studio.get().waitlist.size());

        user.tap(left.findViewById(R.id.class_button));
        user.tapDialogButton(awaitDialog(main.getString(R.string.class_remove_waitlist_warning_msg, "Adult Ballet Intermediate")), android.R.id.button1);
        Dialog removed = awaitDialog(main.getString(R.string.dialog_has_been_removed_waitlist_message, "Adult Ballet Intermediate"));
        // Leaving empties the waitlist, since it held only this entry.
        assertTrue(Studio.get().waitlist.isEmpty());
        user.tapDialogButton(removed, android.R.id.button3);
        await(() -> classButtonSays(left, R.string.class_waitlist_button));
    }

    @Test
    public void checkingInShowsTheClassSignedIn() {
        // Five minutes ahead, so the detail offers check-in, as the button text checked below
        // shows.
        contemporaryOpenIn(5);
        openMenuSignedIn(null);
        View detail = openClass("Contemporary Open");
        // The checked-in box stays hidden until the client has checked in.
        assertFalse(detail.findViewById(R.id.checkInBox).isShown());
        // The check-in action uses the book_multiple button.
        TextView checkIn = detail.findViewById(R.id.book_multiple);
        assertEquals(main.getString(R.string.class_check_me_in_button), checkIn.getText().toString());
        user.tap(checkIn);
        TextView checkedIn = detail.findViewById(R.id.checkInIcon);
        await(checkedIn::isShown);
        assertTrue(checkedIn.getText().toString().endsWith("Checked in"));
        // Checking in marks the stored visit as signed in, not just the screen.
        assertTrue(visitTo("Contemporary Open").signedIn);
    }
}
