/*
 * Checks the My Info screen end to end after signing in: the pricing option count, balance,
 * address and phone, and the profile edit form. The edit test first saves an empty mobile phone,
 * which is refused with the invalid-fields dialog naming that field. It then saves a new number
 * and checks it in both the clients record and the user record, and back on My Info. A client with
 * a negative balance sees it with a minus sign, along with the class not paid for.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.AccountField;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * My Info: pricing options, balance and profile details, and editing the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MyAccountFragmentTest {

    private UserSteps user;
    private MainNavigationActivity main;

    /** Signed in, the screen of menu My Info. */
    private View openMyInfo(String email, String password) throws Exception {
        user = new UserSteps();
        main = user.signIn(user.startMainScreen(), email, password);
        user.openMenu(main, main.getString(R.string.main_navigation_my_account));
        // Signs in fresh on every call, so each test starts from a new main screen with its own
        // UserSteps.
        return user.screen(main, MyAccountFragment.class).getView();
    }

    @Test
    public void userSeesPricingOptionsBalanceAndProfileAndSavesAnEdit() throws Exception {
        View info = openMyInfo("olivia.hart@example.com", "Pointe2024");
        UserSteps.await(() -> UserSteps.findText(info, "7 of 10 remaining"));
        assertNotNull(UserSteps.findText(info, "A$0.00"));
        assertNotNull(UserSteps.findText(info, "12 Grey Street"));
        assertNotNull(UserSteps.findText(info, "0412345678"));

        user.tap(info.findViewById(R.id.profile_edit));
        View form = user.screen(main, UpdateAccountFragment.class).getView();
        // field returns null until the form has built the phone row, so the lookup goes through
        // await instead of being done once.
        TextView phone = UserSteps.await(() -> field(form, AccountField.MobilePhone));
        user.type(phone, "");
        user.tap(form.findViewById(R.id.create_account));
        // button1 is the dialog's positive button; confirming the update sends the form on to
        // validation.
        user.tapDialogButton(UserSteps.awaitDialog(main.getString(R.string.profile_updatemyinfo_confirmation_message)), android.R.id.button1);
        // The invalid-fields message lists each rejected field's label followed by a newline, here
        // only the mobile phone label. button3, the neutral button, dismisses it.
        user.tapDialogButton(UserSteps.awaitDialog(main.getString(R.string.create_account_invalid_fields,
                main.getString(R.string.create_account_label_mobile_phone) + "\n")), android.R.id.button3);
        user.type(phone, "0499888777");
        user.tap(form.findViewById(R.id.create_account));
        user.tapDialogButton(UserSteps.awaitDialog(main.getString(R.string.profile_updatemyinfo_confirmation_message)), android.R.id.button1);
        String updated = main.getString(R.string.profile_updatemyinfo_success);
        UserSteps.await(() -> UserSteps.findText(UserSteps.awaitDialog().getWindow().getDecorView(), updated));
        // The new number is checked in both the client record and the user record, so the save
        // must update each of them.
        assertEquals("0499888777", Studio.get().clients.get("100001").get("MobilePhone").getAsString());
        assertEquals("0499888777", Studio.get().user(1).get("mobilePhone").getAsString());
        View again = user.screen(main, MyAccountFragment.class).getView();
        UserSteps.await(() -> UserSteps.findText(again, "0499888777"));
    }

    @Test
    public void aClientWhoOwesTheStudioSeesTheBalanceOwed() throws Exception {
        View info = openMyInfo("noah.chen@example.com", "Plie2024");
        UserSteps.await(() -> UserSteps.findText(info, "-A$28.00"));
        // and the class not paid for
        assertTrue(((TextView) info.findViewById(R.id.unpaid_classes)).getText().toString().startsWith("Contemporary Open "));
    }

    /**
     * Finds the input widget of a field by the tag each field view carries, comparing enum
     * constants by identity. Returns null when no field has that tag.
     */
    private static TextView field(View form, AccountField type) {
        ViewGroup fields = form.findViewById(R.id.field_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i).getTag() == type) {
                return (TextView) ((CreateAccountFieldView<?>) fields.getChildAt(i)).getWidget();
            }
        }
        return null;
    }
}
