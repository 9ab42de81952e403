/*
 * Collects app analytics and sends them to Google Analytics, Flurry, Amplitude and New Relic
 * through a lazily created singleton. The first construction starts Flurry, the Google Analytics
 * global tracker and Amplitude, guarded by a static flag. New Relic is started separately through
 * a static method that takes a Context. String-map events go through trackEvent, which adds common
 * site and client parameters and sends to Flurry and Google Analytics. Amplitude events take
 * object maps or alternating key/value pairs, get owner, site, studio and package properties
 * added, and are converted to a JSONObject before sending.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.session.GymSessionManager;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.data.session.SessionManager;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AnalyticsTracker is responsible for collecting analytics data and sending it off to various
 * backends.
 * <p/>
 * So far we are using:
 * <ul>
 *   <li>Google Analytics</li>
 *   <li>Flurry</li>
 *   <li>Amplitude</li>
 * </ul>
 */
public class AnalyticsTracker {

    /**
     * Caches one Google Analytics tracker per TrackerId, so getTracker creates each one at most
     * once per instance.
     */
    private HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    private Application app;

    /**
     * Keys for the tracker cache; getTracker's switch sends any value without its own case to the
     * default branch, which uses the global tracker configuration.
     */
    public enum TrackerId {
        GLOBAL_TRACKER,
    }

    // Trackers are started only once per process
    private static boolean initialized = false;

    /**
     * Shared instance, built with the Application singleton on the first getInstance call.
     */
    private static AnalyticsTracker instance;

    private AnalyticsTracker(Application app) {
        this.app = app;

        // The static flag is checked in addition to the instance field, so a second construction
        // in the same process would not run startTrackers again.
        if (!initialized) {
            startTrackers();
            initialized = true;
        }
    }

    /**
     * The first call constructs the object, which also starts the trackers; later calls return the
     * same object.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker(Application.getInstance());
        }

        return instance;
    }

    /**
     * Sets the user id for New Relic and Amplitude
     * @param id the user id
     */
    public synchronized void setUserId(long id) {
        // Both SDKs take the id as a string, so a numeric id of 42 is sent as "42".
        Amplitude.getInstance().setUserId(String.valueOf(id));
        NewRelic.setUserId(String.valueOf(id));
    }

    private void startTrackers() {
        AppLog.log("Starting Trackers");

        startFlurry();
        // Called only to create and cache the global Google Analytics tracker; the returned
        // tracker is discarded here.
        getTracker(TrackerId.GLOBAL_TRACKER);
        startAmplitude();
    }

    /**
     * Get the tracker for Google analytics
     * @param trackerId Id of the specific tracker to use.
     */
    private Tracker getTracker(
            TrackerId trackerId) {
        // This runs on every call, including cache hits, not only when a tracker is first created.
        AppLog.log("Starting Google Analytics Tracker (%1$s)", trackerId.name());

        // Creates and stores the tracker on the first request for this id; every later request
        // returns the cached one.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics tracker = GoogleAnalytics.getInstance(app);
            Tracker newTracker;
            // For now we are only using a global tracker.
            switch (trackerId) {
                case GLOBAL_TRACKER:
                default:
                    newTracker = tracker.newTracker(R.xml.global_tracker);
                    break;
            }
            trackers.put(trackerId, newTracker);
        }

