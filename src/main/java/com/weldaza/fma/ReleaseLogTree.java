/*
 * Forwards Timber messages to Android's log unless their priority is verbose, debug, info or
 * assert.
 */
package com.weldaza.fma;

import android.util.Log;

import timber.log.Timber;

public class ReleaseLogTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(priority)) {
            Log.println(priority, tag, message);
        }
    }

    @Override
    protected boolean isLoggable(int priority) {
        // Warn and error priorities pass, as does any nonstandard priority number.
        return (priority != Log.VERBOSE && priority != Log.INFO && priority != Log.DEBUG && priority != Log.ASSERT);
    }
}
