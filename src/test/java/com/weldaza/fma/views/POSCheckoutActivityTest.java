/*
 * Drives the point-of-sale checkout through the app's screens and checks the back-end record in
 * Studio. In each test, openCheckout signs in and walks menu Buy, a category and an item to the
 * screen that item opens. The test then pays, or tries to. Totals are read from the screen text
 * after each change, and the cart, its payments and the gift card balance are then checked in the
 * record under cart id "100001". The payWithStoredCardAndBuy and enterInDialog helpers hold the
 * shared steps and rely on user and main, which openCheckout sets, so it must run first.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying from menu Buy through the checkout to the confirmation: a pass, a contract.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class POSCheckoutActivityTest {

    /**
     * Both fields are set by openCheckout and read by the helpers, so calling a helper before
     * openCheckout finds them null.
     */
    private UserSteps user;
    private MainNavigationActivity main;

    /** Signed in as Olivia, from menu Buy, the screen that the item of the category opens. */
    private <T extends Activity> T openCheckout(String category, String item, Class<T> screen) throws Exception {
        user = new UserSteps();
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, main.getString(R.string.main_navigation_buy_services));
        user.tapRow(main.findViewById(R.id.fragment_content), category);
        POSServicesActivity services = user.follow(POSServicesActivity.class);
        user.tapRow(services.findViewById(R.id.fragment_content), item);
        return user.follow(screen);
    }

    @Test
    public void buyingAPassWithAPromotionCodeAGiftCardAndAStoredCard() throws Exception {
        POSCheckoutActivity checkout = openCheckout("Adult Classes", "10 Class Pass", POSCheckoutActivity.class);
        View screen = checkout.findViewById(android.R.id.content);

        // $240 less 10%, less the gift card's $50, and the rest by the stored card
        UserSteps.await(() -> UserSteps.findText(screen, "$240.00") != null);
        enterInDialog(checkout.findViewById(R.id.text_add_promo_code), "SPRING10");
        // Each new total is awaited before the next entry, so the gift card dialog opens only
        // after the promotion code has been applied to the screen.
        UserSteps.await(() -> UserSteps.findText(screen, "$216.00") != null);
        enterInDialog(checkout.findViewById(R.id.text_add_gc), "6035710000001234");
        UserSteps.await(() -> UserSteps.findText(screen, "$166.00") != null);
        payWithStoredCardAndBuy(checkout);
        JsonObject cart = Studio.get().carts.get("100001");
        assertEquals("Finalized", cart.get("state").getAsString());
        // Each payment is matched by its method type. The gift card's consumption must be 50.00
        // and any other payment 166.00, which together make the discounted 216.00.
        for (JsonElement payment : cart.getAsJsonArray("payments")) {
            JsonObject method = payment.getAsJsonObject().getAsJsonObject("paymentMethod");
            assertEquals(method.get("type").getAsString().equals("GiftCard") ? "50.00" : "166.00",
                    payment.getAsJsonObject().getAsJsonObject("consumption").get("amount").getAsString());
        }
        // The balance falls to 0.00 once the finalized cart consumed the card, which shows the
        // card was charged and not only attached.
        assertEquals("0.00", Studio.get().data.getAsJsonArray("gift_cards").get(0).getAsJsonObject().get("balance").getAsString());

        // the new pass, next to the one bought before
        user.openMenu(main, main.getString(R.string.main_navigation_my_account));
        // The new pass shows unused in the account. The purchase history then shows the whole
        // discounted price, 216.00, which is the sum of both payments rather than the card's
        // 166.00.
        UserSteps.await(() -> UserSteps.findText(main.findViewById(R.id.fragment_content), "10 of 10 remaining"));
        user.openMenu(main, main.getString(R.string.main_navigation_my_purchases));
        UserSteps.await(() -> UserSteps.findText(main.findViewById(R.id.fragment_content), "Paid A$216.00"));
    }

    @Test
    public void buyingAContractWithItsDetailsAndSignature() throws Exception {
        ContractDetailsActivity details = openCheckout(RuntimeEnvironment.getApplication().getString(R.string.pos_autopay_category),
                "Monthly Ballet Membership", ContractDetailsActivity.class);
        // The summary must state the contract's twelve-month term before anything is bought.
        assertNotNull(UserSteps.findText(details.findViewById(R.id.contract_details_summary), "12 months"));
        // not without a signature
        user.tap(details.findViewById(R.id.contract_details_buy));
        // Without a signature, the buy tap starts nothing. Peeking leaves the queue untouched, so
        // the screen started after drawing is still found.
        assertNull(shadowOf(user.app).peekNextStartedActivity());
        user.draw(details.findViewById(R.id.contract_details_signature_pad));
        user.tap(details.findViewById(R.id.contract_details_buy));

        POSCheckoutActivity checkout = user.follow(POSCheckoutActivity.class);
        // The checkout must show the contract summary before payment starts.
        UserSteps.await(() -> checkout.findViewById(R.id.view_contract_details_summary).isShown());
        payWithStoredCardAndBuy(checkout);
        JsonObject cart = Studio.get().carts.get("100001");
        JsonObject contract = cart.getAsJsonArray("packages").get(0).getAsJsonObject();
        assertEquals("Finalized", cart.get("state").getAsString());
        // The finalized contract carries the signed flag and the stored card's id as its payment
        // method.
        assertTrue(contract.get("signed").getAsBoolean());
        assertEquals("card-100001", contract.getAsJsonObject("contractPaymentMethod").get("id").getAsString());
    }

    @Test
    public void paymentsThatDoNotCoverTheTotalAskForACardInsteadOfBuying() throws Exception {
        POSCheckoutActivity checkout = openCheckout("Adult Classes", "10 Class Pass", POSCheckoutActivity.class);
        View screen = checkout.findViewById(android.R.id.content);
        UserSteps.await(() -> UserSteps.findText(screen, "$240.00") != null);
        enterInDialog(checkout.findViewById(R.id.text_add_gc), "6035710000001234");
        // Without a promotion code, 240.00 less the gift card's 50.00 leaves 190.00, which no
        // payment yet covers.
        UserSteps.await(() -> UserSteps.findText(screen, "$190.00") != null);

        // Because part of the total is unpaid, checkout shows the payment-method dialog instead of
        // finalizing, so the cart stays Active.
        user.tap(checkout.findViewById(R.id.button_checkout));
        View asked = UserSteps.awaitDialog().getWindow().getDecorView();
        assertNotNull(UserSteps.findText(asked, main.getString(R.string.please_add_payment_method)));
        JsonObject cart = Studio.get().carts.get("100001");
        assertEquals("Active", cart.get("state").getAsString());
        // the gift card's part is on the cart, not charged
        assertEquals("50", Studio.get().data.getAsJsonArray("gift_cards").get(0).getAsJsonObject().get("balance").getAsString());
    }

    /** Chooses the stored card to pay what is due, buys, and sees the thanks back on the main screen. */
    private void payWithStoredCardAndBuy(POSCheckoutActivity checkout) {
        // The card row is found through the app's own card format string filled with "4242", so a
        // change to that string changes the text the test looks for.
        user.tap(checkout.findViewById(R.id.text_new_payment_method));
        POSSelectPaymentsActivity select = user.follow(POSSelectPaymentsActivity.class);
        user.tapRow(select.findViewById(R.id.select_payments_list), select.getString(R.string.pos_card_format, "4242"));
        user.tap(select.findViewById(R.id.select_payments_done));
        // The selection screen's result must be handed back to the checkout explicitly. The
        // payment method layout shows only after the checkout has received it.
        user.returnResult(select, checkout);
        UserSteps.await(() -> checkout.findViewById(R.id.layout_payment_method).isShown());
        user.tap(checkout.findViewById(R.id.button_checkout));
        // Buying starts the main screen, and bringBack brings main forward with that intent so the
        // success dialog can be read there.
        user.bringBack(main, user.awaitStartedActivity());
        assertNotNull(UserSteps.findText(UserSteps.awaitDialog().getWindow().getDecorView(), main.getString(R.string.checkout_success_message)));
    }

    /**
     * Opens the entry dialog from the given view, types into the first EditText in its content and
     * confirms with the positive button. Both the promotion code and the gift card number are
     * entered this way.
     */
    private void enterInDialog(View opener, String text) {
        user.tap(opener);
        Dialog dialog = UserSteps.awaitDialog();
        user.type(findEditText(dialog.findViewById(R.id.content)), text);
        user.tap(dialog.findViewById(R.id.button_positive));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or the root itself if it
     * is one. Returns null when there is none, including for a null root.
     */
    private static EditText findEditText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop instead of failing the cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
