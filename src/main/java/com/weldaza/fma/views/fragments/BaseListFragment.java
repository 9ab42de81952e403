/*
 * Common base for list screens. On start it reports to the app state monitor and sends an
 * analytics screen view named after the concrete subclass, and on stop it reports the matching
 * stop. While paused it hides the soft keyboard, and once the view exists it lets the list take
 * part in nested scrolling. A dialog helper is built on first request and kept.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.DialogHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseListFragment extends ListFragment implements TraceFieldInterface {
    /**
     * Built by getDialogHelper with the activity attached at the first call, then reused for the
     * fragment's life.
     */
    private DialogHelper dialogHelper;
    public Trace _nr_trace;

    protected Application getApp()
    {
        // Falls back to the application singleton when the fragment has no activity, such as
        // before attach or after detach.
        return (Application)(getActivity() != null ? getActivity().getApplication() : Application.getInstance());
    }

    @Override
    public void onStart() {
        // Track activity start
        ApplicationStateMonitor.getInstance().activityStarted();

        super.onStart();
        // Send a screen view.
        Tracker tracker = AnalyticsTracker.getInstance().getGlobalTracker();
        if (tracker != null) {
            // Uses the runtime subclass's simple name, so each concrete screen is reported under
            // its own name; no hit is sent when there is no global tracker.
            tracker.setScreenName(getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs while the activity is still attached, which hideKeyboard needs because it
        // dereferences getActivity().
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Allow the list to take part in nested scrolling
        ListView listView = view.findViewById(android.R.id.list);
        ViewCompat.setNestedScrollingEnabled(listView, true);
    }

    public void hideKeyboard() {
        // Must be called while attached; with no focused view there is no window token, so the
        // keyboard is left alone.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
            //Catch and discard traces that fail
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Track activity stop
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
