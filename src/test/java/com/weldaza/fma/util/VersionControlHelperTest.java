/*
 * Checks that the deprecated-version prompt is due on the first call for an activity but not on an
 * immediate second call, so the first call records that it was shown.
 */
package com.weldaza.fma.util;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionControlHelperTest {

    @Test
    public void deprecatedVersionIsPromptedOnceAWeek() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(VersionControlHelper.shouldShowVersionPrompt(activity));
        assertFalse(VersionControlHelper.shouldShowVersionPrompt(activity));
    }
}
