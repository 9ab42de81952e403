/*
 * Signs in through AuthenticationActivity and checks both the screens and the back-end state. A
 * wrong password shows the invalid-login error on the password field. The right password then
 * finishes the screen, gives main a log-out entry, sets the session client and leaves a token
 * bound to a user. Cancelling instead keeps the log-in entry, and the schedule loads with no
 * user-bound token.
 */
package com.weldaza.fma.views;

import android.support.design.widget.TextInputLayout;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.fragments.ScheduleClassesFragment2;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Signing in from the main screen's menu, and going on as a guest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class SignInTest {

    @Test
    public void wrongPasswordIsRefusedThenTheUserSignsIn() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.startMainScreen();
        AuthenticationActivity auth = steps.openLogIn(main);
        steps.tap(auth.findViewById(R.id.login));
        steps.type(auth.findViewById(R.id.username), "olivia.hart@example.com");
        steps.type(auth.findViewById(R.id.password), "Pointe2023");
        steps.tap(auth.findViewById(R.id.login));
        TextInputLayout password = auth.findViewById(R.id.passwordInputLayout);
        // The error appears only after the refused attempt is answered, so it is awaited before
        // being compared.
        UserSteps.await(() -> password.getError() != null);
        assertEquals(steps.app.getString(R.string.dialog_invalid_login_message), String.valueOf(password.getError()));

        steps.type(auth.findViewById(R.id.password), "Pointe2024");
        steps.tap(auth.findViewById(R.id.login));
        // Once auth is finishing, returnResult hands its result to main before the menu and
        // session are checked.
        UserSteps.await(auth::isFinishing);
        steps.returnResult(auth, main);
        assertTrue(UserSteps.menuHas(main, steps.app.getString(R.string.main_navigation_log_out)));
        assertEquals("100001", GymSessionManager.getInstance(main).getClient().getId());
        // Integer.valueOf(1).equals is used so that tokens with a null user compare false instead
        // of failing. A match shows a token was bound to user 1.
        assertTrue(Studio.get().tokens.values().stream().anyMatch(t -> Integer.valueOf(1).equals(t.user)));
    }

    @Test
    public void aGuestWhoCancelsSigningInBrowsesTheSchedule() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.startMainScreen();
        AuthenticationActivity auth = steps.openLogIn(main);
        steps.tap(auth.findViewById(R.id.cancel));
        assertTrue(auth.isFinishing());
        steps.returnResult(auth, main);
        assertTrue(UserSteps.menuHas(main, steps.app.getString(R.string.main_navigation_log_in)));
        steps.openMenu(main, "Classes");
        ScheduleClassesFragment2 schedule = steps.screen(main, ScheduleClassesFragment2.class);
        UserSteps.await(() -> UserSteps.findText(schedule.getView(), "Adult Ballet Beginner"));
        // No token in the record has a user, so the guest browsed the schedule without being bound
        // to anyone.
        assertFalse(Studio.get().tokens.values().stream().anyMatch(t -> t.user != null));
    }
}
