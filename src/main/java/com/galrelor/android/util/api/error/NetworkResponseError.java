/*
 * Wraps a Volley NetworkResponse in a VolleyError so the response can be reported through Volley's
 * error listeners.
 */
package com.galrelor.android.util.api.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class NetworkResponseError extends VolleyError {
    public NetworkResponseError(NetworkResponse response) {
        super(response);
    }
}
