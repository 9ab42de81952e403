package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.weldaza.fma.views.UserSteps.await;
import static com.weldaza.fma.views.UserSteps.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Menu Contact: the studio's address, hours and comments as the back end has them now, and its phone number dialled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class ContactFragmentTest {

    @Test
    public void contactShowsTheStudioAsTheBackEndHasItAndDialsItsPhone() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.startMainScreen();
        // the studio changes its note after the app started: Contact loads the studio again
        Studio.get().gym("qb-tdc").getAsJsonObject("contact").addProperty("comments", "Entry via the Montague Road doors.");
        // the phone's dialer
        ResolveInfo dialer = new ResolveInfo();
        // Without a resolved activity for ACTION_DIAL on this exact tel: URI, the app would have
        // no dialer to offer.
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "DialtactsActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:07 3013 6666")), dialer);

        user.openMenu(main, main.getString(R.string.main_navigation_contact));
        View screen = user.screen(main, ContactFragment.class).getView();
        // await polls findText until it returns a view, running the main looper meanwhile, and
        // fails after 30 seconds.
        await(() -> findText(screen, "Entry via the Montague Road doors."));
        assertNotNull(findText(screen, "406 Montague Road\nWest End QLD 4101"));
        assertNotNull(findText(screen, "8:00 am - 4:00 pm"));

        user.tapText(screen, main.getString(R.string.contact_title_phone, "07 3013 6666"));
        // The started intent wraps the dial intent in its EXTRA_INTENT extra, as a chooser intent
        // does, so the test unwraps it before checking action and data.
        Intent dial = user.awaitStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07 3013 6666", dial.getDataString());
    }
}
