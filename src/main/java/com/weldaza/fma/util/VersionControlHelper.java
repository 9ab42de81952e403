package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class VersionControlHelper {

    private static final long VERSION_CHECK_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(7);// 7 days


    public static boolean shouldShowVersionPrompt(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        long currentTimeStamp = System.currentTimeMillis();
        long lastTimeStamp = prefs.getLong("VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF", 0);
        long differenceInMillis = currentTimeStamp - lastTimeStamp;
        int promptCounter = prefs.getInt("VersionControlHelper.VERSION_CONTROL_COUNTER_PREF", 0);
        // will show a dialog only after if 7 days have passed from last show and if we haven't shown more than 3 times
        if (promptCounter < 3 && differenceInMillis >= VERSION_CHECK_INTERVAL_MILLIS) {
            SharedPreferences.Editor editor = prefs.edit();
            // Increment the view counter.
            editor.putLong("VersionControlHelper.VERSION_CONTROL_TIME_STAMP_PREF", currentTimeStamp);
            editor.putInt("VersionControlHelper.VERSION_CONTROL_COUNTER_PREF", ++promptCounter);
            editor.apply();
            return true;
        }
        return false;
    }
}
