package com.weldaza.stubs;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.time.Duration;
import java.util.function.BiConsumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests under Robolectric that run the app's own requests against the stand-ins: a call that runs the main looper
 * (where Volley answers) until the answer comes.
 */
public final class AppCalls {

    private AppCalls() {
    }

    /** Runs a call of the app's API; its answer: the response ("" for none), or the VolleyError it failed with. */
    @SuppressWarnings("rawtypes")
    public static Object call(BiConsumer<Response.Listener, Response.ErrorListener> request) {
        Object[] answer = new Object[1];
        request.accept(response -> answer[0] = response == null ? "" : response, error -> answer[0] = error);
        for (int i = 0; answer[0] == null && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return answer[0];
    }

    /** The HTTP status of a failed call's answer. */
    public static int status(Object answer) {
        return ((VolleyError) answer).networkResponse.statusCode;
    }
}
