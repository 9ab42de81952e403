/*
 * Drives a quick check-in end to end under Robolectric. Seeded data books the signed-in client
 * into a class a quarter of an hour ahead, and an ENTER geofence transition is handed to
 * EngageGeoFenceService. The test then follows what happens: the alarm the service schedules, the
 * notification that alarm posts, the check-in action, and the class screen the notification opens.
 * UserSteps provides sign-in, waiting and screen lookups, while Studio exposes the stored visits
 * so the check-in can be read back.
 */
package com.weldaza.fma.geofence;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.fma.views.fragments.ScheduleClassDetailFragment;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick check-in: entering the studio's geofence sets the alarm before a booked class that starts soon; the
 * alarm's notification checks the client in, and tapping it opens the app on that class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class EngageGeoFenceServiceTest {

    @Test
    public void enteringTheStudioBeforeAClassNotifiesAndChecksIn() throws Exception {
        UserSteps user = new UserSteps();
        // Olivia's Barre Fitness starts in a quarter of an hour, today: the app asks for today's classes
        if (!LocalDateTime.now().plusMinutes(15).toLocalDate().equals(LocalDate.now())) {
            // When fifteen minutes from now falls on the next day, the test sleeps until one
            // second past midnight so the class and today's classes share a date; at 23:50, for
            // example, the class would otherwise start at 00:05 tomorrow.
            Thread.sleep(Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).toMillis() + 1000);
        }
        // Truncating to whole minutes matches the HH:mm start written into the schedule, so the
        // visit and alarm comparisons are exact: 10:07:42 plus 15 minutes gives 10:22.
        LocalDateTime start = LocalDateTime.now().plusMinutes(15).truncatedTo(ChronoUnit.MINUTES);
        StandIns.reset(data -> {
            // The schedule at index 3 is moved to today's weekday, with getValue giving 1 for
            // Monday through 7 for Sunday, and to the truncated start time.
            JsonObject barre = data.getAsJsonArray("schedules").get(3).getAsJsonObject();
            barre.addProperty("days", String.valueOf(start.getDayOfWeek().getValue()));
            barre.addProperty("start", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")));
            // A two-number visit entry is appended to the first client's visits while the data is
            // being seeded, before the app reads it.
            JsonArray visit = new JsonArray();
            visit.add(4);
            visit.add(0);
            data.getAsJsonArray("clients").get(0).getAsJsonObject().getAsJsonArray("visits").add(visit);
        });
        // Seeding runs before sign-in, so the session starts against the changed schedule and
        // visits.
        MainNavigationActivity main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");

        // Play services delivers the ENTER transition of the studio's geofence
        Parcel geofence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId("1-5730").setCircularRegion(-27.481, 153.005, 50)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build())
                .writeToParcel(geofence, 0);
        // The geofence is written to a Parcel and marshalled into bytes, the form in which the
        // transition intent's list extra carries each geofence, under the same keys Play services
        // uses.
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(geofence.marshall());
        Intent enter = new Intent(user.app, EngageGeoFenceService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        // create() followed by startCommand with flags 0 and start id 1 delivers the intent the
        // way the system would.
        Robolectric.buildService(EngageGeoFenceService.class, enter).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) user.app.getSystemService(Context.ALARM_SERVICE));
        // The alarm may not exist yet right after startCommand, so the test waits for one before
        // reading it.
        UserSteps.await(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due ten minutes before the class in the device's zone: a class at 10:22
        // gives an alarm at 10:12.
        assertEquals(start.minusMinutes(10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        // Firing the alarm and then idling the looper lets the receiver post its notification
        // before the count is checked.
        alarms.fireAlarm(alarm);
        UserSteps.idle();

        NotificationManager notifications = (NotificationManager) user.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Date startDate = Date.from(start.atZone(ZoneId.systemDefault()).toInstant());
        // The expected text is the class name plus the start time formatted with the same
        // DateFormats formatter the app uses, so the locale does not matter.
        assertEquals("Barre Fitness at " + DateFormats.getTimeFormat().format(startDate),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The first action must be the quick check-in, whose label comes from resources.
        assertEquals(user.app.getString(R.string.geofence_notification_quick_checkin), notification.actions[0].title.toString());

        // the check-in action signs the visit in and the notification goes
        notification.actions[0].actionIntent.send();
        // Sending the action's PendingIntent checks the client in, and waiting for zero
        // notifications shows that handling has finished.
        UserSteps.await(() -> shadowOf(notifications).size() == 0);
        Studio.Visit barre = null;
        // The loop keeps the last visit with both this class name and this exact start, so an
        // earlier visit of the same class at another time does not count.
        for (Studio.Visit v : Studio.get().visits) {
            barre = "Barre Fitness".equals(v.name) && v.start.equals(start) ? v : barre;
        }
        assertTrue(barre.signedIn);

        // tapping the notification opens the app on that class
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can carry a back stack; the last saved intent is the one launched on
        // top, and it must be the splash screen.
        Intent splash = opened[opened.length - 1];
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Setting up the splash screen with that intent lets it route on to the main screen, which
        // the test follows to the class detail fragment.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        MainNavigationActivity onVisit = user.follow(MainNavigationActivity.class);
        Fragment detail = user.screen(onVisit, ScheduleClassDetailFragment.class);
        // The detail view fills in later, so the test waits until the class name appears in it.
        UserSteps.await(() -> UserSteps.findText(detail.getView(), "Barre Fitness"));
    }
}
