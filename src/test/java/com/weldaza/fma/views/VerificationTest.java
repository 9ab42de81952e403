package com.weldaza.fma.views;

import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.fragments.ActivateAccountFragment;
import com.weldaza.stubs.StandIns;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The verification gate: a user who hasn't verified her e-mail address sees the activation screen instead of her
 * schedule, and resends the verification mail from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class VerificationTest {

    @Test
    public void anUnverifiedUserResendsTheVerificationMail() throws Exception {
        UserSteps steps = new UserSteps();
        // This runs after new UserSteps(), whose constructor calls StandIns.reset() with no
        // changes; resetting before it would have the first user's verified flag put back.
        StandIns.reset(data -> data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("verified", false));
        MainNavigationActivity main = steps.signIn(steps.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        steps.openMenu(main, steps.app.getString(R.string.main_navigation_my_classes));
        ActivateAccountFragment gate = steps.screen(main, ActivateAccountFragment.class);
        steps.tap(gate.getView().findViewById(R.id.resend_activation));
        // The notice is found by its full message, which is formatted with the user's name, so a
        // loading dialog shown first does not match.
        UserSteps.awaitDialog(steps.app.getString(R.string.resend_activation_sent, "oliviahart"));
        // The studio's mail log holds the one resend only; its second field is the mail's kind.
        assertEquals(1, Studio.get().mails.size());
        assertEquals("verification", Studio.get().mails.get(0)[1]);
    }
}
