/*
 * Toggles the push row in settings twice and checks the back-end device list. The first tap starts
 * the registration service, which the test builds and runs itself until the token appears in the
 * record. The second tap empties the list again. The configured shadows supply Play services and
 * an instance id, and the listed packages are instrumented so those shadows apply.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.messaging.BrandedAppFcmRegistrationService;
import com.weldaza.stubs.PlayServices;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings' push switch: on, the phone registers for the studio's push messages at the back end; off, it unregisters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN, shadows = {PlayServices.Present.class, PlayServices.InstanceId.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.iid"})
public class SettingsFragmentTest {

    @Test
    public void pushSwitchRegistersAndUnregistersThePhone() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.startMainScreen();
        user.openMenu(main, user.app.getString(R.string.main_navigation_settings));
        View settings = user.screen(main, SettingsFragment.class).getView();

        user.tapRow(settings, "Push notifications");
        // Android runs the registration service the app starts
        Intent registration = shadowOf(user.app).getNextStartedService();
        assertEquals(BrandedAppFcmRegistrationService.class.getName(), registration.getComponent().getClassName());
        // startCommand(0, 1) delivers the captured intent with start id 1, as for a service's
        // first start.
        Robolectric.buildService(BrandedAppFcmRegistrationService.class, registration).create().startCommand(0, 1);
        UserSteps.await(() -> Studio.get().devices.containsKey(PlayServices.TOKEN));
        // The token's entry must equal the expected pair of strings exactly.
        assertArrayEquals(new String[]{"qb-tdc", ""}, Studio.get().devices.get(PlayServices.TOKEN));
        assertTrue(pushSwitch(settings).isChecked());

        user.tapRow(settings, "Push notifications");
        // The test runs no service for unregistering, so waiting on the record is enough.
        UserSteps.await(() -> Studio.get().devices.isEmpty());
        assertFalse(pushSwitch(settings).isChecked());
    }

    // The label itself is not clickable, so the loop climbs to the first clickable ancestor, the
    // row that holds both label and switch. It then returns the CheckBox inside that row.
    private static CheckBox pushSwitch(View settings) {
        View row = UserSteps.findText(settings, "Push notifications");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return UserSteps.find(row, CheckBox.class);
    }
}
