/*
 * Wraps the enrollment search: every filter goes into ApiUrls.getEnrollmentsUrl and is sent as a
 * GET with source headers through ApiProvider.
 */
package com.galrelor.data.api.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.domain.Enrollment;

import java.util.Calendar;

public class EnrollmentApi {
    private ApiProvider requests;

    public EnrollmentApi(ApiProvider requests) {
        this.requests = requests;
    }

    public JsonRequest<Enrollment[]> getEnrollments(String sourceId, Integer clientId, Calendar startDate, Calendar endDate, int[] siteIds, Integer programId, Integer[] sessionTypeIds, Integer visitCount, Response.Listener<Enrollment[]> listener, Response.ErrorListener errorListener) {
        // Two ids go in the URL: clientId, the client being queried, and the caller's own id,
        // which falls back to 0 when no user is signed in.
        int callingClientId = ApiProvider.getCurrentUser() != null ? ApiProvider.getCurrentUser().getId() : 0;
        return requests.sendRequest(Request.Method.GET, ApiUrls.getEnrollmentsUrl(clientId, programId, siteIds, sessionTypeIds, visitCount, startDate, endDate, callingClientId), Enrollment[].class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }
}