        return trackers.get(trackerId);
    }

    /**
     * Public way to reach the cached tracker; being synchronized on the instance, it serializes
     * access to the HashMap for calls made through here.
     */
    public synchronized Tracker getGlobalTracker() {
        return getTracker(TrackerId.GLOBAL_TRACKER);
    }

    /**
     * The label is set only when non-null and the value only when non-zero, so a value of 0 sends
     * a hit without a value.
     */
    private void sendGoogleAnalyticsEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);

        if (label != null) {
            eventBuilder.setLabel(label);
        }

        if (value != 0) {
            eventBuilder.setValue(value);
        }

        getGlobalTracker().send(eventBuilder.build());
    }

    /**
     * Initialize NewRelic
     */
    public static void startNewRelic(Context pContext) {
        // The token is read from a string resource, and both network feature flags are enabled
        // before start is called.
        String applicationToken = pContext.getString(R.string.newrelic_application_token);
        NewRelic.enableFeature(FeatureFlag.NetworkErrorRequests);
        NewRelic.enableFeature(FeatureFlag.NetworkRequests);
        NewRelic.withApplicationToken(applicationToken)
                .withLogLevel(1)
                .start(pContext);

        // The owner id from AppConfig is attached as an attribute after the agent has started.
        NewRelic.setAttribute("ownerId", AppConfig.ownerId);

    }

    public static void setBusinessSubscriberId(String pSubscriberId) {
        // The id is wrapped in square brackets, so "123" is stored as "[123]", and a null id
        // becomes "[null]" through string concatenation.
        NewRelic.setAttribute("businessSubscriberId", "[" + pSubscriberId + "]");
    }

    /**
     * Sets the New Relic interaction name
     */

    public static void setInteractionName(String pInteractionName) {
        NewRelic.setInteractionName(pInteractionName);
    }

    private void startAmplitude() {
        String amplitudeKey = app.getString(R.string.amplitude_key);
        AppLog.log("Starting Amplitude Tracker (%1$s)", amplitudeKey);

        // A user id is passed only when a session is logged in and a user object exists; otherwise
        // Amplitude starts with a null user id, and setUserId can supply one later.
        String userId = SessionManager.isLoggedIn() && SessionManager.getUser() != null
                ?String.valueOf(SessionManager.getUser().getId())
                :null;
        Amplitude.getInstance().initialize(app, amplitudeKey, userId).enableForegroundTracking(app);
        Amplitude.getInstance().trackSessionEvents(true);
    }

    /**
     * Initialize Flurry
     */
    private void startFlurry() {
        // The version name is set before the key check, so it is applied even when Flurry is not
        // started.
        FlurryAgent.setVersionName("v4.2.5");

        String flurryKey = AppConfig.flurryKey;
        AppLog.log("Starting Flurry Tracker (%1$s)", flurryKey);
        // Flurry refuses an empty key (IllegalArgumentException): without one it stays off
        if (TextUtils.isEmpty(flurryKey)) {
            return;
        }

        // Flurry's own logging and its capture of uncaught exceptions are both turned off; the
        // listener's launch event goes through trackEventName, so it also reaches Google
        // Analytics.
        FlurryAgent.Builder options = new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        // Log a launch event once the Flurry session starts
                        trackEventName("ApplicationLaunched");
                    }
                });

        options.build(app, flurryKey);
    }

    /**
     * Reads the payment counts by type string, derives split labels and catalog item details, and
     * sends them as one Amplitude event; a null cart sends nothing.
     */
    public void trackCheckoutComplete(Cart cart, boolean isError) {
        if (cart == null) {
            return;
        }

        int giftCardCount = CardUtils.filterPaymentsByType(cart, "GiftCard").size();
        int accountTotal = CardUtils.filterPaymentsByType(cart, "Account").size();
        // Any payment of Account type counts as using account credit.
        boolean isUseAccountCredit = accountTotal > 0;

        List<CartPaymentItem> creditCardPayments = CardUtils.filterPaymentsByType(cart, "CreditCard");
        int creditCardCount = creditCardPayments.size();
        int exchangeCardCount = 0;

        // Exchange cards are counted only among the CreditCard payments, so each one is also
        // included in creditCardCount.
        for (CartPaymentItem payment : creditCardPayments) {
            if (payment.getPaymentMethod().isExchangeCard()) {
                exchangeCardCount++;
            }
        }

        String splitCards;
        // Count mapping: 0 or 1 cards gives "No split", 2 gives the two-card text, and 3 or more
        // gives the more-than-two text; gift cards use the same mapping below.
        if (creditCardCount == 2) {
            splitCards = "User split 2 credit cards";
        } else if (creditCardCount > 2) {
            splitCards = "User split more than 2 credit cards";
        } else {
            splitCards = "No split";
        }

        String splitGiftCards;
        if (giftCardCount == 2) {
            splitGiftCards = "User split 2 gift cards";
        } else if (giftCardCount > 2) {
            splitGiftCards = "User split more than 2 gift cards";
        } else {
            splitGiftCards = "No split";
        }

        boolean redeemedGiftCard;   // paid fully or partially with a gift card
        redeemedGiftCard = giftCardCount > 0;

        // Later checks override the count-based label, and the last matching rule wins: 1 gift
        // card plus 1 credit card gives the gift-card-with-credit-card text, and if that credit
        // card is an exchange card, the next check replaces it with the exchange-card text.
        if (giftCardCount > 0 && creditCardCount > 0) {
            splitCards = "User split gift card with credit card";
        }

        // An exchange card on its own, for example 1 credit card that is an exchange card and no
        // gift cards, keeps "No split", because this rule needs a second credit card or a gift
        // card.
        if (exchangeCardCount > 0 && (creditCardCount > 1 || giftCardCount > 0)) {
            splitCards = "User split exchange card";
        }

        boolean isPaymentDoneUsingMbCard;  // paid with an exchange card
        isPaymentDoneUsingMbCard = exchangeCardCount > 0;


        CartPackage cartPackage;
        CatalogItem item = null;
        // Only the first package is examined. With no packages, the first cart item's catalog item
        // is used, so item stays null whenever a package is present.
        if (cart.getPackages() != null && cart.getPackages().length > 0) {
            cartPackage = cart.getPackages()[0];
        } else {
            cartPackage = null;
            item = cart.getItems()[0].getItem();
        }

        // True only when there is a first package whose catalog package reports itself as a
        // contract; the non-contract flag below is then "package present and not contract".
        boolean isContract = (cartPackage != null
                && cartPackage.getCatalogPackage() != null && cart.getPackages()[0].getCatalogPackage().isContract());

        // Alternating key/value entries for logAmplitudeEvent: adding a name without its value
        // shifts every later pair. Item-based entries are null when a package was chosen. "Free"
        // uses BigDecimal.equals, which also compares scale, so a total of 0.00 does not equal
        // ZERO.
        Object[] analyticsParameters = {
                "Split cards", splitCards,
                "Split gift cards", splitGiftCards,
                "Number of gift cards used", giftCardCount,
                "Number of credit cards used", creditCardCount,
                "Is contract", isContract,
                "Is non-contract package", cartPackage != null && !isContract,
                "Redeemed gift card", redeemedGiftCard,
                "Used account credit", isUseAccountCredit,
                "Cart total amount", cart.getCartTotal(),
                "Currency", CurrencyUtils.getCurrency().getCurrencyCode(),
                "Used MINDBODY card", isPaymentDoneUsingMbCard,
                "Program type", item == null ? null : item.getServiceCategoryType(),
                "Item type", item == null ? null : item.getType(),
                "Error", isError, "Free", BigDecimal.ZERO.equals(cart.getCartTotal()),
                "Intro Offer", item == null ? null : item.isIntroOffer(),
                "Intro Offer Type", item == null ? null :
                (item.getIntroOfferType() == CatalogItem.IntroOfferType.None ? "n/a" : item.getIntroOfferType().name()),
                "Promoted", item == null ? null : item.isPromotedInConnect(),
                "Pricing option activation type", item == null ? null : item.getMetadataFromSeriesTemplate("ActivationType"),
                "Duration value", item == null ? null : item.getMetadataFromSeriesTemplate("DurationValue"),
                "Duration type", item == null ? null : item.getMetadataFromSeriesTemplate("DurationType"),
                "Session count", item == null ? null : item.getMetadataFromSeriesTemplate("SessionCount"),
                "Subscriber ID", cart.getLocation().getSubscriberId()
        };

        // getInstance returns this same object, because the private constructor is only called
        // from there.
        getInstance().logAmplitudeEvent(
                "Checkout | Complete",
                analyticsParameters
        );

    }

    /**
     * Build a set of parameters that are required for each tracking event.
     */
    private synchronized Map<String, String> buildCommonParams() {
        // A new map is built on each call: package and app name always, site and location ids only
        // when a contact exists, and ClientID falling back to "Anonymous" when there is no client
        // or client id.
        GymSessionManager credentialsManager = app.getCredentialsManager();

        Contact contact = app.getContact();

        Map<String, String> params = new HashMap();

        //adding common app parameters
        params.put("Package", Application.packageName);
        params.put("AppName", app.getString(R.string.app_name));

        //adding site information
        if (contact != null) {
            params.put("SiteID", contact.getSiteid());
            params.put("LocationID", contact.getLocationid());
        }

        //adding client information
        String clientId = null;
        if (credentialsManager.getClient() != null) {
            clientId = credentialsManager.getClient().getId();
        }
        if (clientId != null) {
            params.put("ClientID", clientId);
        } else {
            params.put("ClientID", "Anonymous");
        }

        //adding user info
        if (SessionManager.getUser() != null) {
            // Sets Flurry's user id as a side effect each time common parameters are built for a
            // logged-in user; no UserID entry is put in the map.
            FlurryAgent.setUserId(String.valueOf(SessionManager.getUser().getId()));
        }

        return params;
    }

    /**
     * Track an event by only providing an event name. Essentially this is an event that takes place
     * and has no other dimensions to it.
     *
     * @param eventName Name of the event.
     */
    @Deprecated
    public synchronized void trackEventName(String eventName) {
        // Passes null, so the event carries only the common parameters.
        trackEvent(eventName, null);
    }

    /**
     * Add regular parameters to an event name. There are instances where the event is not simple and
     * has specific parameters that need to be passed along.
     *
     * @param eventName    Name of the event.
     * @param eventParams  Additional parameters for the event.
     */
    @Deprecated

    public synchronized void trackEvent(
            String eventName,
            @Nullable Map<String, String> eventParams) {
        // Caller parameters are merged after the common ones, so a caller key such as ClientID
        // replaces the common value.
        Map<String, String> params = buildCommonParams();

        if (eventParams != null) {
            params.putAll(eventParams);
        }

        AppLog.log("TrackEvent (%1$s): %2$s", eventName, GsonHelper.toJson(params));

        // These events go only to Flurry and Google Analytics; Amplitude is reached through
        // trackAmplitudeEvent instead.
        trackFlurryEvent(eventName, params);
        trackGoogleAnalyticsEvent(eventName, params);
    }

    private void trackFlurryEvent(String eventName, @NonNull Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    private void trackGoogleAnalyticsEvent(String eventName, Map<String, String> params) {
        long userId = 0;

        // UserID can only come from caller parameters. "42" parses to 42, while a non-numeric
        // value or a missing key falls back to the session user's id, and to 0 when there is no
        // user.
        if (params.containsKey("UserID")) {
            try {
                userId = Long.valueOf(params.get("UserID"));
            } catch (NumberFormatException ex) {
                if (SessionManager.getUser() != null) {
                    userId = SessionManager.getUser().getId();
                }
            }
        } else {
            if (SessionManager.getUser() != null) {
                userId = SessionManager.getUser().getId();
            }
        }

        // The event name becomes the category, and the Action and Label parameters may be null;
        // the user id is sent as the event value.
        sendGoogleAnalyticsEvent(eventName, params.get("Action"), params.get("Label"), userId);
    }

    public void trackAmplitudeEvent(String eventName, Map<String, Object> paramsMap) {

        // A null map is replaced by an empty ArrayMap so the common properties can still be added.
        if (paramsMap == null) {
            paramsMap = new ArrayMap<>();
        }
        // The caller's map is changed in place, and common properties overwrite caller keys that
        // have the same names.
        addCommonAmplitudeProperties(paramsMap);

        JSONObject params = toJsonObject(paramsMap);
        AppLog.log("TrackAmplitudeEvent (%1$s): %2$s", eventName, GsonHelper.toJson(params));

        Amplitude.getInstance().logEvent(eventName, params);
    }

    private void addCommonAmplitudeProperties(@NonNull Map<String, Object> paramsMap) {
        // Adding common app parameters
        paramsMap.put("Owner ID", AppConfig.ownerId);
        GymSessionManager credentialsManager = Application.getInstance().getCredentialsManager();
        Gym gym = Application.getInstance().getSelectedGym();

        //adding site information
        if (credentialsManager != null && credentialsManager.getSiteId() != 0) {
            paramsMap.put("Site ID", credentialsManager.getSiteId());
        }

        if (gym != null && !TextUtils.isEmpty(gym.getStudio())) {
            paramsMap.put("Studio Name", gym.getStudio());
            paramsMap.put("Site Location ID", gym.getLocationID());
        }

        paramsMap.put("Package Name", Application.packageName);

    }

    /**
     * Null or empty names are ignored. Arguments pair as key, value, key, value, with keys
     * converted by String.valueOf, so ("a", 1, "b") yields only a=1 and the odd trailing argument
     * is dropped.
     */
    public void logAmplitudeEvent(String eventName, Object... parameters) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();
        if (parameters != null) {
            // A repeated key keeps its last value, because HashMap.put replaces the earlier one.
            for (int i = 0; i < parameters.length - 1; i += 2) {
                if (i + 1 >= parameters.length) {
                    break;
                }

                String key = String.valueOf(parameters[i]);
                paramsMap.put(key, parameters[i + 1]);
            }
        }
        trackAmplitudeEvent(eventName, paramsMap);
    }

    public void clearUserProperties() {
        Amplitude.getInstance().clearUserProperties();
    }

    /**
     * Merges the common properties the same way as trackAmplitudeEvent, but sets the result as
     * Amplitude user properties instead of logging an event.
     */
    public void setUserProperties(Map<String, Object> paramsMap) {
        if (paramsMap == null) {
            paramsMap = new ArrayMap<>();
        }
        addCommonAmplitudeProperties(paramsMap);

        JSONObject params = toJsonObject(paramsMap);
        AppLog.log("SetUserProperties: %1$s", GsonHelper.toJson(params));

        Amplitude.getInstance().setUserProperties(params);
    }

    /**
     * Pairs arguments like logAmplitudeEvent but has no empty-name check, so it always ends in
     * setUserProperties, even with no arguments.
     */
    public void setUserPropertiesFromPairs(Object... parameters) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        if (parameters != null) {
            for (int i = 0; i < parameters.length - 1; i += 2) {
                if (i + 1 >= parameters.length) {
                    break;
                }

                String key = String.valueOf(parameters[i]);
                paramsMap.put(key, parameters[i + 1]);
            }
        }
        setUserProperties(paramsMap);
    }

    /**
     * If a put throws JSONException, the loop stops and the returned object holds only the entries
     * copied before that key.
     */
    private static JSONObject toJsonObject(Map<String, ?> map) {
        JSONObject jsonObject = new JSONObject();

        try {
            for (String key : map.keySet()) {
                // JSONObject.put with a null value removes the key, so null properties, such as
                // the item fields of a package checkout, are left out of the event.
                jsonObject.put(key, map.get(key));
            }
        } catch (JSONException exception) {
            // do nothing
        }

        return jsonObject;
    }
}
