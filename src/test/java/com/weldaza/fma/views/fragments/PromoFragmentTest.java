/*
 * Drives the main screen through UserSteps to the promos list, waits for the first promo of the
 * studio's first promo group to appear, taps its image and checks that the browser screen loaded
 * that promo's link. The expected title and link are read from the same Studio data that serves
 * the screens, so the test follows that data rather than fixed text.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.weldaza.fma.views.UserSteps.await;
import static com.weldaza.fma.views.UserSteps.findText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A promo group from the menu: its promos from the back end, and a promo's link opened in the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class PromoFragmentTest {

    @Test
    public void aPromosLinkOpensInTheInAppBrowser() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.startMainScreen();
        // Takes the first promo of the first group under the gym keyed qb-tdc; the list on screen
        // must show it.
        JsonObject promo = Studio.get().gym("qb-tdc").getAsJsonArray("promos_groups").get(0).getAsJsonObject()
                .getAsJsonArray("promos").get(0).getAsJsonObject();

        user.openMenu(main, "What's on");
        View screen = user.screen(main, PromosGroupFragment.class).getView();
        View caption = await(() -> findText(screen, promo.get("title").getAsString()));
        // The image is looked up beside the caption, in the caption's parent row, so the tap lands
        // on the matching promo.
        ImageView image = ((View) caption.getParent()).findViewById(R.id.promo_image);
        // Waiting for a drawable means the tap comes only after the image has loaded.
        await(() -> image.getDrawable() != null);
        user.tap(image);

        WebView page = user.screen(main, BrowserFragment.class).getWebView();
        assertEquals(promo.get("url_link").getAsString(), shadowOf(page).getLastLoadedUrl());
    }
}
