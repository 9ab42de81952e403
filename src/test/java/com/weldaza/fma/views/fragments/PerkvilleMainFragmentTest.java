/*
 * Drives the rewards screens from the Rewards menu: the balance, subscribing, the perks list,
 * redeeming a perk into a voucher and inviting a friend. setUp starts one main screen per test and
 * openRewards signs in on it, so every screen is reached on that same activity. A client already
 * in the rewards program lands on the balance, and one who is not lands on Subscribe. After each
 * action, the screen and the Studio test data are checked together.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.weldaza.fma.views.UserSteps.await;
import static com.weldaza.fma.views.UserSteps.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Perkville rewards from the menu Rewards: the balance, subscribing, ways to earn, redeeming into a voucher and
 * inviting a friend, against the back end stand-in's Perkville proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class PerkvilleMainFragmentTest {

    private UserSteps user;
    private MainNavigationActivity main;

    @Before
    public void setUp() throws Exception {
        user = new UserSteps();
        main = user.startMainScreen();
    }

    /** Signs in and opens menu Rewards. */
    private void openRewards(String email, String password) {
        user.signIn(main, email, password);
        user.openMenu(main, main.getString(R.string.main_navigation_rewards));
    }

    /** Rewards once its balance is shown. */
    private View balanceScreen() {
        View screen = user.screen(main, PerkvilleMainFragment.class).getView();
        // Waits until the balance area is shown, so the texts checked next are on screen.
        await(() -> screen.findViewById(R.id.perkville_main).isShown());
        return screen;
    }

    private static JsonObject perkvilleUser(String email) {
        return Studio.get().userByLogin(email);
    }

    @Test
    public void balanceShowsThePointsAndThePerkTheyReach() {
        openRewards("olivia.hart@example.com", "Pointe2024");
        View screen = balanceScreen();
        // The expected points are read from the test data's user record, so the check holds
        // whatever balance that record carries.
        assertNotNull(findText(screen, String.valueOf(perkvilleUser("olivia.hart@example.com").get("points").getAsInt())));
        assertNotNull(findText(screen, "Olivia Hart"));
        assertNotNull(findText(screen, main.getString(R.string.pkv_enough_to_redeem)));
        assertNotNull(findText(screen, main.getString(R.string.redeem)));
    }

    @Test
    public void subscribingShowsRewardsWithTheBalance() {
        openRewards("noah.chen@example.com", "Plie2024");
        // A client not yet subscribed is shown the Subscribe screen with their login instead of
        // the balance.
        View subscribe = user.screen(main, SubscribeFragment.class).getView();
        assertNotNull(findText(subscribe, "noah.chen@example.com"));
        user.tapText(subscribe, "Subscribe");
        Dialog dialog = UserSteps.awaitDialog(main.getString(R.string.pkv_subscription_success));
        user.tapDialogButton(dialog, android.R.id.button3);

        View screen = balanceScreen();
        assertNotNull(findText(screen, "Noah Chen"));
        // A new subscriber starts at zero points, both on screen and in the test data.
        assertNotNull(findText(screen, "0"));
        assertEquals(0, perkvilleUser("noah.chen@example.com").get("points").getAsInt());
    }

    @Test
    public void backFromSubscribeLeavesRewards() {
        openRewards("noah.chen@example.com", "Plie2024");
        user.screen(main, SubscribeFragment.class);
        // Back from Subscribe finishes the main activity instead of returning to an earlier
        // screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void waysToEarnListsThePerksButNotTheHiddenOnes() {
        openRewards("olivia.hart@example.com", "Pointe2024");
        user.tapText(balanceScreen(), main.getString(R.string.pkv_earning_perks));
        View perks = user.screen(main, PerksFragment.class).getView();
        await(() -> findText(perks, "Attend a class"));
        assertNotNull(findText(perks, "+100 pts"));
        assertNotNull(findText(perks, "Free casual class"));
        // A perk the data marks hidden must not be listed among the ways to earn.
        assertNull(findText(perks, "INTRO POINTS"));
    }

    @Test
    public void redeemingAPerkMakesAVoucher() {
        openRewards("olivia.hart@example.com", "Pointe2024");
        user.tapText(balanceScreen(), main.getString(R.string.redeem));
        View redeem = user.screen(main, RedeemPointsFragment.class).getView();
        user.tapRow(redeem, "Free casual class");
        user.tap(redeem.findViewById(R.id.pkv_redeem_points));
        // The confirmation dialog is matched by its appearing, not by its text; button1 confirms
        // the redemption.
        Dialog confirm = UserSteps.awaitDialog();
        user.tapDialogButton(confirm, android.R.id.button1);
        Dialog created = UserSteps.awaitDialog(main.getString(R.string.pkv_voucher_created));
        user.tapDialogButton(created, android.R.id.button3);

        View vouchers = user.screen(main, VouchersFragment.class).getView();
        assertEquals(1, Studio.get().vouchers.size());
        // The voucher code is taken from the single stored voucher, so the screen is checked for
        // exactly that code.
        await(() -> findText(vouchers, Studio.get().vouchers.get(0).get("voucher_code").getAsString()));
        assertNotNull(findText(vouchers, "Free casual class"));
        // Redeeming leaves 50 points in the user record.
        assertEquals(50, perkvilleUser("olivia.hart@example.com").get("points").getAsInt());
    }

    @Test
    public void invitingAFriendNeedsTheirAddress() {
        openRewards("olivia.hart@example.com", "Pointe2024");
        user.tapText(balanceScreen(), "Refer friends");
        View invite = user.screen(main, PerkvilleInviteFragment.class).getView();
        View send = invite.findViewById(R.id.send_email);
        // Send stays disabled while the address field is empty.
        assertFalse(send.isEnabled());

        user.type(invite.findViewById(R.id.invite_email), "sam.lee@example.com");
        user.tap(send);
        Dialog sent = UserSteps.awaitDialog(main.getString(R.string.pkv_invite_success));
        user.tapDialogButton(sent, android.R.id.button3);
        balanceScreen();
        assertEquals(1, Studio.get().invites.size());
        // Each invite is stored as an array whose second element is the invited address.
        assertEquals("sam.lee@example.com", Studio.get().invites.get(0)[1]);
    }
}
