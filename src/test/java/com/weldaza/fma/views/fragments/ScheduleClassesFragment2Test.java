/*
 * Signs in, opens the schedule, picks a Wednesday at least two weeks ahead in the date dialog and
 * checks that the list starts on that day. It then applies the staff filter for one teacher and
 * checks that other teachers' classes are gone. Day headers are matched by text built with header,
 * and the class expected first is confirmed in Studio by its id.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job 9, the class schedule: the day picker shows the studio's classes from the picked day on, and the staff filter
 * keeps only the chosen teacher's classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class ScheduleClassesFragment2Test {

    @Test
    public void dayPickerStartsThePickedDayAndStaffFilterKeepsTheTeachersClasses() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, "Classes");
        View schedule = user.screen(main, ScheduleClassesFragment2.class).getView();
        UserSteps.await(() -> UserSteps.findText(schedule, "Adult Ballet Beginner"));

        // plusWeeks(2) then nextOrSame(WEDNESDAY): from a Thursday this lands 20 days ahead, from
        // a Wednesday exactly 14.
        LocalDate wednesday = LocalDate.now().plusWeeks(2).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
        user.tap(main.findViewById(R.id.schedule_calendar));
        Dialog calendar = UserSteps.awaitDialog();
        user.pickDay(calendar, wednesday);
        user.tapDialogButton(calendar, android.R.id.button1);
        UserSteps.await(() -> UserSteps.findText(schedule, header(wednesday)));
        // The previous day's header being absent shows that the list begins at the picked day.
        assertNull(UserSteps.findText(schedule, header(wednesday.minusDays(1))));
        // that Wednesday's class at the studio, Adult Ballet Intermediate, heads the list
        int intermediate = 200000 + (int) wednesday.toEpochDay();
        // The class id is 200000 plus the day's epoch day, so a day with epoch day 19800 maps to
        // id 219800; the lookup fails if Studio keys that class differently.
        assertEquals("102", Studio.get().classes.get(intermediate).schedule.get("description").getAsString());
        assertNotNull(UserSteps.findText(schedule, "Adult Ballet Intermediate"));

        user.tap(main.findViewById(R.id.schedule_filter));
        user.tapRow(user.awaitPopup(), user.app.getString(R.string.filter_staff_title));
        Dialog staff = UserSteps.awaitDialog();
        user.tapRow(staff.getWindow().getDecorView(), "Lucas Moreau");
        user.tapDialogButton(staff, android.R.id.button1);
        // Waits for the teacher's class to appear before checking that the other classes have left
        // the list.
        UserSteps.await(() -> UserSteps.findText(schedule, "Contemporary Open"));
        assertNull(UserSteps.findText(schedule, "Adult Ballet Intermediate"));
        assertNull(UserSteps.findText(schedule, "Adult Ballet Beginner"));
    }

    private static String header(LocalDate day) {
        // Full weekday and month names, upper-cased in US English, with a two-digit day, so day 5
        // of a month reads as 05.
        return DateTimeFormatter.ofPattern("EEEE / MMMM dd", Locale.US).format(day).toUpperCase(Locale.US);
    }
}
