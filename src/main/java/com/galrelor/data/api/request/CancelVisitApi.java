/*
 * Sends the visit-cancel request: a GET to the cancel URL built from the stored user's id and the
 * given user id, with headers from the source id, handed to the shared ApiProvider, whose request
 * is returned to the caller.
 */
package com.galrelor.data.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.apiModels.VisitCancelModel;

public class CancelVisitApi {
    private ApiProvider requests;
    private Context context = Application.getInstance();

    public CancelVisitApi(ApiProvider requests) {
        this.requests = requests;
    }

    public BaseRequest<VisitCancelModel> cancelVisit(String sourceId, long userId, Response.Listener<VisitCancelModel> listener, Response.ErrorListener errorListener) {
        // SessionManager.getUser() returns null when no user is stored, and getId() on it then
        // throws a NullPointerException.
        return requests.sendRequest(Request.Method.GET, ApiUrls.getVisitCancelUrl(SessionManager.getUser().getId(), userId), VisitCancelModel.class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

}
