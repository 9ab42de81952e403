/*
 * Each test starts the main screen, optionally signs in, opens the next upcoming class of schedule
 * id 3 from the Classes menu and acts on its detail screen through UserSteps. start picks that
 * class from Studio before any test runs, and openContemporary sets main, so main is only usable
 * after openContemporary. Outcomes are checked both on screen and in Studio: a booking shows up as
 * a visit for client 100001, while the store path and the web booking path leave none.
 * StandIns.reset changes the served data before the screen starts, for the cases that need a
 * client without services or a studio with live edit.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class's detail, opened from the schedule: sharing it and its teacher's bio (jobs 10, 32, 33), booking it (job 11:
 * a guest signs in first, a user without a pricing option is sent to buy one), putting the booked class into the
 * phone's calendar (job 31) and, where the studio books on its web page, that page (Live Edit, job 28b).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class ScheduleClassDetailFragmentTest {
    private UserSteps user;
    /**
     * Set by openContemporary, not by start, so each test holds the main screen it opened itself.
     */
    private MainNavigationActivity main;
    /** The next Contemporary Open (Tuesdays, with Lucas Moreau), which the users have not booked. */
    private Studio.ClassInstance contemporary;

    @Before
    public void start() throws Exception {
        user = new UserSteps();
        for (Studio.ClassInstance c : Studio.get().classes.values()) {
            // The null check keeps the first future match in the classes map's iteration order; if
            // no future class of schedule id 3 exists, contemporary stays null.
            if (contemporary == null && c.schedule.get("id").getAsInt() == 3 && c.start.isAfter(LocalDateTime.now())) {
                contemporary = c;
            }
        }
    }

    @Test
    public void shareHandsOnTheClassAndThePhotoOpensTheTeachersBio() {
        View detail = openContemporary(null, null);
        user.tap(main.findViewById(R.id.schedule_share));
        Intent share = user.awaitStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is name, duration and start formatted in US English, so a start at 18:30
        // renders its time as 6:30 PM.
        assertEquals("Contemporary Open\n60 min\n" + DateTimeFormatter.ofPattern("EEE MMM dd, yyyy h:mm a", Locale.US).format(contemporary.start),
                share.getStringExtra(Intent.EXTRA_TEXT));

        user.tap(detail.findViewById(R.id.instructor_pic));
        View bio = user.screen(main, ScheduleStaffInfoFragment.class).getView();
        UserSteps.await(() -> UserSteps.findText(bio, "Lucas Moreau"));
        // The bio shown must match the third entry of Studio's staff list.
        assertNotNull(UserSteps.findText(bio, Studio.get().staff.get(2).get("Bio").getAsString()));
    }

    @Test
    public void aGuestSignsInFirstAndIsBooked() {
        View detail = openContemporary(null, null);
        // With nobody signed in, the booking button leads to AuthenticationActivity; after signing
        // in there, the booking goes through without a second tap.
        user.tap(detail.findViewById(R.id.class_button));
        user.logIn(user.follow(AuthenticationActivity.class), main, "olivia.hart@example.com", "Pointe2024");
        UserSteps.awaitDialog(user.app.getString(R.string.dialog_now_you_registered_message, "Contemporary Open"));
        assertNotNull(Studio.get().visitOf("100001", contemporary.id));
    }

    @Test
    public void withoutAPricingOptionBookingLeadsToBuyingOne() {
        // Empties the first client's services before the screen starts, so the signed-in client
        // holds no pricing option.
        StandIns.reset(data -> data.getAsJsonArray("clients").get(0).getAsJsonObject().add("services", new JsonArray()));
        View detail = openContemporary("olivia.hart@example.com", "Pointe2024");
        user.tap(detail.findViewById(R.id.class_button));
        POSServicesActivity store = user.follow(POSServicesActivity.class);
        UserSteps.await(() -> UserSteps.findText(store.getWindow().getDecorView(), "Casual Adult Class"));
        // Reaching the store books nothing.
        assertNull(Studio.get().visitOf("100001", contemporary.id));
    }

    @Test
    public void theBookedClassGoesIntoThePhonesCalendar() {
        // the phone has a calendar, and the user has let the app write to it
        shadowOf(user.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ContentResolver resolver = user.app.getContentResolver();
        // The cursor has exactly one row: row starts at -1, the first moveToNext raises it to 0
        // and returns true, and the second raises it to 1 and returns false. Every getLong column
        // answers 7, which is why the inserted event's calendar id must be 7, and every getInt
        // column answers 1.
        shadowOf(resolver).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            private int row = -1;

            @Override
            public boolean moveToNext() {
                return ++row < 1;
            }

            @Override
            public long getLong(int column) {
                return 7;
            }

            @Override
            public int getInt(int column) {
                return 1;
            }

            @Override
            public void close() {
            }
        });

        View detail = openContemporary("olivia.hart@example.com", "Pointe2024");
        user.tap(detail.findViewById(R.id.class_button));
        Dialog booked = UserSteps.awaitDialog(user.app.getString(R.string.dialog_now_you_registered_message, "Contemporary Open"));
        // The booking dialog's positive button is the reminder button, and tapping it is what
        // writes the event.
        assertEquals(user.app.getString(R.string.booking_add_reminder), ((TextView) booked.findViewById(android.R.id.button1)).getText().toString());
        user.tapDialogButton(booked, android.R.id.button1);
        // Only the first insert is checked; DTSTART is the class start read as local time in the
        // system default zone, in epoch milliseconds.
        ContentValues event = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Contemporary Open", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(contemporary.start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertNotNull(Studio.get().visitOf("100001", contemporary.id));
    }

    @Test
    public void withLiveEditBookOnlineOpensTheStudiosWebBookingPage() {
        // Turns on enable_live_edit in the first gym's settings, so the detail offers Book online.
        StandIns.reset(data -> data.getAsJsonArray("gyms").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("enable_live_edit", 1));
        View detail = openContemporary("olivia.hart@example.com", "Pointe2024");
        user.tapText(detail, "Book online");
        LiveEditBrowserFragment page = user.screen(main, LiveEditBrowserFragment.class);
        // the studio's page for its timetable entry, the class and the client
        assertEquals("https://clients.studio-portal.example/ws.asp?studioid=5730&sclassid=" + contemporary.schedule.get("id")
                        + "&classid=" + contemporary.id + "&clientid=100001",
                shadowOf(page.getWebView()).getLastLoadedUrl());
        // Opening the web page leaves no visit in Studio; any booking happens on that page.
        assertNull(Studio.get().visitOf("100001", contemporary.id));
    }

    /** From the start (signed in when an e-mail is given), opens the next Contemporary Open from the schedule. */
    private View openContemporary(String email, String password) {
        // Each call builds a fresh main screen and stores it in main for the test's later taps.
        main = user.startMainScreen();
        if (email != null) {
            user.signIn(main, email, password);
        }
        user.openMenu(main, "Classes");
        // Taps the row titled with the class name; the await after it holds until the detail has
        // loaded that name.
        user.tapRow(user.screen(main, ScheduleClassesFragment2.class).getView(), "Contemporary Open");
        View detail = user.screen(main, ScheduleClassDetailFragment.class).getView();
        UserSteps.await(() -> UserSteps.findText(detail, "Contemporary Open"));
        return detail;
    }
}
