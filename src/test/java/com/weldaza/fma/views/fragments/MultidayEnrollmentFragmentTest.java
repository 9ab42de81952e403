/*
 * Drives the app through the workshop flow as a user would: each test builds a fresh UserSteps,
 * starts the main screen and taps through the Workshops menu to a workshop's detail. Enrolling
 * succeeds after the test sells service 2001 to client 100001. Without that sale, booking leads to
 * the services screen. There the test checks that only the service paying for the workshop is
 * offered, and that checkout starts for product 2001 with no visit recorded. Sharing from the
 * detail is checked through the text of the intent it starts.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSCheckoutActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.UserSteps;
import com.weldaza.stubs.Studio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Workshops: the Workshops tab's list, a workshop's detail and enrolling in it; without a pricing option for the
 * workshop, the services that pay for it and on to checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class MultidayEnrollmentFragmentTest {

    private static final String WORKSHOP = "Nutcracker Repertoire Workshop";

    /**
     * Assigned at the start of each test, and bookTheWorkshop reads it, so it must be set before
     * that helper runs.
     */
    private UserSteps user;
    private MainNavigationActivity main;

    /** Signed in as Olivia, taps the workshop in menu Workshops and Book workshop on its detail. */
    private void bookTheWorkshop() {
        main = user.signIn(user.startMainScreen(), "olivia.hart@example.com", "Pointe2024");
        user.openMenu(main, "Workshops");
        user.tapRow(user.screen(main, MultidayEnrollmentFragment.class).getView(), WORKSHOP);
        View detail = user.screen(main, ScheduleEnrollmentDetailFragment.class).getView();
        // Checking the description confirms that the tapped workshop's detail has loaded before
        // its Book button is tapped.
        assertTrue(((TextView) detail.findViewById(R.id.class_detail)).getText().toString()
                .contains("Learn choreography from The Nutcracker over four sessions."));
        user.tapText(detail, main.getString(R.string.enrollment_book_workshop));
    }

    @Test
    public void userEnrollsInAWorkshop() throws Exception {
        user = new UserSteps();
        // Gives client 100001 a pricing option for the workshop today. This lets the booking go
        // through, where the last test, without it, is sent to the services screen.
        Studio.get().sell("100001", Studio.get().service("2001"), Studio.get().today);
        bookTheWorkshop();
        UserSteps.awaitDialog(main.getString(R.string.enrollment_booked_success, WORKSHOP));
        // The first class of schedule 51 today: a visit for it shows the enrollment reached the
        // studio data, not only the success dialog.
        Studio.ClassInstance first = Studio.get().classesOf(Studio.get().schedules.get(51), Studio.get().today).get(0);
        assertNotNull(Studio.get().visitOf("100001", first.id));
    }

    @Test
    public void sharingAWorkshopHandsOnItsStartTime() throws Exception {
        user = new UserSteps();
        main = user.startMainScreen();
        user.openMenu(main, "Workshops");
        user.tapRow(user.screen(main, MultidayEnrollmentFragment.class).getView(), WORKSHOP);
        user.screen(main, ScheduleEnrollmentDetailFragment.class);
        user.tap(main.findViewById(R.id.schedule_share));
        String text = user.awaitStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // the workshop runs from 1:00 PM to 3:00 PM
        assertTrue(text, text.startsWith(WORKSHOP + " - 120 min\n") && text.endsWith(", 1:00 PM"));
    }

    @Test
    public void userWithoutAWorkshopPassIsOfferedTheServicesThatPayForIt() throws Exception {
        user = new UserSteps();
        bookTheWorkshop();
        Activity services = user.follow(POSServicesActivity.class);
        View list = user.screen((POSServicesActivity) services, BuyServicesFragment.class).getView();
        user.await(() -> UserSteps.findText(list, "Nutcracker Workshop") != null);
        // A pass that does not pay for the workshop must not be offered among the services.
        assertNull(UserSteps.findText(list, "10 Class Pass"));
        user.tapRow(list, "Nutcracker Workshop");
        user.tapText(services.getWindow().getDecorView(), services.getString(R.string.getclasses_checkout));
        Intent checkout = user.awaitStartedActivity();
        assertEquals(POSCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(2001L, checkout.getLongExtra("ShoppingCart.ARG_PRODUCT_ID", 0));
        // Opening checkout does not enroll, so no visit to the workshop exists yet for client
        // 100001.
        assertTrue(Studio.get().visits.stream().noneMatch(v -> v.client.equals("100001") && v.name.equals(WORKSHOP)));
    }
}
