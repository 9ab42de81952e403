/*
 * Builds the request URLs, header maps and token request bodies for the platform's REST, auth and
 * SOAP servers, whose addresses come from AppSettings. The REST and auth bases are read once when
 * the class loads and joined directly to paths, so those settings must end in a slash. The SOAP
 * base is trimmed of its trailing slash by the lazily created singleton instead. Token bodies
 * start from a grant type, and factory methods fill in their credentials. Header helpers build on
 * each other: an Accept map, then a bearer token, then a site or location id.
 */
package com.galrelor.connect.utils;

import android.net.Uri;

import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Token;
import com.google.gson.annotations.SerializedName;
import com.weldaza.fma.util.AppSettings;
import com.weldaza.fma.util.UserAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Addresses and headers of the studio platform: the SOAP API, the OAuth token endpoint and the
 * Connect REST API. The servers come from settings.properties.
 */
public class ApiUrls {

    /**
     * Sent both in every token body and as the Mb-Api-Client-Id token header.
     */
    private static final String CLIENT_ID = "androidengage";
    private static final String SCOPE = "engage_user";

    /**
     * Read once when the class is initialized, so later changes to the setting are not seen.
     */
    private static final String restUrl = AppSettings.getProperty("fma.server.rest");
    private static final String authUrl = AppSettings.getProperty("fma.server.auth");

    private static ApiUrls instance;

    /** SOAP base URL, without the trailing slash: the requests append "/0_5/...Service.asmx" */
    public final String baseUrl;

    /**
     * Shared static bodies for the client-credentials and guest grants; any change to their
     * non-final fields is seen by every later user.
     */
    public static final TokenModel anonymousTokenModel = new TokenModel("client_credentials");
    public static final TokenModel guestTokenModel = new TokenModel("guest");

    private ApiUrls() {
        baseUrl = trimSlash(AppSettings.getProperty("fma.server.soap"));
    }

    /**
     * Synchronized lazy creation, so concurrent first callers get the same instance.
     */
    public static synchronized ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

    /**
     * Removes at most one trailing slash, so "x//" keeps one slash; a null url throws
     * NullPointerException.
     */
    static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Body of a token request */
    public static class TokenModel {
        /**
         * Gson writes each field under its annotated key; unless the Gson instance in use
         * serializes nulls, fields left null, such as subscriber_id in a plain password grant, are
         * left out.
         */
        @SerializedName("grant_type") final String grantType;
        @SerializedName("client_id") final String clientId = CLIENT_ID;
        @SerializedName("scope") final String scope = SCOPE;
        @SerializedName("username") String username;
        @SerializedName("password") String password;
        @SerializedName("subscriber_id") String studio;
        @SerializedName("access_token") String accessToken;

        /**
         * Package-private, so other code gets bodies through the factory methods or the two shared
         * instances.
         */
        TokenModel(String grantType) {
            this.grantType = grantType;
        }
    }

    public static TokenModel createTokenModel(String username, String password) {
        TokenModel model = new TokenModel("password");
        model.username = username;
        model.password = password;
        return model;
    }

    /**
     * The same password grant as createTokenModel, limited to one studio through subscriber_id.
     */
    public static TokenModel createStudioTokenModel(String username, String password, String studio) {
        TokenModel model = createTokenModel(username, password);
        model.studio = studio;
        return model;
    }

    /**
     * Facebook grant: the Facebook access token takes the place of username and password, which
     * stay null.
     */
    public static TokenModel createFacebookTokenModel(String accessToken) {
        TokenModel model = new TokenModel("facebook");
        model.accessToken = accessToken;
        return model;
    }

