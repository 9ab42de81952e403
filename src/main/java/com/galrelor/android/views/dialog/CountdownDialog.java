/*
 * Dialog fragment that dismisses itself after a set duration and carries the remaining time across
 * recreation. onActivityCreated creates the handler and dismiss task, restores any saved time,
 * then schedules the dismissal. onStop cancels the pending task and onStart posts it again.
 * onSaveInstanceState takes the elapsed time off the remaining time. setDuration has to be called
 * before the fragment is shown, because a remaining time of zero dismisses at once.
 */
package com.galrelor.android.views.dialog;

import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class CountdownDialog<T extends CountdownDialog> extends ResizableDialogFragment {
    private static final String TAG = "c";
    private static final String KEY_REMAINING_TIME = TAG + ".ARG_REMAINING_TIME_MS";
    private static final String KEY_PERSIST = TAG + ".ARG_PERSIST";
    private long remainingMs;
    /**
     * startTime marks the start of the interval that onSaveInstanceState subtracts.
     */
    private long startTime;
    private Handler handler;
    /**
     * onActivityCreated and onStart both call scheduleDismiss, so this flag stops the task from
     * being posted twice.
     */
    private boolean running;
    private boolean persist = true;
    private Runnable dismissTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startTime = System.currentTimeMillis();
        handler = new Handler();
        dismissTask = new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        };
        restoreState(savedInstanceState);
        scheduleDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleDismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        long curTime = System.currentTimeMillis();
        // Worked example: with 5000 ms remaining and a save 2000 ms after startTime, 3000 is
        // stored and startTime moves to now, so a later save does not subtract the same time
        // again.
        remainingMs -= curTime - startTime;
        startTime = curTime;
        outState.putLong(KEY_REMAINING_TIME, remainingMs);
        outState.putBoolean(KEY_PERSIST, persist);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(dismissTask);
        running = false;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            remainingMs = savedInstanceState.getLong(KEY_REMAINING_TIME);
            persist = savedInstanceState.getBoolean(KEY_PERSIST);
            // A restored persist of false dismisses at once instead of counting down.
            if (!persist) dismissTask.run();
        }
    }

    private void scheduleDismiss() {
        if (!running) {
            // A remaining time of zero or below, including a duration that was never set,
            // dismisses immediately instead of posting.
            if (remainingMs > 0) {
                handler.postDelayed(dismissTask, remainingMs);
                running = true;
            } else {
                dismissTask.run();
            }
        }
    }

    public T setDuration(long duration, TimeUnit timeUnit) {
        this.remainingMs = timeUnit.toMillis(duration);
        return self();
    }

    @SuppressWarnings("unchecked")
    public T self() {
        return (T) this;
    }
}
