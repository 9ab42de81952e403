package com.galrelor.android.util.api;

import android.os.Handler;

import com.galrelor.android.util.log.Log;

public class RetryBackoff {
    private Runnable task;

    private long initialDelay;

    private long currentDelay;

    private long maxDelay;

    private float multiplier;

    /**
     * Sets up default delays and multiplier
     *
     * @param task Runnable to invoke on each retry attempt
     */
    public void configure(final Runnable task) {
        configure(task, 500l, 500l, 2.0f);
    }

    /**
     * Sets up basic elements of a backoff which include the delays and multiplier, using the default maximum delay
     *
     * @param task         Runnable to invoke on each retry attempt
     * @param initialDelay Effectively the default that this delay grows from. e.g. 500ms x (x2) x (x2) x(x2) yields a series of 500, 1000, 2000, 4000
     * @param currentDelay The current delay before the next retry attempt
     * @param multiplier   Amount the current delay is multiplied by to compute the next delay
     */
    public void configure(final Runnable task, final long initialDelay, final long currentDelay, final float multiplier) {
        configure(task, initialDelay, currentDelay, multiplier, 6000);
    }

    /**
     * Sets up variables for handling multiple retry attempts with a given multiplier
     *
     * @param task         Runnable to invoke on each retry attempt
     * @param initialDelay Effectively the default that this delay grows from. e.g. 500ms x (x2) x (x2) x(x2) yields a series of 500, 1000, 2000, 4000
     * @param currentDelay The current delay before the next retry attempt
     * @param multiplier   Amount the current delay is multiplied by to compute the next delay
     * @param maxDelay     maximum time between retry attempts
     */
    public void configure(final Runnable task, final long initialDelay, final long currentDelay, final float multiplier, final long maxDelay) {
        this.task = task;
        this.initialDelay = initialDelay;
        this.currentDelay = currentDelay;
        this.multiplier = multiplier;
        this.maxDelay = maxDelay;
    }

    /**
     * Initiates the backoff handler
     *
     * @return this backoff instance
     */
    public RetryBackoff start() {
        Log.i("MBDBackoff", "Initial delay " + initialDelay + "ms");
        new Handler().postDelayed(task, initialDelay);
        return this;
    }

    /**
     * Increments through the backoff schedule, use after a failed call that the system wants you to retry at the current delay
     */
    public void advance() {
        Log.i("MBDBackoff", "Waiting " + currentDelay + "ms");
        new Handler().postDelayed(task, currentDelay);
        currentDelay = (long) (currentDelay * multiplier);
        if (currentDelay > maxDelay) {
            currentDelay = maxDelay;
        }
    }
}
