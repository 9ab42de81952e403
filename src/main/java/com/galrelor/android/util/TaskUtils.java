package com.galrelor.android.util;

public class TaskUtils {

    /** Marks the callback finished: results reported to it afterwards are dropped. */
    public static void finish(TaskCallback<?> callback) {
        if (callback != null) {
            callback.finished = true;
        }
    }
}
