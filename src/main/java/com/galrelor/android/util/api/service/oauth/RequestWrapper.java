package com.galrelor.android.util.api.service.oauth;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.galrelor.android.util.TaskCallback;

/**
 * Source of a valid access token for authorized requests: refreshes the token when it must and tells
 * the callbacks added meanwhile once the refresh is done.
 */
public interface RequestWrapper {
    void ensureValidToken(@NonNull Response.Listener<AccessToken> listener, @NonNull Response.ErrorListener errorListener);

    boolean isTokenRefreshing();

    void addTokenCallback(TaskCallback callback);
}
