package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job 11b, a recurring booking: from a class's detail, "Book recurring classes" for three weeks books the three
 * classes at the studio (AddClientsToClasses); when one of them is already booked the studio books none, and the
 * summary shows none as booked and offers no "Add to calendar".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class ScheduleClassSignupFragmentTest {
    /**
     * The studio client ID that the signed-in account books under; the visit checks look it up by
     * this ID.
     */
    private static final String OLIVIA = "100001";

    private UserSteps user;
    /**
     * Filled by bookThreeWeeks in the order classes.values() yields them; get(2) must be the last
     * of the three, because its day becomes the end date.
     */
    private List<Studio.ClassInstance> mondays;

    @Test
    public void bookingThreeWeeksBooksTheThreeClasses() throws Exception {
        // false means no date is taken beforehand, so the studio can book all three.
        Dialog summary = bookThreeWeeks(false);
        assertNotNull(UserSteps.findText(summary.getWindow().getDecorView(), user.app.getString(R.string.class_add_to_calendar)));
        // 3 rows, one per weekly instance from the first up to mondays.get(2) inclusive.
        assertEquals(3, bookedIcons(summary, R.color.successAction));
        for (Studio.ClassInstance monday : mondays) {
            // Each booking must exist at the studio, not only in the summary.
            assertNotNull(Studio.get().visitOf(OLIVIA, monday.id));
        }
    }

    @Test
    public void whenOneDateIsTakenNoneIsBookedNorShownAsBooked() throws Exception {
        // true means the middle instance is booked beforehand, so the studio refuses the whole
        // request.
        Dialog summary = bookThreeWeeks(true);
        View shown = summary.getWindow().getDecorView();
        assertNull(UserSteps.findText(shown, user.app.getString(R.string.class_add_to_calendar)));
        assertNotNull(UserSteps.findText(shown, user.app.getString(R.string.class_error_client_already_booked)));
        // Every row shows the cancel colour, not only the taken one, because the studio booked
        // none of them.
        assertEquals(3, bookedIcons(summary, R.color.cancelAction));
        // The first and last dates were free and still stay unbooked: the booking is all or
        // nothing.
        assertNull(Studio.get().visitOf(OLIVIA, mondays.get(0).id));
        assertNull(Studio.get().visitOf(OLIVIA, mondays.get(2).id));
    }

    /** Opens the next Adult Ballet Beginner (Mondays) and books it recurring up to two weeks later: the summary. */
    private Dialog bookThreeWeeks(boolean secondTaken) throws Exception {
        user = new UserSteps();
        mondays = new ArrayList<>();
        for (Studio.ClassInstance c : Studio.get().classes.values()) {
            // Up to three future instances of schedule 1; with fewer than three, mondays.get(1) or
            // get(2) throws IndexOutOfBoundsException.
            if (c.schedule.get("id").getAsInt() == 1 && c.start.isAfter(LocalDateTime.now()) && mondays.size() < 3) {
                mondays.add(c);
            }
        }
        // Olivia's own bookings of these classes (the data books her into next week's) are the test's to choose
        Studio.get().visits.removeIf(v -> v.client.equals(OLIVIA) && v.classId != null && mondays.contains(Studio.get().classes.get(v.classId)));
        if (secondTaken) {
            // Booked straight at the studio, so the app only learns the date is taken when it
            // books.
            Studio.get().bookClass(OLIVIA, mondays.get(1));
        }
        MainNavigationActivity main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, "Classes");
        user.tapRow(user.screen(main, ScheduleClassesFragment2.class).getView(), "Adult Ballet Beginner");
        View detail = user.screen(main, ScheduleClassDetailFragment.class).getView();
        user.tapText(detail, user.app.getString(R.string.class_signup_book_recurring_classes));
        ScheduleClassSignupFragment signupScreen = user.screen(main, ScheduleClassSignupFragment.class);
        // the class's schedule loads behind the loading dialog, and the count of classes needs it
        UserSteps.await(() -> signupScreen.isResumed() && !signupScreen.getDialogHelper().isProgressDialogShowing());
        View signup = signupScreen.getView();
        user.tapRow(signup, "End date");
        Dialog calendar = UserSteps.awaitDialog();
        // Ending on the third instance's day gives three weekly classes, so the count must read 3.
        user.pickDay(calendar, mondays.get(2).start.toLocalDate());
        user.tapDialogButton(calendar, android.R.id.button1);
        // Booking before the count reads 3 could book a different set of dates.
        UserSteps.await(() -> UserSteps.findText(signup, "3"));
        user.tap(signup.findViewById(R.id.class_reservation_recurring));
        // The booking_summary title identifies the summary; awaitDialog is called again to return
        // that same dialog.
        UserSteps.await(() -> UserSteps.findText(UserSteps.awaitDialog().getWindow().getDecorView(), user.app.getString(R.string.booking_summary)));
        return UserSteps.awaitDialog();
    }

    /** The summary's rows whose icon shows in that colour. */
    private int bookedIcons(Dialog summary, int color) {
        List<View> icons = UserSteps.findAll(summary.getWindow().getDecorView(),
                view -> view.getId() == R.id.iconAwesome && view.isShown());
        int count = 0;
        for (View icon : icons) {
            // getColor resolves the resource to the ARGB value getCurrentTextColor returns; the
            // resource ID itself would never match.
            if (((TextView) icon).getCurrentTextColor() == ContextCompat.getColor(user.app, color)) {
                count++;
            }
        }
        return count;
    }
}
