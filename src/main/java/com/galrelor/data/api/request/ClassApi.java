/*
 * Builds the class-related calls: booking, enrollment removal, waitlist join and leave, payment
 * status, class search, favourite classes and service categories. Each method assembles a URL
 * through ApiUrls and headers through ApiUrls.getSourceHeaders, then passes them with a result
 * type and the caller's listeners to the shared ApiProvider, returning the request it produces.
 * The two POSTs go through sendAuthorizedRequest with a body, and every other call uses
 * sendRequest without one. Most URLs carry the current user's id from
 * ApiProvider.getCurrentUser().
 */
package com.galrelor.data.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.ServiceCategory;
import com.galrelor.domain.apiModels.AddClientToClassModel;

import java.util.Calendar;

public class ClassApi {
    private ApiProvider requests;
    private Context context = Application.getInstance();

    public ClassApi(ApiProvider requests) {
        this.requests = requests;
    }

    public JsonRequest<Void> bookClass(String sourceId, long classId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        AddClientToClassModel param = new AddClientToClassModel(classId);
        // The class id travels in an AddClientToClassModel body while the user id goes in the URL;
        // with no current user, getId() throws.
        return requests.sendAuthorizedRequest(Request.Method.POST, ApiUrls.getClassBookingUrl(ApiProvider.getCurrentUser().getId()), Void.class, ApiUrls.getSourceHeaders(sourceId), param, listener, errorListener);
    }

    /**
     * The argument order differs from the other methods here: the class id, an int, comes before
     * the source id.
     */
    public JsonRequest<Void> deleteEnrollment(int classId, String sourceId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        return requests.sendRequest(Request.Method.DELETE, ApiUrls.getClientEnrollmentUrl(ApiProvider.getCurrentUser().getId(), classId), Void.class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

    public JsonRequest<Void> joinWaitlist(String sourceId, long scheduleItemId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        AddClientToClassModel param = new AddClientToClassModel(scheduleItemId);
        // Same body model as bookClass, here carrying the schedule item id, posted to the waitlist
        // URL instead.
        return requests.sendAuthorizedRequest(Request.Method.POST, ApiUrls.getWaitlistUrl(ApiProvider.getCurrentUser().getId()), Void.class, ApiUrls.getSourceHeaders(sourceId), param, listener, errorListener);
    }

    public JsonRequest<ClassPaymentStatus> getPaymentStatus(ClassTypeObject classTypeObject, Response.Listener<ClassPaymentStatus> listener, Response.ErrorListener errorListener) {
        // The source header comes from the class's own location site id rather than a parameter,
        // e.g. site id 42 gives the header value "42".
        String sourceId = String.valueOf(classTypeObject.getLocation().getSiteId());
        return requests.sendRequest(Request.Method.GET, ApiUrls.getPaymentStatusUrl(classTypeObject.getId(), ApiProvider.getCurrentUser().getId()), ClassPaymentStatus.class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

    public JsonRequest<FavoriteClass[]> getClasses(String sourceId, String searchText, Calendar startDate, Calendar endDate, int[] locationList, Integer offset, Integer limit, Response.Listener<FavoriteClass[]> listener, Response.ErrorListener errorListener) {
        // A signed-out caller gets client id 0 instead of a NullPointerException, so the search
        // still runs.
        int clientId = ApiProvider.getCurrentUser() != null ? ApiProvider.getCurrentUser().getId() : 0;
        return requests.sendRequest(Request.Method.GET, ApiUrls.getClassesUrl(searchText, offset, limit, locationList, null, startDate, endDate, clientId, false), FavoriteClass[].class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

    public JsonRequest<FavoriteClass[]> getFavoriteClasses(String sourceId, int locationId, Response.Listener<FavoriteClass[]> listener, Response.ErrorListener errorListener) {

        // Only the location id and the current user id are filled in; every other filter and the
        // last flag stay null, where getClasses passes false.
        return requests.sendRequest(Request.Method.GET,
                ApiUrls.getClassesUrl(null,
                        null,
                        null,
                        null,
                        locationId,
                        null,
                        null,
                        ApiProvider.getCurrentUser().getId(),
                        null), FavoriteClass[].class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

    public JsonRequest<Void> leaveWaitlist(String sourceId, long scheduleItemId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // Leaving removes the entry with a DELETE and no body, unlike joining, which POSTs a
        // model.
        return requests.sendRequest(Request.Method.DELETE, ApiUrls.getWaitlistEntryUrl(ApiProvider.getCurrentUser().getId(), scheduleItemId), Void.class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }

    public BaseRequest<ServiceCategory[]> getServiceCategories(String sourceId, Response.Listener<ServiceCategory[]> listener, Response.ErrorListener errorListener) {
        // The only call in this class with no user id, so it needs no current user.
        return requests.sendRequest(Request.Method.GET, ApiUrls.getServiceCategoriesUrl(), ServiceCategory[].class, ApiUrls.getSourceHeaders(sourceId), listener, errorListener);
    }
}
