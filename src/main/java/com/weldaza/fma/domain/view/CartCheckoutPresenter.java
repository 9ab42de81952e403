/*
 * Runs the shopping and checkout flow of the mobile app against the sales API for the signed-in
 * contact's site, and reports each result through optional listener interfaces. Catalog loading
 * asks for a catalog feed reference and then polls that feed through a RetryBackoff until the
 * server stops reporting it as pending. The sorted, filtered entries build up in the shared
 * cartItems list. Cart edits, discounts, payment configuration and billing info are each a single
 * request whose outcome goes to one listener. checkout() submits the cart, then polls its state
 * every 500 ms until a final state picks either the error callback or a client reload followed by
 * the success callback.
 */
package com.weldaza.fma.domain.view;

import timber.log.Timber;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.GetClientsRequest;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.CatalogFeedItemPackageSortOrder;
import com.weldaza.fma.model.helpers.ServiceCategoryComparator;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.RequestManager;
import com.weldaza.fma.util.StringUtils;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.payments.BillingInfoItem;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.odata.FilterGrouping;
import com.galrelor.android.api.sales.model.pos.odata.FilterPair;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.android.util.api.RetryBackoff;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.connect.utils.time.DateTimeFormats;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.ProgramType;
import com.galrelor.domain.ServiceCategory;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every listener is optional and is checked for null at the moment a response arrives, so a view
 * can detach through reset() while requests are still in flight.
 */
public class CartCheckoutPresenter extends BasePresenter {

    /**
     * Builds up across catalog responses and is emptied only by clearCartItems or clearCatalog.
     * addClassToCart and addAppointmentToCart start a feed request only while this list is empty.
     * The catalog listener gets this same list instance, not a copy.
     */
    private ArrayList<CatalogItemOrPackageContainer> cartItems = new ArrayList<>();
    /**
     * Null means the categories are not loaded yet, and loadServiceCategories treats it as its
     * cache. addClassToCart and addAppointmentToCart replace it with the single pricing category.
     */
    private ServiceCategory[] serviceCategories;

    /**
     * The last catalog feed page, its expiry and its feed id. Together they let
     * loadCatalogForCategory ask for the next page of a feed that has not expired instead of
     * starting a new one. The expiry and the id are overwritten only by non-null values.
     */
    private CatalogFeedResponse catalogFeedResponse;
    private Calendar expirationDate;
    private String catalogFeedId;

    private CatalogListener catalogListener;
    private CheckoutListener checkoutListener;
    private SimpleErrorCallback simpleErrorCallback;
    private OrderErrorCallback orderErrorCallback;
    private RegionListener regionListener;
    private PaymentConfigListener paymentConfigListener;
    private CartListener cartListener;
    private BillingInfoListener billingInfoListener;
    private PaymentMethodListener paymentMethodListener;

    /**
     * Shared failure hook that several listener types extend, so one onError(Exception) can
     * receive a VolleyError from any request.
     */
    public interface ErrorCallback {
        void onError(final Exception error);
    }

    /**
     * onError receives failures from the category, package feed and catalog item requests.
     * onCatalogItemsLoaded receives the whole accumulated cartItems list, not only the latest
     * batch.
     */
    public interface CatalogListener extends ErrorCallback {
        void onServiceCategoriesLoaded(ServiceCategory[] categories);

