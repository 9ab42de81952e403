/*
 * Opens My Purchases after signing in and checks what it lists. For one client it shows a pass
 * with its paid amount and a private lesson; for another it shows the empty-list message.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;

/**
 * My Purchases: the client's sales of the last year, or a message that there are none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MyPurchasesFragmentTest {

    /** Signed in, the screen of menu My Purchases. */
    private View openMyPurchases(String email, String password) throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.signIn(user.startMainScreen(), email, password);
        user.openMenu(main, main.getString(R.string.main_navigation_my_purchases));
        // Each call starts a new UserSteps and main screen, so the two tests share no screen
        // state.
        return user.screen(main, MyPurchasesFragment.class).getView();
    }

    @Test
    public void userSeesTheirPurchases() throws Exception {
        View purchases = openMyPurchases("olivia.hart@example.com", "Pointe2024");
        UserSteps.await(() -> UserSteps.findText(purchases, "10 Class Pass"));
        assertNotNull(UserSteps.findText(purchases, "Paid A$240.00"));
        assertNotNull(UserSteps.findText(purchases, "Private Lesson 60 min"));
    }

    @Test
    public void aClientWithoutPurchasesIsToldSo() throws Exception {
        View purchases = openMyPurchases("noah.chen@example.com", "Plie2024");
        // The expected text comes from the app's own string resource, so the check follows that
        // resource rather than a copy of its wording.
        UserSteps.await(() -> UserSteps.findText(purchases, purchases.getContext().getString(R.string.profile_mypurchases_empty_list)));
    }
}
