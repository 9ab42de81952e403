package com.weldaza.stubs;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests under Robolectric that send the app's own Volley requests to the stand-ins: a request queue whose network
 * is plain HttpURLConnection (Volley's BasicNetwork needs Apache HTTP classes that Robolectric's Android lacks), and a
 * call that runs the main looper (where Volley answers) until the answer comes.
 */
public final class AppCalls {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private AppCalls() {
    }

    public static RequestQueue queue() {
        RequestQueue queue = new RequestQueue(new NoCache(), AppCalls::send);
        queue.start();
        return queue;
    }

    private static NetworkResponse send(Request<?> request) throws VolleyError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(METHODS[request.getMethod()]);
            request.getHeaders().forEach(connection::setRequestProperty);
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            connection.getHeaderFields().forEach((name, values) -> {
                if (name != null) {
                    headers.put(name, values.get(0));
                }
            });
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                NetworkResponse response = new NetworkResponse(status, in == null ? new byte[0] : in.readAllBytes(), headers, false);
                if (status >= 400) {
                    throw new ServerError(response);
                }
                return response;
            }
        } catch (IOException e) {
            throw new VolleyError(e);
        }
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
