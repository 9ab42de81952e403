/*
 * A Robolectric test drives the account form through UserSteps and checks the outcome both on
 * screen and in the records kept by Studio. The first address is one Studio already knows, so it
 * takes the path to the login form. The second address opens the full form. A short password is
 * then refused before a longer one creates the user. Studio's users, clients and mails are read
 * back at the end.
 */
package com.weldaza.fma.views;

import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelor.domain.WorldRegionCountry;
import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.fragments.CreateAccountFragment;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating an account from menu Log In: an address in use goes to the login form, the countries show by name, a weak
 * password is refused, then the account is created with the chosen country on the REST stand-in, signed in, and its
 * mail sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class CreateAccountTest {

    @Test
    public void aNewUserCreatesHerAccount() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.startMainScreen();
        AuthenticationActivity auth = steps.openLogIn(main);
        steps.tap(auth.findViewById(R.id.create_account));
        steps.screen(auth, CreateAccountFragment.class);
        // Only the email field is offered at first; the password and personal fields stay hidden
        // until an unused address is accepted.
        assertFalse(auth.findViewById(R.id.password).isShown());
        steps.type(auth.findViewById(R.id.email), "olivia.hart@example.com");
        steps.tap(auth.findViewById(R.id.button_next));
        // button1 is the dialog's positive button, which accepts the offer to sign in with the
        // existing address.
        steps.tapDialogButton(UserSteps.awaitDialog(steps.app.getString(R.string.dialog_account_already_exists_username_message)), android.R.id.button1);
        steps.screen(auth, LoginFragment.class);
        assertEquals("olivia.hart@example.com", ((TextView) auth.findViewById(R.id.username)).getText().toString());

        // Going back from the login form returns to the screen with the create-account entry,
        // which is awaited because it may not be laid out yet.
        auth.onBackPressed();
        steps.tap(UserSteps.await(() -> auth.findViewById(R.id.create_account)));
        steps.type(auth.findViewById(R.id.email), "lily.ward@example.com");
        steps.tap(auth.findViewById(R.id.button_next));
        // The password field being shown marks that the second address was accepted and the full
        // form opened.
        UserSteps.await(() -> auth.findViewById(R.id.password).isShown());
        Spinner country = auth.findViewById(R.id.country);
        TextView shownCountry = UserSteps.await(() -> (TextView) country.getSelectedView());
        // The spinner's selected row must show the country's name, not some other rendering of the
        // WorldRegionCountry object.
        assertEquals(((WorldRegionCountry) country.getSelectedItem()).getName(), shownCountry.getText().toString());
        steps.type(auth.findViewById(R.id.first_name), "Lily");
        steps.type(auth.findViewById(R.id.last_name), "Ward");
        // Both password fields match, so the refusal that follows comes from the five-character
        // length alone.
        steps.type(auth.findViewById(R.id.password), "Plie1");
        steps.type(auth.findViewById(R.id.verify_password), "Plie1");
        steps.type(auth.findViewById(R.id.postal_code), "4101");
        steps.tap(auth.findViewById(R.id.button_next));
        assertEquals(steps.app.getString(R.string.password_must_have_length),
                String.valueOf(((TextInputLayout) auth.findViewById(R.id.container_password_confirmation)).getError()));
        // The refusal must leave no user behind in Studio.
        assertEquals(null, Studio.get().userByLogin("lily.ward@example.com"));

        steps.type(auth.findViewById(R.id.password), "Arabesque2024");
        steps.type(auth.findViewById(R.id.verify_password), "Arabesque2024");
        steps.tap(auth.findViewById(R.id.button_next));
        steps.tapDialogButton(UserSteps.awaitDialog(steps.app.getString(R.string.send_activation_sent, "lily.ward@example.com")), android.R.id.button1);
        // The form finishes itself once the activation mail is confirmed, and only then is its
        // result handed back to main.
        UserSteps.await(auth::isFinishing);
        steps.returnResult(auth, main);
        assertTrue(UserSteps.menuHas(main, steps.app.getString(R.string.main_navigation_log_out)));
        JsonObject lily = Studio.get().userByLogin("lily.ward@example.com");
        assertEquals("Ward", lily.get("last_name").getAsString());
        assertEquals("4101", lily.get("zip").getAsString());
        assertEquals(((WorldRegionCountry) country.getSelectedItem()).getName(), lily.get("country").getAsString());
        // Creating the account must also create a client record keyed by the new user's id.
        assertNotNull(Studio.get().clientOf(lily.get("id").getAsInt()));
        assertTrue(Studio.get().mails.stream().anyMatch(mail -> mail[0].equals("lily.ward@example.com")));
        // the new client's required fields are asked for next
        assertEquals(UpdateProfileActivity.class.getName(), steps.awaitStartedActivity().getComponent().getClassName());
    }
}
