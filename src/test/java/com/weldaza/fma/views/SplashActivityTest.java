/*
 * Starts the app from SplashActivity against back-end data that each test resets, optionally
 * editing it first, and checks where start-up leads. A disabled owner or an obsolete version stops
 * at a gate dialog, two gyms lead to the location picker, and a single gym goes straight to the
 * main screen and its tutorial. Activities are built with Robolectric from the intents the app
 * starts, and awaitStartedActivity and awaitDialog wait for those intents and dialogs. setUp marks
 * the notification questions as answered, and the last test clears one of those marks to meet the
 * notice.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.weldaza.stubs.AppStart;
import com.weldaza.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weldaza.fma.views.UserSteps.await;
import static com.weldaza.fma.views.UserSteps.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app against the stand-in back ends: the gate, the studio choice and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Robolectric's application for the current test, used for strings, preferences and the
     * started-activity queue.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Providers and back ends start before any test resets data or builds the splash screen.
        AppStart.startProviders(app);
        StandIns.start();
        // the user has answered the push notification questions before
        app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
                .putBoolean("SplashActivity.FIRST_TIME_NOTIFICATION_PERMISSION", true)
                .putBoolean("SplashActivity.DONT_SHOW_AGAIN_PREF", true)
                .commit();
    }

    @Test
    public void gateStopsADisabledStudioAndAnObsoleteVersion() {
        // reset takes an edit that it applies to the data. Here the owner is switched off so the
        // gate refuses.
        StandIns.reset(data -> data.getAsJsonObject("owner").addProperty("enabled", false));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        // The expected message is built from the same format string, filled with the app name.
        assertEquals(app.getString(R.string.dialog_api_user_disabled_message, app.getString(R.string.app_name)), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the gate closes the splash screen instead of moving on.
        assertTrue(splash.isFinishing());

        // Versions below 5.0.0 become obsolete, so the dialog can only show if the running version
        // is below that.
        StandIns.reset(data -> data.getAsJsonObject("owner").addProperty("obsolete_below", "5.0.0"));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog = awaitDialog();
        assertEquals(app.getString(R.string.dialog_app_version_obsolete_message), message(dialog));
        // With the negative button hidden, the user cannot go on with the obsolete version.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // no store on this device: the app closes instead of going on
        assertTrue(splash.isFinishing());
        // After confirming, nothing is started, neither a store page nor the main screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoStudiosShowThePickerAndTheChosenOneOpensWithItsTabs() {
        // A reset with no edit keeps the default data, with its two gyms, so the picker is
        // started.
        StandIns.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent picker = awaitStartedActivity();
        assertEquals(InitLocationActivity.class.getName(), picker.getComponent().getClassName());

        // The picker is built from the captured intent so it gets the extras the splash screen
        // passed.
        Activity location = Robolectric.buildActivity(InitLocationActivity.class, picker).setup().get();
        SmartSpinner studio = location.findViewById(R.id.studio);
        List<String> studios = new ArrayList<>();
        for (int i = 0; i < studio.getCount(); i++) {
            studios.add(studio.getItemName(i));
        }
        // Three entries: the hint first, then the two gyms.
        assertEquals(3, studios.size());
        assertTrue(studios.contains("Queensland Ballet Gold Coast"));
        studio.setSelection(studios.indexOf("Queensland Ballet Gold Coast"));
        // idle runs the queued looper work so the selection is handled before save is clicked.
        idle();
        location.findViewById(R.id.save_location).performClick();

        Intent main = awaitStartedActivity();
        assertEquals(MainNavigationActivity.class.getName(), main.getComponent().getClassName());
        // The saved gym id shows the choice reached the credentials manager before the main screen
        // opened.
        assertEquals("qb-gc", com.weldaza.fma.Application.getInstance().getCredentialsManager().getGymId());
        assertMenuShowsTabs(Robolectric.buildActivity(MainNavigationActivity.class, main).setup().get());
    }

    @Test
    public void oneStudioGoesStraightToItsMainScreenWithTheTutorialOnce() {
        // Removing the second gym leaves one, so start-up skips the picker.
        StandIns.reset(data -> data.getAsJsonArray("gyms").remove(1));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = awaitStartedActivity();
        assertEquals(MainNavigationActivity.class.getName(), main.getComponent().getClassName());
        assertMenuShowsTabs(Robolectric.buildActivity(MainNavigationActivity.class, main).setup().get());

        // The tutorial intent is queued after main's because main starts it during its first
        // setup.
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        Activity overlay = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // A single tap on the overlay closes it.
        overlay.findViewById(R.id.tutorial_view).performClick();
        assertTrue(overlay.isFinishing());

        // Setting up main a second time starts nothing, so the tutorial shows only once.
        Robolectric.buildActivity(MainNavigationActivity.class, main).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backOnTheNoNotificationsNoticeStillOpensTheStudio() {
        StandIns.reset(data -> data.getAsJsonArray("gyms").remove(1));
        // a phone without Play services, whose user has not ticked "do not show again"
        app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit().remove("SplashActivity.DONT_SHOW_AGAIN_PREF").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog notice = awaitDialog();
        assertEquals(app.getString(R.string.gcm_disabled_notifications), message(notice));
        // Pressing back rather than a button dismisses the notice, and start-up still goes on.
        // idle lets the follow-up work run before the check.
        notice.onBackPressed();
        idle();
        assertEquals(MainNavigationActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    /**
     * Flattens the drawer's groups and their children into one list of titles in display order, so
     * entries can be compared by position.
     */
    private void assertMenuShowsTabs(MainNavigationActivity activity) {
        ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.menu_drawer)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getGroupCount(); i++) {
            titles.add(((MenuDrawerItem) menu.getGroup(i)).getTitle());
            for (int j = 0; j < menu.getChildrenCount(i); j++) {
                titles.add(((MenuDrawerItem) menu.getChild(i, j)).getTitle());
            }
        }
        // the studio's tabs in their order under the schedule header, then its fixed entries
        int schedule = titles.indexOf(app.getString(R.string.main_navigation_section_schedule));
        // If the header were missing, indexOf would give -1 and the comparison would check titles
        // 0 to 3 instead.
        assertEquals(Arrays.asList("Classes", "Workshops", "Private Coaching", "Term timetable"), titles.subList(schedule + 1, schedule + 5));
        assertTrue(titles.contains(app.getString(R.string.main_navigation_buy_services)));
        // There is no log-out entry because nobody has signed in yet.
        assertFalse(titles.contains(app.getString(R.string.main_navigation_log_out)));
    }

    /**
     * Peeking waits without consuming the intent, and get then takes it off the queue, so the next
     * call sees the following intent.
     */
    private Intent awaitStartedActivity() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, so an earlier or non-alert dialog is
     * never returned.
     */
    private static AlertDialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * idle after the click lets the dialog's handler and any work it queues run before the test
     * asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        button.performClick();
        idle();
    }
}
