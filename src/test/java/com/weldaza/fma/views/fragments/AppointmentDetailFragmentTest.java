package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Appointments: the tab's appointment types and their bookable times, booking one with notes, and cancelling
 * from My Appointments (in time and late).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class AppointmentDetailFragmentTest {

    /**
     * Set at the start of each test, since Robolectric gives each test a new instance and a new
     * application.
     */
    private UserSteps user;
    private MainNavigationActivity main;

    /** Signed in as Olivia, the appointment types of menu Private Coaching. */
    private View openAppointmentTypes() throws Exception {
        user = new UserSteps();
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, "Private Coaching");
        return user.screen(main, ScheduleAppointmentsFragment.class).getView();
    }

    /** Taps the teacher's row of the bookable times: the detail, once its start times have loaded behind its loading dialog. */
    private View openDetail(View times, String teacher) {
        user.tapRow(times, teacher);
        AppointmentDetailFragment detail = user.screen(main, AppointmentDetailFragment.class);
        // The detail loads its start times behind a progress dialog; waiting until it is resumed
        // and that dialog is gone means later taps and text lookups see the loaded values, not an
        // empty form.
        UserSteps.await(() -> detail.isResumed() && !detail.getDialogHelper().isProgressDialogShowing());
        return detail.getView();
    }

    @Test
    public void userSeesTheTypesAndPicksAStartTime() throws Exception {
        View types = openAppointmentTypes();
        UserSteps.await(() -> UserSteps.findText(types, "Private Lesson") != null);
        user.tapRow(types, "Pointe Assessment");
        View times = user.screen(main, ScheduleAppointmentItemsFragment.class).getView();
        UserSteps.await(() -> UserSteps.findText(times, "Grace Kim") != null);
        // Only the teacher who offers this type is listed.
        assertNull(UserSteps.findText(times, "Daniel Price"));
        View detail = openDetail(times, "Grace Kim");

        // Grace Kim's first free stretch: its start times every 15 minutes while the 30 minutes fit
        Studio studio = Studio.get();
        // Scans day by day from the studio's today; the inner loop keeps the first free stretch
        // long enough for 30 minutes, so a 9:00-9:20 stretch is passed over and a later 9:00-10:00
        // one is taken, and the outer loop stops after the day where one was found.
        LocalDateTime[] slot = null;
        for (LocalDate day = studio.today; slot == null; day = day.plusDays(1)) {
            for (LocalDateTime[] free : studio.freeTimes(studio.hoursFor(32, List.of(1)).get(0), day)) {
                slot = slot == null && !free[0].plusMinutes(30).isAfter(free[1]) ? free : slot;
            }
        }
        // The latest start is the stretch's end less 30 minutes, so the booking still fits: for
        // 9:00-10:00 the starts run from 9:00 to 9:30.
        List<LocalDateTime> starts = new ArrayList<>(studio.startTimes(32, List.of(1), slot[0], slot[1].minusMinutes(30)));
        user.tapRow(detail, "Start time");
        Dialog picker = UserSteps.awaitDialog();
        NumberPicker wheel = UserSteps.find(picker.getWindow().getDecorView(), NumberPicker.class);
        // The wheel must list exactly these starts, in the same order, each in the short time
        // format that time() uses.
        assertEquals(starts.stream().map(AppointmentDetailFragmentTest::time).collect(Collectors.toList()),
                Arrays.asList(wheel.getDisplayedValues()));
        // Picks the second start; the detail should then show it together with its end, 30 minutes
        // later.
        wheel.setValue(1);
        user.tapDialogButton(picker, android.R.id.button1);
        assertNotNull(UserSteps.findText(detail, time(starts.get(1))));
        assertNotNull(UserSteps.findText(detail, time(starts.get(1).plusMinutes(30))));
    }

    @Test
    public void userBooksAnAppointmentWithNotes() throws Exception {
        View types = openAppointmentTypes();
        user.tapRow(types, "Private Lesson");
        View detail = openDetail(user.screen(main, ScheduleAppointmentItemsFragment.class).getView(), "Daniel Price");
        user.tapRow(detail, "Notes");
        Dialog notes = UserSteps.awaitDialog();
        // The notes dialog holds a single EditText, which find locates within its window.
        user.type(UserSteps.find(notes.getWindow().getDecorView(), EditText.class), "Working on fouettés");
        user.tapDialogButton(notes, android.R.id.button1);
        assertNotNull(UserSteps.findText(detail, "Working on fouettés"));
        user.tapText(detail, main.getString(R.string.appointment_book_appointment));
        UserSteps.awaitDialog(main.getString(R.string.appointment_book_success, "Private Lesson"));
        Studio.Appointment booked = Studio.get().appointments.get(0);
        assertEquals("Working on fouettés", booked.notes);
        assertEquals(4, booked.staff);
        assertEquals("Booked", booked.status);
    }

    @Test
    public void userCancelsOneAppointmentLateAndAnotherInTime() throws Exception {
        user = new UserSteps();
        Studio studio = Studio.get();
        // Rounds down to the hour two hours ahead: at 10:37 it gives 12:00; the second booking is
        // three days and one hour after that.
        LocalDateTime soon = LocalDateTime.now().plusHours(2).withMinute(0).withSecond(0).withNano(0);
        Studio.Appointment late = studio.bookAppointment("100001", 31, 4, 1, soon, null, null);
        Studio.Appointment inTime = studio.bookAppointment("100001", 31, 4, 1, soon.plusDays(3).plusHours(1), null, null);
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");

        cancel(late, R.string.appointment_late_cancel_warning_msg);
        assertEquals("LateCancelled", late.status);
        cancel(inTime, R.string.appointment_cancel_confirmation_message);
        assertEquals("Cancelled", inTime.status);

        // With both appointments cancelled, the list shows its empty view and message.
        user.openMenu(main, main.getString(R.string.main_navigation_my_appointments));
        View empty = user.screen(main, ScheduleFragment.class).getView().findViewById(android.R.id.empty);
        UserSteps.await(empty::isShown);
        assertEquals(main.getString(R.string.appointment_main_schedule_empty), ((TextView) empty).getText().toString());
    }

    /** From My Appointments, opens the appointment (the row of its times) and cancels it, confirming the question asked. */
    private void cancel(Studio.Appointment appointment, int question) {
        // Each call reopens My Appointments, so the list reflects the previous cancellation.
        user.openMenu(main, main.getString(R.string.main_navigation_my_appointments));
        DateFormat format = DateFormats.getTimeFormat();
        // The row is found by its exact text, the start and end joined by " - " in
        // DateFormats.getTimeFormat(), so the formats must agree.
        String times = format.format(date(appointment.start)) + " - " + format.format(date(appointment.end));
        user.tapRow(user.screen(main, ScheduleFragment.class).getView(), times);
        View detail = user.screen(main, AppointmentDetailFragment.class).getView();
        // the user reads the detail a moment: its cancel status (late or in time) comes from the stand-in meanwhile
        UserSteps.awaitAnswers();
        user.tapText(detail, main.getString(R.string.appointment_cancel));
        // The confirmation is matched by its message, formatted with the type name; button1 is the
        // positive answer.
        user.tapDialogButton(UserSteps.awaitDialog(main.getString(question, "Private Lesson")), android.R.id.button1);
        // button3, the neutral button, dismisses the notice that the appointment was cancelled.
        user.tapDialogButton(UserSteps.awaitDialog(main.getString(R.string.dialog_appointment_has_been_canceled_message)), android.R.id.button3);
    }

    private static Date date(LocalDateTime t) {
        // Uses the system default zone, the same zone the test's LocalDateTime values assume.
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static String time(LocalDateTime t) {
        // The default locale's short time format, which the picker's displayed values must match.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date(t));
    }
}