    // Headers

    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UserAgent.getUserAgent());
        return headers;
    }

    /** Adds the session's bearer token to the headers of a SOAP call */
    public static void appendHeaders(Map<String, String> headers) {
        // With no session token, or one without an access token, the headers are left as they
        // were.
        Token token = SessionManager.getToken();
        if (token != null && token.getAccessToken() != null) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
    }

    /**
     * Returns a new mutable map on each call, so callers can add entries without affecting one
     * another.
     */
    public static HashMap<String, String> noParams() {
        return new HashMap<>();
    }

    public static HashMap<String, String> getTokenHeaders() {
        HashMap<String, String> headers = noParams();
        headers.put("Mb-Api-Client-Id", CLIENT_ID);
        return headers;
    }

    /**
     * Start of the JSON header chain: tokenHeaders, siteHeaders and their wrappers all begin from
     * this Accept header.
     */
    public static HashMap<String, String> getAuthHeaders() {
        HashMap<String, String> headers = noParams();
        headers.put("Accept", "application/json");
        return headers;
    }

    public static HashMap<String, String> tokenHeaders(Token token) {
        HashMap<String, String> headers = getAuthHeaders();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
        return headers;
    }

    /**
     * SiteId is added even when the token is null, and a null siteId is stored as a null value.
     */
    public static HashMap<String, String> tokenHeaders(Token token, String siteId) {
        HashMap<String, String> headers = tokenHeaders(token);
        headers.put("SiteId", siteId);
        return headers;
    }

    public static HashMap<String, String> sessionHeaders(Token token) {
        return tokenHeaders(token);
    }

    /**
     * For example, token T and location "12" give Accept, Authorization "Bearer T" and LocationId
     * "12".
     */
    public static HashMap<String, String> getAuthorizedHeaders(Token token, String locationId) {
        HashMap<String, String> headers = tokenHeaders(token);
        headers.put("LocationId", locationId);
        return headers;
    }

    public static HashMap<String, String> siteHeaders(String siteId) {
        HashMap<String, String> headers = getAuthHeaders();
        headers.put("SiteId", siteId);
        return headers;
    }

    public static HashMap<String, String> dataParams(String siteId) {
        return siteHeaders(siteId);
    }

    public static HashMap<String, String> getSourceHeaders(String sourceId) {
        return siteHeaders(sourceId);
    }

    /**
     * Numeric overload: 42 is sent as SiteId "42".
     */
    public static HashMap<String, String> getSiteHeaders(int siteId) {
        return siteHeaders(String.valueOf(siteId));
    }

    // OAuth

    public static String getTokenUrl() {
        // Joined without a separator, so the auth setting must end in a slash for the path to land
        // under it.
        return authUrl + "issue/oauth2/token";
    }

    public static String revokeTokenUrl() {
        return authUrl + "issue/oauth2/revoke";
    }

    // Users

    private static String rest(String format, Object... args) {
        // Locale.US makes %d always write ASCII digits. The REST base is then put in front, so
        // rest("user/%d/sites", 7) gives the base followed by user/7/sites.
        return restUrl + String.format(Locale.US, format, args);
    }

    public static String userCreateUrl() {
        return rest("user");
    }

    public static String currentUserUrl() {
        return rest("user/current");
    }

    public static String userUrl(long userId) {
        return rest("user/%d/sites", userId);
    }

    public static String userUpdateUrl(long userId) {
        return rest("user/%d", userId);
    }

    public static String confirmUserUrl(long userId) {
        return rest("user/%d/confirm", userId);
    }

    public static String userSitesUrl() {
        return rest("user/sites");
    }

    public static String engageUserUrl() {
        return rest("user/engage");
    }

    public static String thirdPartySignUpUrl() {
        return rest("user/thirdparty/signup");
    }

    public static String thirdPartyLinkUrl() {
        return rest("user/thirdparty/link");
    }

    public static String dataUrl(String key) {
        // Uri.encode escapes the key, so a key with a slash stays a single path segment.
        return rest("data/%s", Uri.encode(key));
    }

    public static String submitDataUrl() {
        return rest("data");
    }

    public static String billingInfoListUrl(long userId) {
        return rest("user/%d/billinginfo", userId);
    }

    public static String billingInfoUrl(long userId, long billingInfoId) {
        return rest("user/%d/billinginfo/%d", userId, billingInfoId);
    }

    public static String countriesUrl() {
        return rest("countries");
    }

    public static String provincesUrl(long countryId) {
        return rest("countries/%d/provinces", countryId);
    }

    // Classes, enrollments and visits

    public static String getClassBookingUrl(long userId) {
        return rest("user/%d/classes", userId);
    }

    public static String getClientEnrollmentUrl(long userId, long classId) {
        return rest("user/%d/classes/%d", userId, classId);
    }

    public static String getWaitlistUrl(long userId) {
        return rest("user/%d/waitlist", userId);
    }

    public static String getWaitlistEntryUrl(long userId, long classId) {
        return rest("user/%d/waitlist/%d", userId, classId);
    }

    /**
     * The path puts userId before classId, the reverse of the parameter order.
     */
    public static String getPaymentStatusUrl(long classId, long userId) {
        return rest("user/%d/classes/%d/paymentstatus", userId, classId);
    }

    public static String getVisitCancelUrl(long userId, long visitId) {
        return rest("user/%d/visits/%d/cancellable", userId, visitId);
    }

    public static String getClientScheduleUrl(long userId) {
        return rest("user/%d/schedule", userId);
    }

    /**
     * Adds each non-null filter as a query parameter in this order; clientId is an int, so it is
     * always sent, even when it is 0.
     */
    public static String getClassesUrl(String locationId, Integer limit, Integer offset, int[] programIds, Integer classId,
                                       Calendar startDate, Calendar endDate, int clientId, Boolean hideCanceled) {
        Uri.Builder builder = Uri.parse(rest("classes")).buildUpon();
        appendParam(builder, "locationId", locationId);
        appendParam(builder, "limit", limit);
        appendParam(builder, "offset", offset);
        // programIds {3, 5} become the value 3,5, and an empty array gives an empty value instead
        // of no parameter.
        appendParam(builder, "programIds", join(programIds));
        appendParam(builder, "classId", classId);
        appendParam(builder, "startDate", formatDate(startDate));
        appendParam(builder, "endDate", formatDate(endDate));
        appendParam(builder, "clientId", clientId);
        appendParam(builder, "hideCanceled", hideCanceled);
        return builder.build().toString();
    }

    public static String getEnrollmentsUrl(Integer locationId, Integer limit, int[] programIds, Integer[] sessionTypeIds,
                                           Integer offset, Calendar startDate, Calendar endDate, int clientId) {
        Uri.Builder builder = Uri.parse(rest("enrollments")).buildUpon();
        appendParam(builder, "locationId", locationId);
        appendParam(builder, "limit", limit);
        appendParam(builder, "programIds", join(programIds));
        // Unboxes each Integer into an int array so that join can be reused; a null element throws
        // NullPointerException.
        if (sessionTypeIds != null) {
            int[] ids = new int[sessionTypeIds.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = sessionTypeIds[i];
            }
            appendParam(builder, "sessionTypeIds", join(ids));
        }
        appendParam(builder, "offset", offset);
        appendParam(builder, "startDate", formatDate(startDate));
        appendParam(builder, "endDate", formatDate(endDate));
        appendParam(builder, "clientId", clientId);
        return builder.build().toString();
    }

    public static String getServiceCategoriesUrl() {
        return rest("servicecategories");
    }

    // Locations

    public static String getLocationsUrl() {
        return rest("locations");
    }

    public static String getLiabilityReleaseUrl() {
        return rest("liabilityrelease");
    }

    public static String getFileUploadUrl() {
        return rest("files");
    }

    // Ratings

    public static String getRatingByIdUrl(long ratingId) {
        return rest("ratings/%d", ratingId);
    }

    public static String getRatingsUrl(int page, int startIndex, int pageSize) {
        // The query string is written into the format here, while getClassesUrl builds its query
        // with Uri.Builder.
        return rest("ratings?page=%d&startIndex=%d&pageSize=%d", page, startIndex, pageSize);
    }

    public static String getMyRatingsUrl(long userId) {
        return rest("user/%d/ratings", userId);
    }

    public static String getPostReviewUrl() {
        return rest("ratings");
    }

    public static String getDeleteRatingUrl(long ratingId) {
        return rest("ratings/%d/delete", ratingId);
    }

    /**
     * The same URL as getRatingByIdUrl, ratings/{id}, unlike getDeleteRatingUrl, which adds
     * /delete.
     */
    public static String getDeleteRatingByIdUrl(long ratingId) {
        return getRatingByIdUrl(ratingId);
    }

    public static String getReportRatingUrl(long ratingId) {
        return rest("ratings/%d/report", ratingId);
    }

    public static String getUserRelationUrl(long ratingId) {
        return rest("ratings/%d/relation", ratingId);
    }

    /**
     * Null values are skipped, so unset filters add nothing; other values go through
     * String.valueOf, so Boolean true becomes "true".
     */
    private static void appendParam(Uri.Builder builder, String name, Object value) {
        if (value != null) {
            builder.appendQueryParameter(name, String.valueOf(value));
        }
    }

    /**
     * A null array gives null, which appendParam then drops; otherwise the ids are joined with
     * commas and no spaces.
     */
    private static String join(int[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    private static String formatDate(Calendar calendar) {
        // Uses a new formatter in the device's default time zone with no zone suffix, so a
        // calendar in another zone is sent as the default zone's wall time.
        return calendar == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(calendar.getTime());
    }
}
