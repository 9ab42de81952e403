/*
 * Passes error logging with a throwable straight on to Log.e.
 */
package com.galrelor.android.util.log;

public class Logger {

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
