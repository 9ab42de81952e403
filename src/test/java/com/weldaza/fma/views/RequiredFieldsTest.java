/*
 * Covers the liability waiver that follows sign-in, where the app opens UpdateProfileActivity. The
 * first test draws a stroke on the signature pad, accepts, returns to the profile, saves and
 * confirms, then checks that the client record's LiabilityRelease reads "true". The second test
 * skips the waiver, restarts from the splash screen and checks that the profile screen does not
 * open again while the flag stays "false".
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Required fields: a client who hasn't signed the liability waiver is asked for it after signing in, signs it and
 * saves the profile; skipping it is remembered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class RequiredFieldsTest {

    @Test
    public void aClientSignsTheWaiverAfterSigningIn() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.signIn(steps.startMainScreen(), "noah.chen@example.com", "Plie2024");
        UpdateProfileActivity profile = steps.follow(UpdateProfileActivity.class);
        steps.tap(UserSteps.await(() -> profile.findViewById(R.id.launch_signature)));

        LiabilitySignatureActivity signature = steps.follow(LiabilitySignatureActivity.class);
        // The strokes go to the first child inside the signature_pad container rather than to the
        // container itself.
        View pad = ((ViewGroup) signature.findViewById(R.id.signature_pad)).getChildAt(0);
        // A down at (20, 20), then a move to (160, 60) ten milliseconds later, leaves a line on
        // the pad before accept is tapped.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 60, 0));
        steps.tap(signature.findViewById(R.id.accept));
        UserSteps.await(signature::isFinishing);
        // Once the signature screen is finishing, returnTo brings the profile screen back. The
        // button text should then change to the signed label.
        steps.returnTo(signature, profile);
        UserSteps.await(() -> steps.app.getString(R.string.waiver_signed).equals(
                String.valueOf(((TextView) profile.findViewById(R.id.launch_signature)).getText())));

        steps.tap(profile.findViewById(R.id.create_account));
        // button1 is the dialog's positive button, which confirms the save.
        steps.tapDialogButton(UserSteps.awaitDialog(steps.app.getString(R.string.profile_updatemyinfo_confirmation_message)), android.R.id.button1);
        UserSteps.await(profile::isFinishing);
        // RESULT_OK is the profile's result, which returnResult then passes to main.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        steps.returnResult(profile, main);
        // The client record under "100002", the user signed in here, must now hold the released
        // flag.
        assertEquals("true", Studio.get().clients.get("100002").get("LiabilityRelease").getAsString());
    }

    @Test
    public void aSkippedWaiverIsNotAskedForAgainAtTheNextStart() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.signIn(steps.startMainScreen(), "noah.chen@example.com", "Plie2024");
        UpdateProfileActivity profile = steps.follow(UpdateProfileActivity.class);
        steps.tap(UserSteps.await(() -> profile.findViewById(R.id.skip)));
        steps.returnResult(profile, main);

        // Building the splash screen from the app's own launch intent repeats a cold start,
        // keeping the back-end record and preferences from the skip.
        Robolectric.buildActivity(SplashActivity.class, steps.app.getPackageManager().getLaunchIntentForPackage(steps.app.getPackageName())).setup();
        MainNavigationActivity again = steps.follow(MainNavigationActivity.class);
        UserSteps.await(() -> UserSteps.findText(again.findViewById(R.id.fragment_content), "Adult Ballet Beginner"));
        // Drains every started activity queued since the restart, failing if any of them is the
        // profile screen.
        for (Intent next; (next = shadowOf(steps.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(UpdateProfileActivity.class.getName(), next.getComponent().getClassName());
        }
        // The flag is still "false", so what stops the prompt is the remembered skip and not a
        // signature.
        assertEquals("false", Studio.get().clients.get("100002").get("LiabilityRelease").getAsString());
    }
}
