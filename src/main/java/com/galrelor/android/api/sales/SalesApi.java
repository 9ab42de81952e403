/*
 * Builds and queues the sales service's HTTP calls for carts, payments, packages, discounts and
 * catalog feeds, and supplies the token those calls need. Most request methods build a JsonRequest
 * or MultipartRequest with getDefaultHeaders(), hand it to getRequestManager() and return it to
 * the caller. configure() must run first: it stores the SalesAuthConfig that the token refresh
 * reads and registers tokenSource through enqueueWrapper. setToken() fills one shared static
 * token, which tokenSource either serves or refreshes once while queuing the callers that arrive
 * in the meantime. loadCatalogFeed chains a feed-reference request with page fetches that a
 * RetryBackoff repeats while the feed is pending.
 */
package com.galrelor.android.api.sales;

import android.app.Application;
import android.support.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.api.sales.auth.SalesAuthConfig;
import com.galrelor.android.api.sales.auth.SalesEndpoints;
import com.galrelor.android.api.sales.auth.ServerEnvironment;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.android.util.ValueHolder;
import com.galrelor.android.util.api.RetryBackoff;
import com.galrelor.android.util.api.model.token.BaseToken;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.android.util.api.request.JsonRequest;
import com.galrelor.android.util.api.request.multipart.MultipartRequest;
import com.galrelor.android.util.api.service.oauth.AccessToken;
import com.galrelor.android.util.api.service.oauth.RequestWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesApi extends ApiBase {
    /**
     * Set only by configure(). getEnvironment() falls back to settings while it is null, but the
     * token refresh reads it without a null check, so configure() has to come before any refresh.
     */
    private static SalesAuthConfig environmentProvider;
    /**
     * Shared by every request. Null means no user token, and ensureValidToken then reports
     * AuthFailureError. Replaced by setToken() and by each successful refresh.
     */
    private static BaseToken token;
    /**
     * True from the moment a refresh POST is queued until finishRefresh runs, so at most one
     * refresh request is in flight at a time.
     */
    private static boolean tokenRefreshing;
    /**
     * Callers waiting on the current refresh. Each is called once, with the new token or with
     * null, and then dropped.
     */
    private static final List<TaskCallback> tokenCallbacks = new ArrayList<>();

    @SuppressWarnings("WeakerAccess")
    public static ApiBase configure(Application application, RequestQueue requestQueue, SalesAuthConfig environmentProvider) {
        // The base class is configured first; the refresh path below uses its requestQueue.
        ApiBase.configure(application, requestQueue, environmentProvider);
        SalesApi.environmentProvider = environmentProvider;
        // Registered after the provider is stored, so token requests routed through tokenSource
        // can already reach the token URL.
        enqueueWrapper(tokenSource);
        return defaultApi;
    }

    /**
     * Sets the signed-in user's token, which the requests carry. When it expires the API refreshes it
     * at the auth server for its own audience.
     */
    public static void setToken(BaseToken token) {
        // Replacing the token does not stop a refresh that is already running. When that refresh
        // succeeds, its result overwrites this value.
        SalesApi.token = token;
    }

    // Serves the token, refreshing it first when it must; the requests that come meanwhile wait for that refresh.
    private static final RequestWrapper tokenSource = new RequestWrapper() {
        @Override
        public void ensureValidToken(@NonNull final Response.Listener<AccessToken> listener, @NonNull final Response.ErrorListener errorListener) {
            // With no token there is nothing to refresh, so the caller fails at once without any
            // network call.
            if (token == null) {
                errorListener.onErrorResponse(new AuthFailureError());
            } else if (!token.needsRefresh()) {
                // A token that does not need a refresh is served synchronously.
                listener.onResponse(token);
            } else {
                // The waiter is queued before the check for a running refresh, so it is notified
                // either way. For example, three requests that arrive during one refresh add three
                // callbacks but send one POST.
                addTokenCallback(new TaskCallback<BaseToken>() {
                    @Override
                    public void onTaskComplete(BaseToken refreshedToken) {
                        if (refreshedToken != null) {
                            listener.onResponse(refreshedToken);
                        } else {
                            errorListener.onErrorResponse(new AuthFailureError());
                        }
                    }
                });
                // Only the first caller to find no refresh running sends the POST; later callers
                // just wait in tokenCallbacks.
                if (!tokenRefreshing) {
                    tokenRefreshing = true;
                    // The refresh body is built by the provider from the current, expiring token,
                    // and it is posted to the provider's token URL with the provider's headers.
                    requestQueue.add(new JsonRequest<>(Request.Method.POST, environmentProvider.getTokenUrl(), BaseToken.class,
                            environmentProvider.getHeaders(), environmentProvider.getRefreshTokenBody(token),
                            new Response.Listener<BaseToken>() {
                                @Override
                                public void onResponse(BaseToken refreshedToken) {
                                    // The new token is stamped before it is stored and handed out.
                                    refreshedToken.timeStamp();
                                    // The token is stored before the waiters are notified, so a
                                    // waiter that asks again is served the new token without
                                    // another refresh.
                                    token = refreshedToken;
                                    finishRefresh(refreshedToken);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the old token stays in place, and every waiter
                                    // gets AuthFailureError. The next call that finds the token
                                    // still needing a refresh starts a new attempt.
                                    finishRefresh(null);
                                }
                            }));
                }
            }
        }

        private void finishRefresh(BaseToken refreshedToken) {
            // The flag is cleared before the waiters run, so a waiter that asks for a token again
            // can start a fresh refresh instead of waiting on one that has already ended.
            tokenRefreshing = false;
            // The list is copied and cleared before the loop. Callbacks added while the waiters
            // run go into the emptied list for the next refresh, and the loop never changes the
            // list it walks.
            List<TaskCallback> callbacks = new ArrayList<>(tokenCallbacks);
            tokenCallbacks.clear();
            for (TaskCallback callback : callbacks) {
                callback.onTaskComplete(refreshedToken);
            }
        }

        @Override
        public boolean isTokenRefreshing() {
            return tokenRefreshing;
        }

        @Override
        public void addTokenCallback(TaskCallback callback) {
            tokenCallbacks.add(callback);
        }
    };

    public static ServerEnvironment getEnvironment() {
        // Before configure() the environment comes from ServerEnvironment.fromSettings(); after
        // it, the provider decides.
        return (environmentProvider == null) ? ServerEnvironment.fromSettings() : environmentProvider.getEnvironment();
    }

    static Map<String, String> getDefaultHeaders() {
        // A new map is built on each call, so headers added to one request do not leak into
        // another.
        final Map<String, String> headers = new HashMap<>();
        // Only the DEVELOPMENT environment gets the extra fixed header; other environments send an
        // empty map.
        if (getEnvironment() == ServerEnvironment.DEVELOPMENT) {
            headers.put("connect-string", "Y29ubmVjdA==");
        }

        return headers;
    }

    /**
     * Looks up a gift card by its number at the given site with a GET that has no body, and
     * returns it as a PaymentMethod.
     */
    public static BaseRequest<PaymentMethod> getPaymentMethod(String giftCardNumber, int siteId, Response.Listener<PaymentMethod> callback, Response.ErrorListener errorListener) {
        JsonRequest<PaymentMethod> request = new JsonRequest<>(Request.Method.GET,
                SalesEndpoints.giftCardUrl(giftCardNumber, siteId),
                PaymentMethod.class, getDefaultHeaders(),
                callback, errorListener);

        // The request is queued before it is returned, so the caller uses the returned object only
        // to track it, never to start it.
        getRequestManager().add(request);

        return request;
    }

    /**
     * Posts the catalog item, serialized by GsonHelper, to the site's cart items; the server
     * replies with the CartItem it created.
     */
    public static BaseRequest<CartItem> addCatalogItemToCart(final int siteId, CatalogItem catalogItem, Response.Listener<CartItem> callback, Response.ErrorListener errorListener) {
        JsonRequest<CartItem> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.cartItemsUrl(siteId),
                CartItem.class, getDefaultHeaders(),
                GsonHelper.toJson(catalogItem), callback, errorListener);

        getRequestManager().add(request);

        return request;
    }


    public static BaseRequest<CartItem> addCartItemById(final int siteId, int cartItemId, Response.Listener<CartItem> callback, Response.ErrorListener errorListener) {
        // No body is sent; the item id goes into the URL through String.valueOf.
        JsonRequest<CartItem> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.cartItemUrl(siteId, String.valueOf(cartItemId)),
                CartItem.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }


    /**
     * Posts the chosen payment method to the cart's payments collection and gets back the
     * CartPaymentItem.
     */
    public static BaseRequest<CartPaymentItem> addPaymentToCart(final int siteId, PaymentMethod paymentMethod, Response.Listener<CartPaymentItem> callback, Response.ErrorListener errorListener) {
        JsonRequest<CartPaymentItem> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.cartPaymentsUrl(siteId),
                CartPaymentItem.class, getDefaultHeaders(),
                GsonHelper.toJson(paymentMethod), callback, errorListener);

        getRequestManager().add(request);

        return request;
    }


    /**
     * Uses PUT on the same collection URL as addPaymentToCart, so the serialized CartPaymentItem
     * in the body is what identifies the payment being updated.
     */
    public static BaseRequest<CartPaymentItem> updateCartPayment(final int siteId, CartPaymentItem cartPaymentItem, Response.Listener<CartPaymentItem> callback, Response.ErrorListener errorListener) {
        JsonRequest<CartPaymentItem> request = new JsonRequest<>(Request.Method.PUT,
                SalesEndpoints.cartPaymentsUrl(siteId),
                CartPaymentItem.class, getDefaultHeaders(),
                GsonHelper.toJson(cartPaymentItem), callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    /**
     * Sends DELETE to the URL of one cart payment. Note that cartPaymentUrl takes the payment id
     * before the site id.
     */
    public static BaseRequest<HttpResponseMessage> submitHttpResponse(final int siteId, String cartPaymentId, Response.Listener<HttpResponseMessage> callback, Response.ErrorListener errorListener) {
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.DELETE,
                SalesEndpoints.cartPaymentUrl(cartPaymentId, siteId),
                HttpResponseMessage.class, getDefaultHeaders(),
                callback, errorListener);
        // setAllowEmpty(true) is set on this call, on abandonCart and on checkout, which are the
        // three calls typed as HttpResponseMessage.
        request.setAllowEmpty(true);
        getRequestManager().add(request);

        return request;
    }


    /**
     * GET of the payment methods offered for the site, parsed into an array.
     */
    public static BaseRequest<PaymentMethod[]> getPaymentMethods(final int siteId, Response.Listener<PaymentMethod[]> callback, Response.ErrorListener errorListener) {
        JsonRequest<PaymentMethod[]> request = new JsonRequest<>(Request.Method.GET,
                SalesEndpoints.shoppingPaymentMethodsUrl(siteId),
                PaymentMethod[].class,
                getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    /**
     * GET of the site's payment configuration. It carries no body or parameters beyond the site
     * id.
     */
    public static BaseRequest<PaymentConfiguration> getPaymentConfiguration(final int siteId, Response.Listener<PaymentConfiguration> callback, Response.ErrorListener errorListener) {
        JsonRequest<PaymentConfiguration> request = new JsonRequest<>(Request.Method.GET,
                SalesEndpoints.paymentConfigurationUrl(siteId),
                PaymentConfiguration.class,
                getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }


    /**
     * Unlike the other DELETE calls, this one carries a JSON body, the serialized abandon reason.
     */
    public static BaseRequest<HttpResponseMessage> abandonCart(final int siteId, CartAbandonReason cartAbandonReason, Response.Listener<HttpResponseMessage> callback, Response.ErrorListener errorListener) {
        JsonRequest<HttpResponseMessage> request = new JsonRequest<>(Request.Method.DELETE,
                SalesEndpoints.cartUrl(siteId),
                HttpResponseMessage.class, getDefaultHeaders(),
                GsonHelper.toJson(cartAbandonReason), callback, errorListener);
        request.setAllowEmpty(true);
        getRequestManager().add(request);

        return request;
    }

    /**
     * Fetches the current cart for the site. The cart URL is the same one that abandonCart
     * deletes.
     */
    public static BaseRequest<Cart> getCart(final int siteId, Response.Listener<Cart> callback, Response.ErrorListener errorListener) {
        JsonRequest<Cart> request = new JsonRequest<>(Request.Method.GET,
                SalesEndpoints.cartUrl(siteId),
                Cart.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    /**
     * The parameter named request is the checkout payload; the queued object is jsonRequest.
     */
    public static BaseRequest<HttpResponseMessage> checkout(final int siteId, ConsumerCheckoutRequest request, Response.Listener<HttpResponseMessage> callback, Response.ErrorListener errorListener) {
        JsonRequest<HttpResponseMessage> jsonRequest = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.checkoutUrl(siteId),
                HttpResponseMessage.class, getDefaultHeaders(), GsonHelper.toJson(request),
                callback, errorListener);
        jsonRequest.setAllowEmpty(true);

        getRequestManager().add(jsonRequest);

        return jsonRequest;
    }

    public static BaseRequest<PaymentMethod> addCreditCardPayment(final int siteId,
                                                                  ConnectCreditCardPaymentAddRequest paymentRequest,
                                                                  Response.Listener<PaymentMethod> callback, Response.ErrorListener errorListener) {
        // Posts the credit card payment request to the site's credit card URL and parses the reply
        // as a PaymentMethod.
        JsonRequest<PaymentMethod> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.creditCardUrl(siteId),
                PaymentMethod.class, getDefaultHeaders(),
                GsonHelper.toJson(paymentRequest), callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    /**
     * Requests a catalog feed reference, then polls with backoff until the requested page of the feed is ready.
     *
     * @param siteId        The site ID.
     * @param callback      The callback.
     * @param errorListener The error listener.
     * @return The request.
     */
    public static BaseRequest<CatalogFeedReference> loadCatalogFeed(final int siteId,
                                                                    final ODataFilters filter,
                                                                    final ODataOrderBy ordering,
                                                                    final int offset,
                                                                    final int limit,
                                                                    final Response.Listener<CatalogFeedResponse> callback,
                                                                    Response.ErrorListener errorListener) {
        // The holder lets the listeners below reach the outer request, which does not exist yet
        // when they are created. It is filled once getCatalogFeedReference returns.
        final ValueHolder<BaseRequest<CatalogFeedReference>> requestHolder = new ValueHolder<>();

        requestHolder.set(getCatalogFeedReference(siteId, filter, ordering, new Response.Listener<CatalogFeedReference>() {
            @Override
            public void onResponse(final CatalogFeedReference reference) {
                // A new backoff is made for each reference response, so every loadCatalogFeed call
                // keeps its own retry state.
                final RetryBackoff retryBackoff = new RetryBackoff();

                // The runnable runs once per attempt. start() triggers the first attempt, and
                // advance() in fetchCatalogFeedPage triggers each later one while the feed is
                // pending.
                retryBackoff.configure(new Runnable() {
                    @Override
                    public void run() {
                        BaseRequest<CatalogFeedResponse> request = fetchCatalogFeedPage(retryBackoff, siteId,
                                reference.getCatalogFeedId(), offset, limit,
                                new Response.Listener<CatalogFeedResponse>() {
                                    @Override
                                    public void onResponse(CatalogFeedResponse response) {
                                        if (response != null) {
                                            // The finished page is tagged with the feed id and an
                                            // expiry taken from the reference. The second
                                            // argument, 30, is passed as it stands.
                                            response.setCatalogFeedId(reference.getCatalogFeedId());
                                            response.setExpirationTime(reference.getExpiresIn(), 30);
                                        }

                                        // A null response is still passed on to the caller, just
                                        // without the feed id and expiry.
                                        callback.onResponse(response);
                                    }
                                }, errorListener);

                        // Each page attempt is attached to the outer reference request through
                        // trackRequest, so the returned handle covers the retries too. This only
                        // happens when the holder has been filled.
                        if (requestHolder.has()) {
                            requestHolder.get().trackRequest(request);
                        }
                    }
                });

                retryBackoff.start();
            }
        }, errorListener));

        // The caller gets the reference request, not any page request. Pages reach the caller only
        // through callback.
        return requestHolder.get();
    }

    // Retries via the backoff while the server is still preparing the feed.
    private static BaseRequest<CatalogFeedResponse> fetchCatalogFeedPage(final RetryBackoff retryBackoff,
                                                                         final int siteId,
                                                                         final String catalogFeedId,
                                                                         final int offset,
                                                                         final int limit,
                                                                         final Response.Listener<CatalogFeedResponse> callback,
                                                                         Response.ErrorListener errorListener) {
        // Wraps getCatalogFeedResponse so that a pending answer triggers another attempt instead
        // of reaching the caller.
        return getCatalogFeedResponse(siteId, catalogFeedId, offset, limit, new Response.Listener<CatalogFeedResponse>() {
            @Override
            public void onResponse(CatalogFeedResponse response) {
                // While the server reports the feed as pending, the backoff schedules another run
                // of the runnable. An HTTP error goes straight to errorListener and stops the
                // retries.
                if (response.requestPending()) {
                    retryBackoff.advance();
                } else {
                    callback.onResponse(response);
                }
            }
        }, errorListener);
    }

    public static BaseRequest<CatalogFeedReference> getCatalogFeedReference(final int siteId,
                                                                            final ODataFilters filters,
                                                                            final ODataOrderBy ordering,
                                                                            Response.Listener<CatalogFeedReference> callback,
                                                                            Response.ErrorListener errorListener) {
        // POST with no body: the filters and ordering are encoded into the URL by
        // catalogFeedODataUrl.
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.catalogFeedODataUrl(siteId, filters, ordering),
                CatalogFeedReference.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    public static BaseRequest<CatalogFeedReference> getCatalogFeedReferenceFiltered(final int siteId,
                                                                                    final ODataFilters filters,
                                                                                    Response.Listener<CatalogFeedReference> callback,
                                                                                    Response.ErrorListener errorListener) {
        // Same request as getCatalogFeedReference with no ordering, passed as null.
        return getCatalogFeedReference(siteId, filters, null, callback, errorListener);
    }

    public static BaseRequest<CatalogFeedReference> getAppointmentFeedReference(final int siteId, AppointmentSearchDefinition searchDefinition, Response.Listener<CatalogFeedReference> callback, Response.ErrorListener errorListener) {
        // Unlike the OData feed, the appointment search is sent as a JSON body and not in the URL.
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.appointmentCatalogUrl(siteId),
                CatalogFeedReference.class, getDefaultHeaders(),
                GsonHelper.toJson(searchDefinition),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    public static BaseRequest<CatalogFeedReference> getCatalogFeedReferenceByCategory(final int siteId,
                                                                                      final int serviceCategoryId,
                                                                                      @NonNull CServiceCategoryType cServiceCategoryType,
                                                                                      Response.Listener<CatalogFeedReference> callback,
                                                                                      Response.ErrorListener errorListener) {
        // The category id and its CServiceCategoryType are built into the URL, and the POST has no
        // body; the type must not be null.
        JsonRequest<CatalogFeedReference> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.scheduleItemCatalogUrl(siteId, serviceCategoryId, cServiceCategoryType),
                CatalogFeedReference.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    public static BaseRequest<CatalogFeedResponse> getCatalogFeedResponse(final int siteId,
                                                                          final String catalogFeedId,
                                                                          final int offset,
                                                                          final int limit,
                                                                          Response.Listener<CatalogFeedResponse> callback,
                                                                          Response.ErrorListener errorListener) {
        // Offset and limit select the page within the feed named by catalogFeedId and are placed
        // in the URL.
        JsonRequest<CatalogFeedResponse> request = new JsonRequest<>(Request.Method.GET,
                SalesEndpoints.catalogFeedUrl(siteId, catalogFeedId, offset, limit),
                CatalogFeedResponse.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    public static BaseRequest<CartPackage> addPackageToCart(final int siteId,
                                                            AddPackageToCartRequest payload,
                                                            Response.Listener<CartPackage> callback,
                                                            Response.ErrorListener errorListener) {
        // POST to the packages cart URL adds a package; updateCartPackage sends PUT to the same
        // URL with the package as the body.
        JsonRequest<CartPackage> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.packagesCartUrl(siteId),
                CartPackage.class, getDefaultHeaders(),
                GsonHelper.toJson(payload),
                callback, errorListener);

        getRequestManager().add(request);
        return request;
    }

    public static BaseRequest<CartPackage> updateCartPackage(final int siteId,
                                                             CartPackage cartPackage,
                                                             Response.Listener<CartPackage> callback,
                                                             Response.ErrorListener errorListener) {
        JsonRequest<CartPackage> request = new JsonRequest<>(Request.Method.PUT,
                SalesEndpoints.packagesCartUrl(siteId),
                CartPackage.class, getDefaultHeaders(),
                GsonHelper.toJson(cartPackage),
                callback, errorListener);

        getRequestManager().add(request);
        return request;
    }

    public static BaseRequest<Void> uploadContractSignature(final int siteId,
                                                            String packageCatalogItemId,
                                                            final byte[] signatureContent,
                                                            Response.Listener<Void> callback,
                                                            Response.ErrorListener errorListener) {
        // Multipart PUT with a single part named contract_signature that holds the signature
        // bytes. The name array and the content array are paired by index.
        MultipartRequest<Void> request = new MultipartRequest<>(Request.Method.PUT,
                SalesEndpoints.packageContractSignatureUrl(siteId, packageCatalogItemId),
                Void.class, getDefaultHeaders(),
                callback, errorListener,
                new String[]{"contract_signature"},
                new byte[][]{signatureContent});

        getRequestManager().add(request);
        return request;
    }


    public static BaseRequest<CartDiscountItem> applyCartDiscount(final int siteId,
                                                                  final String promotionCode,
                                                                  Response.Listener<CartDiscountItem> callback,
                                                                  Response.ErrorListener errorListener) {
        // The body is the promotion code alone, serialized by GsonHelper, and the server returns
        // the discount it applied.
        JsonRequest<CartDiscountItem> request = new JsonRequest<>(Request.Method.POST,
                SalesEndpoints.promotionsUrl(siteId),
                CartDiscountItem.class, getDefaultHeaders(),
                GsonHelper.toJson(promotionCode),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }

    public static BaseRequest<Void> removeCartDiscount(final int siteId,
                                                       final String appliedDiscountId,
                                                       Response.Listener<Void> callback,
                                                       Response.ErrorListener errorListener) {
        // DELETE on the URL of the applied discount. setAllowEmpty is not set here even though the
        // type is Void.
        JsonRequest<Void> request = new JsonRequest<>(Request.Method.DELETE,
                SalesEndpoints.discountUrl(siteId, appliedDiscountId),
                Void.class, getDefaultHeaders(),
                callback, errorListener);

        getRequestManager().add(request);

        return request;
    }
}
