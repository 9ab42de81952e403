package com.weldaza.fma.views.fragments;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Map;

/**
 * A headless child fragment, kept across configuration changes, that holds the objects of the screen it belongs
 * to (its presenter, lists it loaded) so that the recreated screen carries on with them.
 */
public class RetainedStateFragment extends Fragment {

    /** A screen whose objects outlive a configuration change. */
    public interface ScheduleFilterCallbacks {
        Map<String, Object> saveState();

        void restoreState(@NonNull Map<String, Object> state);
    }

    /** A buying screen whose objects outlive a configuration change. */
    public interface ScheduleListener {
        Map<String, Object> getSavedState();

        void restoreState(@NonNull Map<String, Object> state);
    }

    private static final String TAG = "RetainedStateFragment";

    private Map<String, Object> state;

    public RetainedStateFragment() {
        setRetainInstance(true);
    }

    /**
     * Called from the screen's onCreate: hands a recreated screen the objects kept for it, or gives a new screen
     * its holder.
     */
    public static void restore(Fragment screen) {
        if (!keepsState(screen)) {
            return;
        }
        FragmentManager manager = screen.getChildFragmentManager();
        RetainedStateFragment holder = (RetainedStateFragment) manager.findFragmentByTag(TAG);
        if (holder == null) {
            holder = screen instanceof RetainedDataFragment.ScheduleFilterCallbacks
                    ? new RetainedDataFragment() : new RetainedStateFragment();
            manager.beginTransaction().add(holder, TAG).commit();
        } else if (holder.state != null) {
            holder.restoreState(screen, holder.state);
            holder.state = null;
        }
    }

    /**
     * Called from the screen's onSaveInstanceState: keeps the screen's objects for its next instance.
     */
    public static void retain(Fragment screen) {
        if (!keepsState(screen)) {
            return;
        }
        RetainedStateFragment holder = (RetainedStateFragment) screen.getChildFragmentManager().findFragmentByTag(TAG);
        if (holder != null) {
            holder.state = holder.saveState(screen);
        }
    }

    private static boolean keepsState(Fragment screen) {
        return screen instanceof ScheduleFilterCallbacks || screen instanceof ScheduleListener
                || screen instanceof RetainedDataFragment.ScheduleFilterCallbacks;
    }

    protected Map<String, Object> saveState(Fragment screen) {
        return screen instanceof ScheduleListener
                ? ((ScheduleListener) screen).getSavedState() : ((ScheduleFilterCallbacks) screen).saveState();
    }

    protected void restoreState(Fragment screen, @NonNull Map<String, Object> state) {
        if (screen instanceof ScheduleListener) {
            ((ScheduleListener) screen).restoreState(state);
        } else {
            ((ScheduleFilterCallbacks) screen).restoreState(state);
        }
    }
}
