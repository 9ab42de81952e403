package com.weldaza.fma.views;

import android.content.Intent;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.data.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Buying services for a booking: a guest is asked to sign in instead of seeing the services.
 */
@RunWith(RobolectricTestRunner.class)
public class POSServicesActivityTest {

    /**
     * A guest who opens the services screen must see only the sign-in panel. The other panel must
     * be GONE, which is not the same as INVISIBLE.
     */
    @Test
    public void guestSeesTheSignInPromptNotTheServices() {
        // a guest: another test's signed-in user outlives its application
        SessionManager.logout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POSServicesActivity.class)
                .putExtra("POSServicesActivity.EXTRA_SERVICE_ACTIVITY_VERSION", 187);
        // setup() runs create, start and resume, so the visibility the screen sets while starting
        // is already in place.
        POSServicesActivity activity = Robolectric.buildActivity(POSServicesActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_loggedout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.store_loggedin).getVisibility());
    }
}
