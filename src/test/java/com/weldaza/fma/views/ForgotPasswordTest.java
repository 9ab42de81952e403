package com.weldaza.fma.views;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password from the login form: a user's reset goes through the REST API, a studio client's that the REST
 * side doesn't know falls back to the SOAP API's SendUserNewPassword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class ForgotPasswordTest {

    @Test
    public void aUserAndAStudioClientResetTheirPasswords() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.startMainScreen();
        AuthenticationActivity auth = steps.openLogIn(main);
        steps.tap(auth.findViewById(R.id.login));
        // Both addresses go through the same form. Each must end up in passwordResets, whichever
        // API serves it.
        for (String email : new String[]{"noah.chen@example.com", "ava.nguyen@example.com"}) {
            // The form shows again only after the last dialog is closed.
            steps.tap(UserSteps.await(() -> auth.findViewById(R.id.forgot_password)));
            steps.type(UserSteps.await(() -> auth.findViewById(R.id.user_email)), email);
            steps.tap(auth.findViewById(R.id.next));
            steps.tapDialogButton(UserSteps.awaitDialog(steps.app.getString(R.string.forgot_password_success)), android.R.id.button3);
            assertTrue(Studio.get().passwordResets.contains(email));
        }
        // Exactly two, so neither reset was recorded twice.
        assertEquals(2, Studio.get().passwordResets.size());
    }
}
