/*
 * Checks that GymSessionManager keeps the chosen gym, client, studio locale, master location and
 * favourite flag across a simulated restart, and drops them once a new gym list lacks the chosen
 * gym. restart() clears the singleton so that getInstance builds a manager from stored preferences
 * alone.
 */
package com.weldaza.fma.session;

import android.content.Context;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.views.AppRestart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GymSessionManagerTest {

    /** A new manager, as after a restart of the app: it only knows what it stored */
    private static GymSessionManager restart() throws Exception {
        // Clearing the static instance first is what makes getInstance read storage instead of
        // returning the manager already in memory.
        AppRestart.dropSessionStore();
        Context context = RuntimeEnvironment.getApplication();
        return GymSessionManager.getInstance(context);
    }

    /**
     * setGyms takes an ArrayList, so the one-gym singleton list is copied into a mutable one.
     */
    private static ArrayList<Gym> gyms(String id) {
        Gym gym = new Gym();
        gym.setId(id);
        return new ArrayList<>(Collections.singletonList(gym));
    }

    @Test
    public void gymClientAndSettingsSurviveARestartUntilTheGymGoes() throws Exception {
        GymSessionManager session = restart();
        // The favourite is set before any gym list exists, yet the restored gym reports it, so the
        // flag follows the id g1.
        session.setFavoriteLocation("g1", true);
        session.setGyms(gyms("g1"));
        session.setGymId("g1");
        Client client = new Client();
        client.setId("100001");
        session.setClient(client);
        LocationMBOSettings settings = new LocationMBOSettings();
        settings.setStudioLocale("en_AU");
        session.setLocationSettings(settings);
        session.setMasterLocationId(9);

        GymSessionManager restored = restart();
        assertEquals("g1", restored.getGymId());
        assertEquals("100001", restored.getClientId());
        assertEquals("en_AU", restored.getStudioLocale());
        assertEquals(9, restored.getMasterLocationId());
        assertTrue(restored.getGym("g1").isFavorite());

        // the studio list no longer offers the gym: its session ends
        restored.setGyms(gyms("g2"));
        // Replacing the list with one lacking g1 ends the session in storage: after the next
        // restart there is no gym, client or locale, the master location reads 0, and g2 was never
        // marked a favourite.
        GymSessionManager cleared = restart();
        assertNull(cleared.getGymId());
        assertNull(cleared.getClient());
        assertNull(cleared.getStudioLocale());
        assertEquals(0, cleared.getMasterLocationId());
        assertFalse(cleared.getGym("g2").isFavorite());
    }
}
