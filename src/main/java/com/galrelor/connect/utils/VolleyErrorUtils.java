/*
 * Pulls the server's error body out of a failed Volley request by reading the response bytes as
 * UTF-8 JSON.
 */
package com.galrelor.connect.utils;

import com.android.volley.VolleyError;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import java.nio.charset.StandardCharsets;

public class VolleyErrorUtils {

    /**
     * The server's error body ({"ErrorCode": ..., "Message": ...}), or null if the error carries none.
     */
    public static ErrorCodeResponse getErrorCodeResponse(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            return GsonHelper.fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), ErrorCodeResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
