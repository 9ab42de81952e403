package com.weldaza.fma.views.fragments;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * The retained holder of a booking detail screen's data (see RetainedStateFragment).
 */
public class RetainedDataFragment extends RetainedStateFragment {

    /** A detail screen whose data outlives a configuration change. */
    public interface ScheduleFilterCallbacks {
        Map<String, Object> getRetainedData();

        void restoreRetainedData(@NonNull Map<String, Object> data);
    }

    @Override
    protected Map<String, Object> saveState(Fragment screen) {
        return ((ScheduleFilterCallbacks) screen).getRetainedData();
    }

    @Override
    protected void restoreState(Fragment screen, @NonNull Map<String, Object> state) {
        ((ScheduleFilterCallbacks) screen).restoreRetainedData(state);
    }
}
