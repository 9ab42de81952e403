/*
 * Static shortcut that turns any object into JSON through GsonHelper.
 */
package com.galrelor.android.util;

public class JsonUtil {

    public static String toJson(Object object) {
        return GsonHelper.toJson(object);
    }
}
