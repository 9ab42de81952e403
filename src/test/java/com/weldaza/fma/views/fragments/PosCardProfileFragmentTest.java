/*
 * Walks client 100001 through stored cards from My Info. The existing card ending 4242 is listed.
 * A refused card number keeps the add screen open with an error dialog, a corrected number is
 * saved and appears, and the old card is deleted. Each step is checked on the list and in the
 * Studio test data's cards and client records.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;

import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.AddPaymentCardActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The stored cards of My Info: adding one (a bad number refused) and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class PosCardProfileFragmentTest {

    @Test
    public void userAddsABadCardAndAGoodOneAndDeletesOne() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, main.getString(R.string.main_navigation_my_account));
        user.tapText(main.findViewById(R.id.fragment_content), "Member card");
        View cards = user.screen(main, PosCardProfileFragment.class).getView();
        UserSteps.await(() -> UserSteps.findText(cards, "4242"));

        user.tapRow(cards, main.getString(R.string.add_card_info_title));
        AddPaymentCardActivity add = user.follow(AddPaymentCardActivity.class);
        user.type(add.findViewById(R.id.add_card_number), "4111 1111 1111 1112");
        user.type(add.findViewById(R.id.add_card_holder), "Olivia Hart");
        user.type(add.findViewById(R.id.add_card_month), "09");
        user.type(add.findViewById(R.id.add_card_year), "2031");
        user.type(add.findViewById(R.id.add_card_cvv), "123");
        user.type(add.findViewById(R.id.add_card_postal_code), "4101");
        user.tap(add.findViewById(R.id.add_card_save));
        // Only the card number differs from the accepted attempt, so the refusal comes from that
        // number; button3 dismisses the error.
        user.tapDialogButton(UserSteps.awaitDialog("The card number is not valid."), android.R.id.button3);
        assertFalse(add.isFinishing());
        user.type(add.findViewById(R.id.add_card_number), "4111 1111 1111 1111");
        user.tap(add.findViewById(R.id.add_card_save));
        UserSteps.await(add::isFinishing);
        // Hands the add screen's result back to the main screen, after which the list is expected
        // to show the new card.
        user.returnResult(add, main);
        UserSteps.await(() -> UserSteps.findText(cards, "1111"));
        assertEquals("1111", Studio.get().cards.get("100001").get(0).get("cardLastFour").getAsString());

        user.tapRow(cards, "4242");
        // button_positive confirms the delete dialog that tapping the card row opens.
        user.tap(UserSteps.awaitDialog().findViewById(R.id.button_positive));
        UserSteps.await(() -> UserSteps.findText(cards, "4242") == null);
        JsonObject client = Studio.get().clients.get("100001");
        // Deleting removes the card from the client record itself, not only from the list.
        assertNull(client.get("ClientCreditCard"));
    }
}
