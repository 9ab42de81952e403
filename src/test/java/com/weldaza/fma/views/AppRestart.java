package com.weldaza.fma.views;

import com.weldaza.fma.session.GymSessionManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each test starts the app anew, as a new process would. Robolectric runs this first as it sets up a test's
 * application, before it creates the application and runs what waits on the main looper: the last test's requests
 * are cancelled, so that an answer still on its way doesn't reach that test's screens while there is no
 * application, and the session store goes, so that the new application makes its own on its own preferences (the
 * push registration reads the studio from them). Named in META-INF/services.
 */
public class AppRestart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Requests are cancelled before the store goes, so no answer from the last test finds the
        // new, empty store.
        UserSteps.cancelLastTestsRequests();
        dropSessionStore();
    }

    /** Drops the app's session store: the next one made knows only what the application's preferences hold. */
    public static void dropSessionStore() {
        try {
            // The singleton is reached through the field named "instance". If that field is
            // renamed, every test fails here with IllegalStateException.
            Field session = GymSessionManager.class.getDeclaredField("instance");
            session.setAccessible(true);
            // The field is static, so there is no target object.
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
