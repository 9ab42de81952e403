package com.galrelor.android.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.logging.AppLog;
import timber.log.Timber;

/**
 * Tagged logging of the shared libraries, written through the app's log ({@link AppLog}).
 */
public class Log {

    /** In a debuggable build with no log tree planted yet, plants Timber's debug tree. */
    public static void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable && Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public static void i(String tag, String message) {
        AppLog.withTag(tag);
        AppLog.info(message);
    }

    public static void e(String tag, String message) {
        AppLog.withTag(tag);
        AppLog.error(message);
    }

    public static void e(String tag, String message, Throwable t) {
        AppLog.withTag(tag);
        AppLog.error(t, message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        e(tag, message, t);
    }
}
