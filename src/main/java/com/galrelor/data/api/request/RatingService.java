/*
 * Maps rating and review operations onto calls on the shared ApiProvider, building each URL with
 * ApiUrls and attaching ApiUrls auth headers. Both sendRequest and sendAuthorizedRequest go
 * through the provider's authorized path. Each call therefore waits for or triggers a token
 * refresh and carries a bearer header. Results reach the caller only through the given listeners.
 * Reads use GET and decode a Rating, a Rating array or a UserRelationToReview, while writes decode
 * their response as Void.
 */
package com.galrelor.data.api.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.galrelor.connect.utils.ApiUrls;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Rating;
import com.galrelor.domain.UserRelationToReview;
import com.galrelor.domain.apiModels.VisitReview;

/**
 * Created by ApiProvider.getRatingService, which passes itself in; besides that reference it keeps
 * no request state.
 */
public class RatingService {

    private Context appContext = Application.getInstance();
    private ApiProvider requestManager;

    public RatingService(ApiProvider requestManager) {
        this.requestManager = requestManager;
    }

    public void getRating(final Rating rating, final Response.Listener<Rating> listener, Response.ErrorListener errorListener){
        // Only the rating's id is used; the rest of the object is ignored.
        getRatingById(rating.getId(), listener, errorListener);
    }

    public void getRatingById(final long ratingId, final Response.Listener<Rating> listener, Response.ErrorListener errorListener){
        requestManager.sendRequest(com.android.volley.Request.Method.GET, ApiUrls.getRatingByIdUrl(ratingId), Rating.class, ApiUrls.getAuthHeaders(), listener, errorListener);
    }

    public void getRatings(final int page, final int startIndex, final int pageSize, final Response.Listener<Rating[]> listener, Response.ErrorListener errorListener){
        // Page, start index and page size are all handed to the URL builder, which decides how
        // they combine.
        String ratingsUrl = ApiUrls.getRatingsUrl(page, startIndex, pageSize);
        requestManager.sendRequest(com.android.volley.Request.Method.GET, ratingsUrl, Rating[].class, ApiUrls.getAuthHeaders(), listener, errorListener);
    }

    public void postReview(@NonNull VisitReview review, Response.Listener<Void> successListener, Response.ErrorListener errorListener){
        String createReviewUrl = ApiUrls.getPostReviewUrl();
        // The review object is serialized to JSON by the provider's Gson and sent as the POST
        // body.
        requestManager.sendAuthorizedRequest(com.android.volley.Request.Method.POST, createReviewUrl, Void.class, ApiUrls.getAuthHeaders(), review, successListener, errorListener);
    }

    public void deleteRating(@NonNull Rating rating, Response.Listener<Void> successListener, Response.ErrorListener errorListener){
        String deleteRatingUrl = ApiUrls.getDeleteRatingUrl(rating.getId());
        // Deletion here is a POST whose body is the empty string, which Gson turns into a quoted
        // JSON string rather than no body.
        requestManager.sendAuthorizedRequest(com.android.volley.Request.Method.POST, deleteRatingUrl, Void.class, ApiUrls.getAuthHeaders(), "", successListener, errorListener);
    }

    public void deleteRatingById(final long ratingId, Response.Listener<Void> successListener, Response.ErrorListener errorListener){
        String deleteRatingUrl = ApiUrls.getDeleteRatingByIdUrl(ratingId);
        // Unlike deleteRating, this one uses HTTP DELETE with no body and a different URL builder.
        requestManager.sendRequest(com.android.volley.Request.Method.DELETE, deleteRatingUrl, Void.class, ApiUrls.getAuthHeaders(), successListener, errorListener);
    }

    public void reportRating(@NonNull Rating rating, Response.Listener<Void> successListener, Response.ErrorListener errorListener){
        String reportRatingUrl = ApiUrls.getReportRatingUrl(rating.getId());
        // Reporting follows the same POST-with-empty-string-body pattern as deleteRating.
        requestManager.sendAuthorizedRequest(com.android.volley.Request.Method.POST, reportRatingUrl, Void.class, ApiUrls.getAuthHeaders(), "", successListener, errorListener);
    }

    public void getUserRelationToReview(@NonNull Rating rating, Response.Listener<UserRelationToReview> successListener, Response.ErrorListener errorListener){
        String userRelationUrl = ApiUrls.getUserRelationUrl(rating.getId());
        requestManager.sendRequest(com.android.volley.Request.Method.GET, userRelationUrl, UserRelationToReview.class, ApiUrls.getAuthHeaders(), successListener, errorListener);
    }

    public void getMyRatings(Response.Listener<Rating[]> successListener, Response.ErrorListener errorListener){
        // With no session user the id falls back to 0, and the request is still sent with that id.
        int userId = (SessionManager.getUser() != null) ? SessionManager.getUser().getId() : 0;
        String myRatingsUrl = ApiUrls.getMyRatingsUrl(userId);
        requestManager.sendRequest(com.android.volley.Request.Method.GET, myRatingsUrl, Rating[].class, ApiUrls.getAuthHeaders(), successListener, errorListener);
    }
}
