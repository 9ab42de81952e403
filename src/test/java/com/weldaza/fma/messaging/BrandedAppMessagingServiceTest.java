package com.weldaza.fma.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.weldaza.stubs.PlayServices;
import com.weldaza.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: a message from Firebase shows a notification that opens the studio's message list, whose next
 * page loads as the user scrolls to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN, shadows = {PlayServices.Present.class, PlayServices.InstanceId.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.iid"})
public class BrandedAppMessagingServiceTest {

    @Test
    public void aPushMessageOpensTheMessageListPageByPage() throws Exception {
        UserSteps user = new UserSteps();
        // the studio has sent more messages than a page holds: 14 with the two of the data
        StandIns.reset(data -> {
            // Twelve more messages make 14 with the two already there, more than a page of 10.
            // Ages run from 11 to 22 days.
            for (int i = 1; i <= 12; i++) {
                JsonObject message = new JsonObject();
                message.addProperty("gym", "qb-tdc");
                message.addProperty("text", "Message " + i);
                message.addProperty("days_ago", 10 + i);
                data.getAsJsonArray("messages").add(message);
            }
        });
        user.startMainScreen();

        // Firebase hands the message, as the extras of its intent, to the app's messaging service
        Bundle push = new Bundle();
        push.putString("from", "000000000000");
        push.putString("google.message_id", "0:1");
        push.putString("message", "Nutcracker workshop bookings are open.");
        // The service's onMessageReceived is called directly. The shown text comes from the
        // bundle's "message" entry, and "from" and "google.message_id" are keys RemoteMessage
        // reads.
        Robolectric.buildService(BrandedAppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) user.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nutcracker workshop bookings are open.", notification.extras.getString(Notification.EXTRA_TEXT));

        // tapping it opens the message list, from the stand-in's first page; the notification goes
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        Robolectric.buildActivity(SplashActivity.class, opened[opened.length - 1]).setup();
        MainNavigationActivity main = user.follow(MainNavigationActivity.class);
        NotificationsFragment list = user.screen(main, NotificationsFragment.class);
        ListView messages = list.getListView();
        // The list has no adapter until its first page arrives, so text can't be looked for before
        // then.
        UserSteps.await(() -> list.getListAdapter() != null);
        UserSteps.await(() -> UserSteps.findText(messages, "Nutcracker workshop bookings are open."));
        // Opening the list clears the notification.
        assertEquals(0, shadowOf(notifications).size());

        // scrolling near the end (or a screen showing most of the first 10) loads the next page
        messages.setSelection(list.getListAdapter().getCount() - 1);
        // Selecting the last row loads the second page: 10 plus 4 makes 14.
        UserSteps.await(() -> list.getListAdapter().getCount() == 14);
        // Row 13 is the last of 14, counted from 0, where the oldest message is expected.
        messages.setSelection(13);
        UserSteps.await(() -> UserSteps.findText(messages, "Message 12"));
    }
}