        void onCatalogItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> catalogItems);
    }

    /**
     * onCheckoutSuccess fires only after the polled cart reaches a success state and the client
     * has been handled. onCheckoutError covers a failed submit, a failure cart state, a null cart
     * and a failed poll.
     */
    public interface CheckoutListener {
        void onCheckoutSuccess();

        void onCheckoutError(Exception error);
    }

    public interface SimpleErrorCallback extends ErrorCallback {
    }

    public interface OrderErrorCallback extends ErrorCallback {
    }

    /**
     * selectedIndex is the value ReferenceDataCache.findStudioCountryIndex computes for the loaded
     * list.
     */
    public interface RegionListener {
        void onRegionsError(Exception error);

        void onRegionsLoaded(List<WorldRegionCountry> regions, int selectedIndex);
    }

    /**
     * The configuration passed to onPaymentConfigLoaded already has billing info item ids assigned
     * from a second request.
     */
    public interface PaymentConfigListener {
        void onPaymentConfigError(Exception error);

        void onPaymentConfigLoaded(PaymentConfiguration config);
    }

    /**
     * onDiscountError is used only when applying a discount fails. Other cart request failures go
     * to onCartError, and successful edits go to onCartUpdated.
     */
    public interface CartListener {
        void onCartUpdated();

        void onCartLoaded(Cart cart);

        void onCartError(Exception error);

        void onDiscountError(Exception error);
    }

    /**
     * The requested paymentMethodId is passed back with the result so the receiver can match it to
     * its request.
     */
    public interface PaymentMethodListener {
        void onPaymentMethodLoaded(PaymentMethod method, String paymentMethodId);

        void onPaymentMethodError(Exception error);
    }

    /**
     * onBillingInfoRemoved receives the id taken from the PaymentMethod before the delete request
     * was sent.
     */
    public interface BillingInfoListener extends ErrorCallback {
        void onBillingInfoRemoved(long billingInfoItemId);
    }

    /**
     * Clears every listener after the base reset so that responses arriving later reach no
     * detached view. The cached catalog and cart items are left as they are, so call clearCatalog
     * separately to drop them.
     */
    @Override
    public void reset() {
        super.reset();
        setCatalogListener((CatalogListener)null);
        setCheckoutListener((CheckoutListener)null);
        setSimpleErrorCallback((SimpleErrorCallback)null);
        setRegionListener((RegionListener)null);
        setOrderErrorCallback((OrderErrorCallback)null);
        setPaymentMethodListener((PaymentMethodListener)null);
        setBillingInfoListener((BillingInfoListener)null);
        setPaymentConfigListener((PaymentConfigListener)null);
        setCartListener((CartListener)null);
    }

    public void setPaymentMethodListener(final PaymentMethodListener paymentMethodListener) {
        this.paymentMethodListener = paymentMethodListener;
    }

    /**
     * The anonymous callbacks call this getter when the response arrives, so they see whatever
     * listener is set then, not the one set when the request started.
     */
    public CatalogListener getCatalogListener() {
        return catalogListener;
    }

    public void setCatalogListener(final CatalogListener catalogListener) {
        this.catalogListener = catalogListener;
    }

    public void setCheckoutListener(final CheckoutListener checkoutListener) {
        this.checkoutListener = checkoutListener;
    }

    public void setSimpleErrorCallback(SimpleErrorCallback errorCallback) {
        this.simpleErrorCallback = errorCallback;
    }

    public void setOrderErrorCallback(OrderErrorCallback orderErrorCallback) {
        this.orderErrorCallback = orderErrorCallback;
    }

    public void setRegionListener(RegionListener regionListener) {
        this.regionListener = regionListener;
    }

    public void setCartListener(final CartListener cartListener) {
        this.cartListener = cartListener;
    }

    public void setPaymentConfigListener(PaymentConfigListener configListener) {
        this.paymentConfigListener = configListener;
    }

    public void setBillingInfoListener(BillingInfoListener billingInfoListener) {
        this.billingInfoListener = billingInfoListener;
    }

    /**
     * Keeps non-media categories that pass the gym's id filter, then sorts them with
     * ServiceCategoryComparator. Example: the filter is {"3","x","7"} and the categories have ids
     * 3, 5 and 7, where 7 is MEDIA. "x" logs a NumberFormatException and matches nothing. Category
     * 3 is kept, 5 is dropped because it is not listed, and 7 is dropped because it is media. With
     * a null or empty filter, every non-media category is kept.
     */
    private ServiceCategory[] filterCategories(ServiceCategory[] categories) {
        String[] serviceCategoryIds = Application.getInstance().getCredentialsManager().getGymInfo().getSettings().getServiceCategoriesIdsFilter();
        List<ServiceCategory> displayCategories = new ArrayList<>();
        for (ServiceCategory category : categories) {
            boolean isMedia = category.getType() == ProgramType.MEDIA;
            boolean enabled = true;
            // A null or empty id list means no filtering. In that case enabled stays true for
            // every category.
            if (serviceCategoryIds != null && serviceCategoryIds.length > 0) {
                enabled = false;
                for (String serviceCategoryId : serviceCategoryIds) {
                    try {
                        // Each filter string is parsed again for each category, so a malformed
                        // entry is logged once per category and never matches.
                        int id = Integer.valueOf(serviceCategoryId);
                        if (category.getId() == id) {
                            enabled = true;
                        }
                    } catch (NumberFormatException ex) {
                        Timber.e(ex);
                    }
                }
            }
            // Media categories are excluded even when their id is listed in the filter.
            if (enabled && !isMedia) {
                displayCategories.add(category);
            }
        }

        Collections.sort(displayCategories, new ServiceCategoryComparator());

        return displayCategories.toArray(new ServiceCategory[displayCategories.size()]);
    }

    /**
     * Drops every cache, so the next loadServiceCategories and loadCatalogForCategory calls fetch
     * fresh data from the server.
     */
    public void clearCatalog() {
        serviceCategories = null;
        catalogFeedResponse = null;
        expirationDate = null;
        catalogFeedId = null;
        clearCartItems();
    }

    public void clearCartItems() {
        cartItems.clear();
    }

    /**
     * Works in two stages. First it fetches and filters the categories, then it fetches the
     * package feed, and it adds the autopay category when that feed has entries. The cache is set
     * only after both stages succeed, so a call made while they are in flight starts another pair
     * of requests. A failure in either stage goes to the same catalog onError.
     */
    public void loadServiceCategories() {
        // If we don't have data
        if (serviceCategories == null) {
            final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getCatalogListener() != null) {
                        getCatalogListener().onError(error);
                    }
                }
            };
            ApiProvider.getInstance().getClientService().getServiceCategories(siteId,
                    new Response.Listener<ServiceCategory[]>() {
                @Override
                public void onResponse(ServiceCategory[] categories) {
                    final ArrayList<ServiceCategory> categoryList = new ArrayList<>(Arrays.asList(filterCategories(categories)));

                    // The ODataFilters value returned by fetchPackageFeed is not needed here and
                    // is discarded.
                    fetchPackageFeed(siteId, new Response.Listener<CatalogFeedResponse>() {
                        @Override
                        public void onResponse(CatalogFeedResponse feedResponse) {
                            // A feed count of zero means no autopay category is shown.
                            if (feedResponse.getCount() > 0) {
                                categoryList.add(createPosAutopayCategory());
                            }

                            serviceCategories = categoryList.toArray(new ServiceCategory[categoryList.size()]);

                            if (getCatalogListener() != null) {
                                getCatalogListener().onServiceCategoriesLoaded(serviceCategories);
                            }
                        }
                    }, errorListener);
                }
            }, errorListener);
        } else if (getCatalogListener() != null) {
            // Cached path: the listener is called synchronously, before this method returns.
            getCatalogListener().onServiceCategoriesLoaded(serviceCategories);
        }
    }

    /**
     * Asks for a feed reference limited to packages that have a contract, adding a location filter
     * when one is set. It then polls that feed through pollPackageFeed under a RetryBackoff. The
     * finished response is stamped with the reference's feed id and expiry before it reaches
     * listener. The filters are returned only for the caller's use.
     */
    @NonNull
    private ODataFilters fetchPackageFeed(String siteId, final Response.Listener<CatalogFeedResponse> listener, final Response.ErrorListener errorListener) {
        ODataFilters oDataFilters = new ODataFilters();
        oDataFilters.addOrSet(new FilterGrouping(ODataFilters.Operator.AND)
                .add(new FilterPair("ItemType", ODataFilters.FilterType.EQ, "Package"))
                .add(new FilterPair("HasContract", ODataFilters.FilterType.EQ, true)));
        Integer locationId = Application.getInstance().getSelectedGym().getLocationID();
        // A location id of 0 is treated as "no location", so the UsedAtLocationId filter is left
        // out.
        if (locationId != null && locationId == 0) {
            locationId = null;
        }
        if (locationId != null) {
            oDataFilters.addOrSet(new FilterPair("UsedAtLocationId", ODataFilters.FilterType.EQ, locationId));
        }

        // parseIntOrZero gives 0 for a site id that is not numeric instead of throwing.
        final int siteIdValue = StringUtils.parseIntOrZero(siteId);

        SalesApi.getCatalogFeedReferenceFiltered(
                siteIdValue,
                oDataFilters,
                new Response.Listener<CatalogFeedReference>() {
                    @Override
                    public void onResponse(final CatalogFeedReference reference) {
                        final RetryBackoff retryBackoff = new RetryBackoff();
                        // The runnable is run again each time the backoff advances. Each run sends
                        // one poll request, so configure must be called before start.
                        retryBackoff.configure(new Runnable() {

                            @Override
                            public void run() {
                                pollPackageFeed(retryBackoff, siteIdValue, reference.getCatalogFeedId(), new Response.Listener<CatalogFeedResponse>() {
                                    @Override
                                    public void onResponse(CatalogFeedResponse feedResponse) {
                                        if (feedResponse != null) {
                                            feedResponse.setCatalogFeedId(reference.getCatalogFeedId());
                                            // The expiry comes from the reference's expiresIn
                                            // value. The second argument is passed unchanged.
                                            feedResponse.setExpirationTime(reference.getExpiresIn(), 30);
                                        }
                                        listener.onResponse(feedResponse);
                                    }
                                }, errorListener);
                            }
                        });
                        retryBackoff.start();
                    }
                }, errorListener);
        return oDataFilters;
    }

    /**
     * Separates a pending feed from a ready one. While the feed is pending it calls
     * backoff.advance(), which reschedules the configured runnable. Otherwise it hands the
     * response to listener. Request errors go straight to errorListener and are not retried here.
     */
    private static BaseRequest<CatalogFeedResponse> pollPackageFeed(
            final RetryBackoff backoff,
            int siteId,
            String catalogFeedId,
            final Response.Listener<CatalogFeedResponse> listener,
            Response.ErrorListener errorListener) {
        return SalesApi.getCatalogFeedResponse(
                siteId,
                catalogFeedId,
                1,
                1,
                new Response.Listener<CatalogFeedResponse>() {
                    @Override
                    public void onResponse(CatalogFeedResponse feedResponse) {
                        if (feedResponse.requestPending()) {
                            // Still pending, keep polling the request
                            backoff.advance();
                        } else {
                            listener.onResponse(feedResponse);
                        }
                    }
                }, errorListener);
    }

    public ServiceCategory[] getServiceCategories() {
        return serviceCategories;
    }

    /**
     * The id 42096 is the same value loadCatalogForCategory checks to switch to the
     * package-with-contract filter, so both places must change together.
     */
    public static ServiceCategory createPosAutopayCategory() {
        return new ServiceCategory(42096,
                Application.getInstance().getString(R.string.pos_autopay_category), ProgramType.OTHER);
    }

    /**
     * Id 0 with the pricing options label. addClassToCart and addAppointmentToCart use it as the
     * only category.
     */
    public ServiceCategory createPricingCategory() {
        return new ServiceCategory(0,
                Application.getInstance().getString(R.string.profile_myaccount_pricing_options), ProgramType.OTHER);
    }

    /**
     * Builds filters for the category. The autopay id selects packages with a contract, and any
     * other id selects by ServiceCategoryId, plus an optional location filter. Results are stored
     * as the new cached page and added to cartItems with the contract filter on.
     */
    public void loadCatalogForCategory(final ServiceCategory category) {
        final ODataFilters catalogOptions = new ODataFilters();
        // autopay category
        if (category.getId() == 42096) {
            catalogOptions.addOrSet(new FilterGrouping(ODataFilters.Operator.AND)
                    .add(new FilterPair("ItemType", ODataFilters.FilterType.EQ, "Package"))
                    .add(new FilterPair("HasContract", ODataFilters.FilterType.EQ, true)));
        } else {
            catalogOptions.addOrSet(new FilterPair("ServiceCategoryId", ODataFilters.FilterType.EQ, category.getId()));
        }
        Integer locationId = Application.getInstance().getSelectedGym().getLocationID();
        if (locationId != null && locationId == 0) {
            locationId = null;
        }
        if (locationId != null) {
            catalogOptions.addOrSet(new FilterPair("UsedAtLocationId", ODataFilters.FilterType.EQ, locationId));
        }

        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();

        // Stores the response as the cached page before publishing it, so the next call can
        // continue from its skip value.
        final Response.Listener<CatalogFeedResponse> listener = new Response.Listener<CatalogFeedResponse>() {

            @Override
            public void onResponse(CatalogFeedResponse feedResponse) {
                catalogFeedResponse = feedResponse;
                if (feedResponse.getExpirationDate() != null) {
                    expirationDate = feedResponse.getExpirationDate();
                }
                if (feedResponse.getCatalogFeedId() != null) {
                    catalogFeedId = feedResponse.getCatalogFeedId();
                }
                publishCatalogItems(CartItemUtil.getListFromCatalogFeedResponse(feedResponse), category, false);
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getCatalogListener() != null) {
                    getCatalogListener().onError(error);
                }
            }
        };

        // Next-page branch: a cached page has not expired yet. Example: the cached skip is 0, so
        // this asks for skip 50 and take 50 of the cached feed id. catalogOptions is not sent in
        // this branch.
        if (catalogFeedResponse != null && expirationDate != null && expirationDate.after(Calendar.getInstance())) {
            SalesApi.getCatalogFeedResponse(StringUtils.parseIntOrZero(siteId),
                    catalogFeedId, catalogFeedResponse.getSkip() + 50,
                    50, listener, errorListener);
        } else {
            // New feed branch: starts at skip 0 with 50 entries, using the filters built above.
            SalesApi.loadCatalogFeed(StringUtils.parseIntOrZero(siteId),
                    catalogOptions, null, 0, 50, listener, errorListener);
        }
    }

    /**
     * Replaces the categories with the pricing category. If cartItems is empty, it requests a feed
     * reference for the class id, using the Enrollment item type when the object is an Enrollment
     * and Class otherwise. It then polls the feed and publishes every entry, with the contract
     * filter off. It returns false exactly when that request was started, and true when items were
     * already loaded and nothing was sent.
     */
    public boolean addClassToCart(ClassTypeObject classSchedule) {
        boolean clientInfoComplete = true;
        final CServiceCategoryType itemType = classSchedule instanceof Enrollment ?
                CServiceCategoryType.Enrollment : CServiceCategoryType.Class;
        final ServiceCategory pricingCategory = createPricingCategory();
        // From here on, loadServiceCategories returns only this cached pricing category until
        // clearCatalog runs.
        serviceCategories = new ServiceCategory[] {pricingCategory};

        if (cartItems.size() == 0) {
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getCatalogListener() != null) {
                        getCatalogListener().onError(error);
                    }
                }
            };

            final int siteId = StringUtils.parseIntOrZero(Application.getInstance().getCredentialsManager().getContact().getSiteid());

            SalesApi.getCatalogFeedReferenceByCategory(siteId,
                    classSchedule.getId(),
                    itemType,
                    new Response.Listener<CatalogFeedReference>() {
                        @Override
                        public void onResponse(final CatalogFeedReference reference) {
                            final RetryBackoff retryBackoff = new RetryBackoff();
                            retryBackoff.configure(new Runnable() {

                                @Override
                                public void run() {
                                    pollClassFeed(retryBackoff, siteId, reference.getCatalogFeedId(), new Response.Listener<CatalogFeedResponse>() {
                                        @Override
                                        public void onResponse(CatalogFeedResponse feedResponse) {
                                            if (feedResponse != null) {
                                                feedResponse.setCatalogFeedId(reference.getCatalogFeedId());
                                                feedResponse.setExpirationTime(reference.getExpiresIn(), 30);
                                            }
                                            publishCatalogItems(CartItemUtil.getListFromCatalogFeedResponse(feedResponse), pricingCategory, true);
                                        }
                                    }, errorListener);
                                }
                            });
                            retryBackoff.start();
                        }
                    }, errorListener);
            clientInfoComplete = false;
        }

        return clientInfoComplete;
    }

    /**
     * Wraps the schedule's id in an Enrollment so that addClassToCart picks the Enrollment item
     * type. The boolean result is dropped.
     */
    public void enrollInClass(ClassSchedule classSchedule) {
        Enrollment enrollment = new Enrollment();
        enrollment.setId(classSchedule.getId());

        addClassToCart(enrollment);
    }

    /**
     * Same flow as addClassToCart, but the feed reference comes from an appointment search built
     * from the appointment's time, staff, location and session type. It returns false exactly when
     * a request was started.
     */
    public boolean addAppointmentToCart(Appointment appointment) {
        boolean clientInfoComplete = true;
        final ServiceCategory pricingCategory = createPricingCategory();
        serviceCategories = new ServiceCategory[] {pricingCategory};

        if (cartItems.size() == 0) {
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getCatalogListener() != null) {
                        getCatalogListener().onError(error);
                    }
                }
            };

            final int siteId = StringUtils.parseIntOrZero(Application.getInstance().getCredentialsManager().getContact().getSiteid());
            SalesApi.getAppointmentFeedReference(siteId, buildAppointmentSearch(appointment), new Response.Listener<CatalogFeedReference>() {

                @Override
                public void onResponse(final CatalogFeedReference reference) {
                    final RetryBackoff retryBackoff = new RetryBackoff();
                    retryBackoff.configure(new Runnable() {

                        @Override
                        public void run() {
                            pollClassFeed(retryBackoff, siteId, reference.getCatalogFeedId(), new Response.Listener<CatalogFeedResponse>() {

                                @Override
                                public void onResponse(CatalogFeedResponse feedResponse) {
                                    if (feedResponse != null) {
                                        feedResponse.setCatalogFeedId(reference.getCatalogFeedId());
                                        feedResponse.setExpirationTime(reference.getExpiresIn(), 30);
                                    }
                                    publishCatalogItems(CartItemUtil.getListFromCatalogFeedResponse(feedResponse), pricingCategory, true);
                                }
                            }, errorListener);
                        }
                    });
                    retryBackoff.start();
                }
            }, errorListener);

            clientInfoComplete = false;
        }

        return clientInfoComplete;
    }

    /**
     * Same pending or ready split as pollPackageFeed, but it asks for skip 0 and take 50, the
     * first-page values that loadCatalogForCategory uses for a new feed.
     */
    private static BaseRequest<CatalogFeedResponse> pollClassFeed(
            final RetryBackoff backoff,
            int siteId,
            String catalogFeedId,
            final Response.Listener<CatalogFeedResponse> listener,
            Response.ErrorListener errorListener) {
        return SalesApi.getCatalogFeedResponse(
                siteId,
                catalogFeedId,
                0,
                50,
                new Response.Listener<CatalogFeedResponse>() {
                    @Override
                    public void onResponse(CatalogFeedResponse feedResponse) {
                        if (feedResponse.requestPending()) {
                            // Still pending, keep polling the request
                            backoff.advance();
                        } else {
                            listener.onResponse(feedResponse);
                        }
                    }
                }, errorListener);
    }

    /**
     * Start time and session type are always set, so the appointment needs a session type. End
     * time, staff and location are added only when present.
     */
    private AppointmentSearchDefinition buildAppointmentSearch(Appointment appointment) {
        AppointmentSearchDefinition searchDefinition = new AppointmentSearchDefinition();

        searchDefinition.setStart(DateTimeFormats.DATE_TIME.format(appointment.getStartDateTime()));
        if (appointment.getEndDateTime() != null) {
            searchDefinition.setEnd(DateTimeFormats.DATE_TIME.format(appointment.getEndDateTime()));
        }

        if (appointment.getStaff() != null) {
            // The staff id is narrowed to int with intValue(), so the staff object must have a
            // non-null id.
            searchDefinition.setStaffId(appointment.getStaff().getId().intValue());
        }
        if (appointment.getLocation() != null) {
            searchDefinition.setLocationId(appointment.getLocation().getId());
        }
        searchDefinition.setSessionTypeId(appointment.getSessionType().getId());
        return searchDefinition;
    }

    /**
     * Takes the sort order from gym settings, or PRICE_ASC when there are no settings, and wraps
     * it in the DEALS_FIRST comparator. Only the incoming batch is sorted before it is added.
     * Entries without a package are always kept, and packages are kept when ignoreHasContract is
     * set or they have a contract. Example: the batch is a plain item, a package without a
     * contract and a package with one, with ignoreHasContract false, so two entries are added.
     */
    private void publishCatalogItems(List<CatalogItemOrPackageContainer> catalogItems, ServiceCategory category, boolean ignoreHasContract) {
        GymSettings settings = Application.getInstance().getCredentialsManager().getGymSettings();
        CatalogFeedItemPackageSortOrder sortOrder = settings == null ?
                CatalogFeedItemPackageSortOrder.PRICE_ASC  : settings.getCatalogFeedItemPackageSortOrder();

        Collections.sort(catalogItems, CatalogFeedItemPackageSortOrder.DEALS_FIRST.getComparator(sortOrder.getComparator()));

        for (CatalogItemOrPackageContainer item : catalogItems) {
            if (item.getPackage() == null || ignoreHasContract || item.getPackage().isContract()) {
                cartItems.add(item);
            }
        }

        if (getCatalogListener() != null) {
            // The listener receives the whole accumulated list, including entries from earlier
            // batches.
            getCatalogListener().onCatalogItemsLoaded(category, cartItems);
        }
    }

    /**
     * Loads the payment configuration and then the billing info. The billing item ids are assigned
     * onto the configuration before the listener sees it. A failure at either stage goes to
     * onPaymentConfigError. Integer.valueOf throws before any request if the site id is not
     * numeric.
     */
    public void loadPaymentConfiguration() {
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        PaymentUtils.getPaymentConfiguration(Integer.valueOf(siteId), new Response.Listener<PaymentConfiguration>() {
            @Override
            public void onResponse(final PaymentConfiguration paymentConfiguration) {
                ApiProvider.getInstance().getReviewService().getBillingInfo(new Response.Listener<BillingInfoItem[]>() {
                    @Override
                    public void onResponse(BillingInfoItem[] billingInfoItems) {
                        paymentConfiguration.assignBillingInfoItemIds(billingInfoItems);
                        if (paymentConfigListener != null) {
                            paymentConfigListener.onPaymentConfigLoaded(paymentConfiguration);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (paymentConfigListener != null) {
                            paymentConfigListener.onPaymentConfigError(volleyError);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (paymentConfigListener != null) {
                    paymentConfigListener.onPaymentConfigError(volleyError);
                }
            }
        });
    }

    /**
     * Abandons the current cart first. Only after that succeeds does it queue one add request for
     * each non-null argument into a new RequestManager that reports to requestCallback. If
     * abandoning fails, only cartListener.onCartError is called and requestCallback receives
     * nothing.
     */
    public void addItemsToCart(final CatalogItem catalogItem, final Long itemId, final CatalogPackage catalogPackage, final RequestManager.RequestCallback requestCallback) {
        final int siteId = Integer.valueOf(Application.getInstance().getCredentialsManager().getContact().getSiteid());

        SalesApi.abandonCart(siteId, new CartAbandonReason(), new Response.Listener<HttpResponseMessage>() {
            @Override
            public void onResponse(HttpResponseMessage response) {
                // All queued requests share this manager's success and error listeners.
                RequestManager requestManager = new RequestManager(requestCallback);
                if (catalogItem != null) {
                    requestManager.addRequest(SalesApi.addCatalogItemToCart(
                            siteId,
                            catalogItem,
                            requestManager.getSuccessListener(),
                            requestManager.getErrorListener()));
                }
                if (itemId != null) {
                    requestManager.addRequest(SalesApi.addCartItemById(
                            siteId,
                            itemId.intValue(),
                            requestManager.getSuccessListener(),
                            requestManager.getErrorListener()));
                }
                if (catalogPackage != null) {
                    AddPackageToCartRequest addPackageToCartRequest = new AddPackageToCartRequest();
                    addPackageToCartRequest.setCatalogPackage(catalogPackage);
                    requestManager.addRequest(SalesApi.addPackageToCart(
                            siteId,
                            addPackageToCartRequest,
                            requestManager.getSuccessListener(),
                            requestManager.getErrorListener()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cartListener != null) {
                    cartListener.onCartError(error);
                }
            }
        });
    }

    public void loadCart() {
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        SalesApi.getCart(Integer.valueOf(siteId), new Response.Listener<Cart>() {

            @Override
            public void onResponse(Cart cart) {
                if (cartListener != null) {
                    cartListener.onCartLoaded(cart);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (cartListener != null) {
                    cartListener.onCartError(volleyError);
                }
            }
        });
    }

    /**
     * A successful apply only signals onCartUpdated, and the returned discount item is ignored. A
     * failure goes to onDiscountError, not onCartError.
     */
    public void applyDiscount(String discountCode) {
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        SalesApi.applyCartDiscount(Integer.valueOf(siteId), discountCode, new Response.Listener<CartDiscountItem>() {

            @Override
            public void onResponse(CartDiscountItem discountItem) {
                if (cartListener != null) {
                    cartListener.onCartUpdated();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (cartListener != null) {
                    cartListener.onDiscountError(volleyError);
                }
            }
        });
    }

    /**
     * A null discount sends no request and calls onCartUpdated synchronously.
     */
    public void removeDiscount(CartDiscountItem discount) {
        if (discount == null) {
            if (cartListener != null) {
                cartListener.onCartUpdated();
            }
        } else {
            final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
            SalesApi.removeCartDiscount(Integer.valueOf(siteId), discount.getId(), new Response.Listener<Void>() {

                @Override
                public void onResponse(Void v) {
                    if (cartListener != null) {
                        cartListener.onCartUpdated();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (cartListener != null) {
                        cartListener.onCartError(volleyError);
                    }
                }
            });
        }
    }

    /**
     * Uses the cart package update call. The returned package is ignored, and success only signals
     * onCartUpdated.
     */
    public void addPackageToCart(CartPackage cartPackage) {
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        SalesApi.updateCartPackage(Integer.valueOf(siteId), cartPackage, new Response.Listener<CartPackage>() {
            @Override
            public void onResponse(CartPackage cartPackage) {
                if (cartListener != null) {
                    cartListener.onCartUpdated();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (cartListener != null) {
                    cartListener.onCartError(volleyError);
                }
            }
        });
    }

    /**
     * The request is sent with null listeners, so neither its result nor its failure is observed.
     */
    public void abandonCart() {
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        SalesApi.abandonCart(Integer.valueOf(siteId), new CartAbandonReason(), null, null);
    }

    /**
     * If PaymentUtils finds a package in the cart, the package is updated first and payments are
     * applied only after that succeeds. If the update fails, onCartError fires and no payment is
     * applied. Either way, onCartUpdated fires when the payments task completes, whatever its
     * Boolean result.
     */
    public void checkoutCart(final Cart cart, final Map<PaymentMethod, BigDecimal> savedCards) {
        final int siteId = Integer.valueOf(Application.getInstance().getCredentialsManager().getContact().getSiteid());
        final CartPackage cartPackage = PaymentUtils.getCartPackage(cart);

        if (cartPackage != null) {
            // Update the cart package first, then apply the payments.
            SalesApi.updateCartPackage(siteId, cartPackage, new Response.Listener<CartPackage>() {
                @Override
                public void onResponse(CartPackage cartPackage) {
                    PaymentUtils.applyPayments(cart, savedCards, siteId, new TaskCallback<Boolean>() {
                        @Override
                        public void onTaskComplete(Boolean result) {
                            if (cartListener != null) {
                                cartListener.onCartUpdated();
                            }
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (cartListener != null) {
                        cartListener.onCartError(volleyError);
                    }
                }
            });
        } else {
            PaymentUtils.applyPayments(cart, savedCards, siteId, new TaskCallback<Boolean>() {
                @Override
                public void onTaskComplete(Boolean result) {
                    if (cartListener != null) {
                        cartListener.onCartUpdated();
                    }
                }
            });
        }
    }

    /**
     * pollCartState returns early while this is true. The checkout response sets it to false
     * before polling is scheduled.
     */
    private boolean checkoutInProgress;

    /**
     * Submits the cart, with a ConsumerCheckoutRequest only when the master location id is not 0.
     * The submit response alone does not decide success or failure. That is left to the cart state
     * polling started 500 ms later.
     */
    public void checkout() {
        final GymSessionManager credentialsManager = Application.getInstance().getCredentialsManager();
        final String siteId = credentialsManager.getContact().getSiteid();
        final int siteIdInt = Integer.valueOf(siteId);
        final int locationId = credentialsManager.getMasterLocationId();
        SalesApi.checkout(siteIdInt,
                locationId == 0 ? null : new ConsumerCheckoutRequest(locationId),
                new Response.Listener<HttpResponseMessage>() {
                    @Override
                    public void onResponse(HttpResponseMessage message) {
                        checkoutInProgress = false;
                        // and keep polling the cart if it's still going
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollCartState();
                            }
                        }, 500);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (checkoutListener != null) {
                            checkoutListener.onCheckoutError(volleyError);
                        }
                    }
                }
        );
    }

    /**
     * Reads the cart state and chooses the outcome. OrderProcessingFailed, Abandoned and Active
     * report a checkout error. Finalized, Creating and Created move on to the client reload.
     * Locked and OrderCreated schedule another poll after 500 ms, which repeats for as long as the
     * state stays in one of those two.
     */
    private void pollCartState() {
        if (checkoutInProgress) {
            return;
        }
        final String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
        SalesApi.getCart(Integer.valueOf(siteId), new Response.Listener<Cart>() {
            @Override
            public void onResponse(Cart cart) {
                if (cart != null) {
                    Timber.d("State of cart: %s (%d)", cart.getState().name(), cart.getState().ordinal());
                    switch (cart.getState()) {
                        case OrderProcessingFailed:
                        case Abandoned:
                        case Active:
                            if (checkoutListener != null) {
                                checkoutListener.onCheckoutError(new VolleyError("Cart state: " + cart.getState().toString()));
                            }
                            // The second argument is true on this failure branch and false on the
                            // success branch below.
                            AnalyticsTracker.getInstance().trackCheckoutComplete(cart, true);
                            break;
                        case Finalized:
                        case Creating:
                        case Created:
                            // Success reaches the listener only through fetchClientAfterCheckout.
                            fetchClientAfterCheckout();
                            AnalyticsTracker.getInstance().trackCheckoutComplete(cart, false);
                            break;
                        case Locked:
                        case OrderCreated:
                            // still in progress, try again
                            new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    pollCartState();
                                }
                            }, 500);
                            break;
                    }
                } else {
                    // A null cart is treated as a checkout failure.
                    if (checkoutListener != null) {
                        checkoutListener.onCheckoutError(new VolleyError("Null cart returned"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (checkoutListener != null) {
                    checkoutListener.onCheckoutError(volleyError);
                }
            }
        });
    }

    /**
     * Holds at most one client request. A newer call cancels any request still stored here.
     */
    private GetClientsRequest clientRequest;

    /**
     * If no client is loaded yet, fetches it and stores it on the session before reporting
     * success. A failed fetch still reports onCheckoutSuccess, because the cart already reached a
     * success state, and it also logs an analytics error event. If a client is already present,
     * success is reported at once.
     */
    private void fetchClientAfterCheckout() {
        final GymSessionManager credentialsManager = Application.getInstance().getCredentialsManager();
        if (clientRequest != null) {
            clientRequest.cancel();
        }
        if (credentialsManager.getClient() == null) {
            clientRequest = new GetClientsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Cleared in both callbacks, so a later call does not cancel a request that
                    // has already finished.
                    clientRequest = null;
                    if (checkoutListener != null) {
                        checkoutListener.onCheckoutSuccess();
                    }
                    AnalyticsTracker.getInstance().logAmplitudeEvent(
                            "(Error) | Generic API error",
                            "Workflow", "POS GetClient after checkout");
                }
            }, new Response.Listener<GetClientsResponse>() {
                @Override
                public void onResponse(GetClientsResponse response) {
                    clientRequest = null;
                    credentialsManager.setClient(response.getClient());
                    if (checkoutListener != null) {
                        checkoutListener.onCheckoutSuccess();
                    }
                }
            }, false, false);
            clientRequest.execute();
        } else {
            // Client is already loaded
            if (checkoutListener != null) {
                checkoutListener.onCheckoutSuccess();
            }
        }
    }

    /**
     * The studio's country index is computed only when a listener is set to receive it.
     */
    public void loadWorldRegions() {
        ReferenceDataCache.getInstance().getCountries(new Response.Listener<List<WorldRegionCountry>>() {
            @Override
            public void onResponse(List<WorldRegionCountry> regions) {
                if (regionListener != null) {
                    int studioRegionIndex = ReferenceDataCache.findStudioCountryIndex(regions);
                    regionListener.onRegionsLoaded(regions, studioRegionIndex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (regionListener != null) {
                    regionListener.onRegionsError(volleyError);
                }
            }
        });
    }

    /**
     * Integer.valueOf throws before the request if the site id is not numeric.
     */
    public void loadPaymentMethod(final String paymentMethodId) {
        int siteId = Integer.valueOf(Application.getInstance().getCredentialsManager().getContact().getSiteid());
        SalesApi.getPaymentMethod(paymentMethodId, siteId, new Response.Listener<PaymentMethod>() {
            @Override
            public void onResponse(PaymentMethod paymentMethod) {
                if (paymentMethodListener != null) {
                    paymentMethodListener.onPaymentMethodLoaded(paymentMethod, paymentMethodId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (paymentMethodListener != null) {
                    paymentMethodListener.onPaymentMethodError(volleyError);
                }
            }
        });
    }

    /**
     * The id is captured before the request, so the success callback reports the same value that
     * was deleted.
     */
    public void removeBillingInfo(PaymentMethod paymentMethod) {
        final long billingInfoItemId = paymentMethod.getBillingInfoItemId();
        ApiProvider.getInstance().getReviewService().deleteBillingInfo(billingInfoItemId, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (billingInfoListener != null) {
                    billingInfoListener.onBillingInfoRemoved(billingInfoItemId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (billingInfoListener != null) {
                    billingInfoListener.onError(volleyError);
                }
            }
        });
    }
}
