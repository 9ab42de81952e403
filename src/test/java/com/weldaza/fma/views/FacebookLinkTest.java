/*
 * Links a Facebook login to the signed-in account from My Info without the Facebook app or
 * network. The test checks the FacebookActivity the app starts and builds the SDK's own token
 * result by reflection on LoginClient$Result.createTokenResult. It then delivers that result to
 * the main activity as the login screen's result. The stored user then holds the token, and a
 * second attempt to link gets the app's error message.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.fragments.MyAccountFragment;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking a Facebook profile from My Info: the Facebook login screen opens, and the token it leaves is linked to the
 * user; a profile linked already gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class FacebookLinkTest {

    @Test
    public void theUserLinksHerFacebookProfileOnce() throws Exception {
        UserSteps steps = new UserSteps();
        MainNavigationActivity main = steps.signIn(steps.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        steps.openMenu(main, steps.app.getString(R.string.main_navigation_my_account));
        MyAccountFragment myInfo = steps.screen(main, MyAccountFragment.class);
        steps.tap(UserSteps.await(() -> myInfo.getView().findViewById(R.id.fb_button)));
        // button1 confirms the dialog shown before the Facebook login starts.
        steps.tapDialogButton(UserSteps.awaitDialog(), android.R.id.button1);

        // Facebook's login screen opens; the test stands in for it and leaves its result as the SDK's login does
        Intent login = steps.awaitStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // resolveActivity only succeeds if the activity is declared in the manifest, so a device
        // could actually open it.
        assertNotNull(steps.app.getPackageManager().resolveActivity(login, 0));
        // The request the SDK packed into the intent is reused, because the result has to be built
        // from it.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-olivia", "0", "1001", Collections.singleton("email"), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        // createTokenResult is looked up by the request's runtime class, made accessible, and
        // invoked as a static method with a null receiver.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The result is sent under the key the SDK's login reads back, as RESULT_OK to the
        // activity that started the login.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        UserSteps.await(() -> UserSteps.message(UserSteps.awaitDialog()).equals(steps.app.getString(R.string.profile_link_facebook_success)));
        // User 1 is the signed-in account here, and its facebook field now holds the token string.
        assertEquals("fb-olivia", Studio.get().user(1).get("facebook").getAsString());

        // linking the same profile again
        steps.tapDialogButton(UserSteps.awaitDialog(), android.R.id.button3);
        // button3 closed the success dialog; tapping the Facebook button again and confirming
        // sends the same profile a second time, which brings up the error message.
        steps.tap(myInfo.getView().findViewById(R.id.fb_button));
        Dialog link = UserSteps.awaitDialog();
        steps.tapDialogButton(link, android.R.id.button1);
        UserSteps.await(() -> UserSteps.message(UserSteps.awaitDialog()).equals(steps.app.getString(R.string.profile_link_facebook_error)));
    }
}
