/*
 * Signs in, opens the member card from the menu drawer's header, waits for the barcode image, and
 * checks both the printed number and the barcode itself. The bitmap's pixels are decoded with
 * ZXing, so the test proves the image encodes the client's number rather than merely that an image
 * is shown. MultiFormatReader tries every format it supports, so this checks the content only, not
 * which barcode type was drawn.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The member card from the menu's header: the client's barcode, in the studio's barcode type (code 128).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MemberCardFragmentTest {

    @Test
    public void userShowsTheirMemberCardsBarcode() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        // the menu's header, as a swipe from the edge shows it
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Lets the drawer's open state settle on the main looper so its header passes the isShown
        // check inside tapText.
        UserSteps.idle();
        user.tapText(main.findViewById(R.id.menu_drawer), "Member card");
        View card = user.screen(main, MemberCardFragment.class).getView();
        ImageView barcode = card.findViewById(R.id.member_card_barcode);
        // The barcode arrives after the screen shows; until then the image holds no
        // BitmapDrawable.
        UserSteps.await(() -> barcode.getDrawable() instanceof BitmapDrawable);
        // The same number is printed as text under the barcode.
        assertNotNull(UserSteps.findText(card, "100001"));

        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // One ARGB int per pixel, row-major: a 600x200 bitmap fills 120000 ints, with a stride
        // equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The HybridBinarizer turns the luminance into black and white before decoding; decode
        // throws NotFoundException if no barcode is found, which fails the test.
        assertEquals("100001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
