/*
 * Checks My Attendance against the Studio test data: a past Contemporary Open visit of client
 * 100001 is rated and reviewed from its row. The review reminder for the same visit is also fired
 * and followed back into the app. Both paths end in the same review dialog, which review fills
 * with four stars and a text and checks against the newest stored rating. signIn must run first,
 * because it sets user, main and the visit the rating is checked against.
 */
package com.weldaza.fma.views.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.AlarmScheduler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZoneId;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Attendance: the visit history, rating and reviewing a past visit, and the review reminder that opens the
 * review of its visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MyClassesFragmentTest {

    private static final String CLASS = "Contemporary Open";

    private UserSteps user;
    private MainNavigationActivity main;
    private Studio.Visit visit;

    private void signIn() throws Exception {
        user = new UserSteps();
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        // Takes the first visit of client 100001 to that class; findFirst().get() throws if the
        // data holds none.
        visit = Studio.get().visits.stream().filter(v -> v.client.equals("100001") && v.name.equals(CLASS)).findFirst().get();
    }

    /** Rates the visit of the review dialog with four stars and a review and submits it; the stand-in has it. */
    private void review(Dialog dialog) {
        assertEquals(CLASS, UserSteps.message(dialog));
        UserSteps.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(4);
        user.type(UserSteps.find(dialog.getWindow().getDecorView(), EditText.class), "Great floor work.");
        user.tapDialogButton(dialog, android.R.id.button1);
        UserSteps.await(() -> !dialog.isShowing());
        // The newest rating is last in the list, so it is the one just submitted.
        JsonObject rating = Studio.get().ratings.get(Studio.get().ratings.size() - 1);
        assertEquals(visit.id, rating.get("visitId").getAsLong());
        assertEquals(4, rating.get("rating").getAsInt());
        assertEquals("Great floor work.", rating.get("reviewText").getAsString());
    }

    @Test
    public void userRatesAndReviewsAPastClass() throws Exception {
        signIn();
        user.openMenu(main, main.getString(R.string.main_navigation_my_attendance));
        View history = user.screen(main, MyClassesFragment.class).getView();
        View row = UserSteps.await(() -> UserSteps.findText(history, CLASS));
        // Climbs from the matched text to the row that is a direct child of the RecyclerView, so
        // the rate button found next belongs to that row. The text must lie inside the list.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        user.tap(row.findViewById(R.id.rate_review_button));
        review(UserSteps.awaitDialog());
        UserSteps.await(() -> UserSteps.findText(history, main.getString(R.string.edit_review_button)));
    }

    @Test
    public void reviewReminderOpensTheReviewOfThatClass() throws Exception {
        signIn();
        // the reminder that booking the class set, for five minutes after it ended
        AlarmScheduler.scheduleClassReview(main, visit.classId, Application.getInstance().getCredentialsManager().getMasterLocationId(),
                "Queensland Ballet", Date.from(visit.end.atZone(ZoneId.systemDefault()).toInstant()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = UserSteps.await(alarms::getNextScheduledAlarm);
        // Fires the alarm's PendingIntent. Idling then lets the app handle it and post the
        // notification.
        alarm.operation.send();
        UserSteps.idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        UserSteps.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Tapping the notification starts the splash screen, which then opens a new main screen;
        // each is followed in that order.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        user.follow(SplashActivity.class);
        MainNavigationActivity reopened = user.follow(MainNavigationActivity.class);
        user.screen(reopened, MyClassesFragment.class);
        // The reopened history shows the review dialog for the reminder's class, so the same
        // checks as on the manual path apply.
        review(UserSteps.awaitDialog(CLASS));
    }
}
