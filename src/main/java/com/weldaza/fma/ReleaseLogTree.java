package com.weldaza.fma;

import android.util.Log;

import c.a.a_2;

public class ReleaseLogTree extends a_2.a_3 {
    @Override
    protected void a(int priority, String tag, String message, Throwable t) {
        if (a(priority)) {
            a_2.a(priority, tag, message, t);
        }
    }

    @Override
    protected boolean a(int priority) {
        return (priority != Log.VERBOSE && priority != Log.INFO && priority != Log.DEBUG && priority != Log.ASSERT);
    }
}
