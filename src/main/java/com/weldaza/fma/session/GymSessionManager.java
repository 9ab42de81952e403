/*
 * Holds the app's single, process-wide session state for the selected gym: its id, gym info,
 * signed-in client, schedule settings, tabs, locations, gym list, favorites and master location
 * id. Each persisted value is kept in the private "FitnessPref" SharedPreferences, either as a hex
 * string from HexSerializer or as an int. The constructor reads them all back once, and each
 * setter updates its field and then writes it straight back through a matching save method. Alerts
 * and mboLocations live only in memory. Feature checks such as reviews, geofencing and credit-card
 * validity are derived from the cached gym settings, the client and the default user preferences.
 */
package com.weldaza.fma.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.FeatureFlags;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.HexSerializer;
import com.weldaza.fma.util.StringUtils;
import com.galrelor.data.session.SessionManager;
import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton whose getters and setters share these fields; most accessors synchronize on the
 * instance, but setLocationSettings, setTabs, setLocations, setGyms and setFavoriteLocation do
 * not.
 */
public class GymSessionManager {
    private static GymSessionManager instance = null;

    /**
     * Creates the instance on the first call using that call's Context; later calls return the
     * same object and ignore their argument, so the first caller's Context is used for all
     * preference access.
     */
    public static synchronized GymSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new GymSessionManager(context);
        }
        return instance;
    }

    /**
     * True only when both arguments are non-null and some gym's id equals gymId; a gym with a null
     * id never matches, because equals is called on gymId.
     */
    private static boolean containsGym(List<Gym> gyms, String gymId) {
        if (gymId == null || gyms == null) {
            return false;
        }
        for (Gym gym : gyms) {
            if (gymId.equals(gym.getId())) {
                return true;
            }
        }
        return false;
    }

    private Context context;

    private GymInfo gymInfo;
    private Client client;
    private LocationMBOSettings locationSettings;
    /**
     * Starts empty and is refilled in place by setTabs; loadPreferences replaces it with the
     * decoded list when one is stored.
     */
    private ArrayList<MBOTab> tabs = new ArrayList<>();
    private List<com.galrelor.domain.Location> mboLocations;
    private ArrayList<Gym> gyms = new ArrayList<>();
    private ArrayList<Location> locations;
    private ArrayList<ClientAlert> alerts;

    /**
     * Ids of gyms marked as favorites; the field is final, so the list is only ever changed in
     * place.
     */
    private final ArrayList<String> favoriteLocations = new ArrayList<>();

    private String gymId;

    /**
     * 0 means no master location; isReviewsEnabled treats any non-zero value as having a reporting
     * id.
     */
    private int masterLocationId = 0;

    private GymSessionManager(Context pContext) {
        context = pContext;

        loadPreferences();

        // The stored client is restored only when a gym id was saved, so a leftover clientString
        // with no gym id is not loaded at startup.
        if (gymId != null) {
            loadClient();
        }
    }

    public synchronized ContactInfo2 getContact() {
        GymInfo gymInfo = getGymInfo();
        return gymInfo != null ? gymInfo.getContact() : null;
    }

    /**
     * Returns 0 when no gym info is cached.
     */
    public int getSiteId() {
        GymInfo gymInfo = getGymInfo();
        return gymInfo != null ? gymInfo.getSiteId() : 0;
    }

    public synchronized GymInfo getGymInfo() {
        return gymInfo;
    }

    public synchronized void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;


        // Identify the subscriber by site id
        if (gymInfo != null &&
                gymInfo.getContact() != null &&
                !StringUtils.isEmpty(gymInfo.getContact().getSiteid())){
            // Reached only when the contact exists and its site id is non-empty; a null gymInfo
            // skips this but is still stored and saved, which is how clearSession wipes it.
            AnalyticsTracker.setBusinessSubscriberId(gymInfo.getContact().getSiteid());
        }


        saveGymInfo();
    }

    public synchronized Client getClient() {
        return this.client;
    }

    /**
     * A non-null client is handed to the existing Client's setClient instead of replacing the
     * reference, so anyone holding the object from getClient keeps the same instance; null clears
     * it. The result is saved in every case.
     */
    public synchronized void setClient(Client client) {
        if (client == null) {
            this.client = null;
        } else if (this.client != null) {
            this.client.setClient(client);
        } else {
            this.client = client;
        }
        saveClient();
    }

    /**
     * Guest status comes from the shared SessionManager login state, not from whether a Client is
     * cached, so isGuest and hasClient are independent.
     */
    public synchronized boolean isGuest(){
        return !SessionManager.isLoggedIn();
    }

    public synchronized boolean hasClient(){
        return this.client != null;
    }

    public synchronized String getClientId(){
        return this.client != null ? this.client.getId() : null;
    }

    /**
     * Resets the gym selection and the data derived from it, and each setter persists its reset;
     * the client, tabs, gym list and favorites are left as they are.
     */
    public synchronized void clearSession(){
        setGymId(null);
        setLocationSettings(null);
        setGymInfo(null);
        setLocations(null);
        setMasterLocationId(0);
    }

    public synchronized String getGymId(){
        return gymId;
    }

    public synchronized void setGymId(String gymId){
        this.gymId = gymId;
        saveGymId();
    }

    /**
     * Each serialized entry is decoded only when present and non-empty. A decode failure is logged
     * and falls back to null for settings and gym info, and to an empty list for the lists. A
     * missing key leaves the field at its initial value, so tabs and gyms stay empty lists and
     * locations stays null.
     */
    private synchronized void loadPreferences(){
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        gymId = settings.getString("gymId", null);

        String gymsStr = settings.getString("gymsString", null);
        String mboSettings = settings.getString("mbo_settings", null);
        String mboTabs = settings.getString("mbo_tabs", null);
        String mboLocations = settings.getString("mbo_locations", null);
        String locationInfo = settings.getString("locationInfoString", null);
        String favoriteLocationsSet = settings.getString("app_favorite_locations", null);

        if (!TextUtils.isEmpty(mboSettings)) {
            try {
                locationSettings = (LocationMBOSettings) HexSerializer.deserializeFromHex(mboSettings);
            } catch (IOException | ClassNotFoundException e) {
                locationSettings = null;
                Timber.e(e, "Error while trying to load locationSettings data from preferences");
            }
        }

        if (!TextUtils.isEmpty(locationInfo)) {
            try {
                gymInfo = (GymInfo) HexSerializer.deserializeFromHex(locationInfo);
            } catch (IOException | ClassNotFoundException e) {
                gymInfo = null;
                Timber.e(e, "Error while trying to load locationInfoString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(mboTabs)) {
            try {
                tabs = (ArrayList<MBOTab>) HexSerializer.deserializeFromHex(mboTabs);
            } catch (IOException | ClassNotFoundException e) {
                tabs = new ArrayList<>();
                Timber.e(e, "Error while trying to load scheduleTabsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(mboLocations)) {
            try {
                locations = (ArrayList<Location>) HexSerializer.deserializeFromHex(mboLocations);
            } catch (IOException | ClassNotFoundException e) {
                locations = new ArrayList<>();
                Timber.e(e, "Error while trying to load locationsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(gymsStr)) {
            try {
                gyms = (ArrayList<Gym>) HexSerializer.deserializeFromHex(gymsStr);
            } catch (IOException | ClassNotFoundException e) {
                gyms = new ArrayList<>();
                Timber.e(e, "Error while trying to load gymsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(favoriteLocationsSet)) {
            try {
                // The list is cleared and refilled in place because the field is final; the catch
                // clears it again, so a failure leaves no favorites.
                favoriteLocations.clear();
                favoriteLocations.addAll((ArrayList<String>) HexSerializer.deserializeFromHex(favoriteLocationsSet));
            } catch (IOException | ClassNotFoundException e) {
                favoriteLocations.clear();
                Timber.e(e, "Error while trying to load favoriteLocationsString data from preferences");
            }
        }

        // A missing key reads as 0, the "no master location" value.
        masterLocationId = settings.getInt("masterLocationId", 0);
    }

    private void saveLocationSettings() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // If serialization throws, str stays null, and putString with null removes the key, so the
        // stored entry is dropped instead of keeping an older value.
        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.locationSettings);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        editor.putString("mbo_settings", str);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // setters don't wait on storage.
        editor.apply();
    }

    private void saveTabs() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.tabs);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locationSettings data");
        }
        editor.putString("mbo_tabs", str);
        editor.apply();
    }

    private void saveLocations() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);;
        SharedPreferences.Editor editor = settings.edit();

        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.locations);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save locations data");
        }
        editor.putString("mbo_locations", str);
        editor.apply();
    }


    private void saveGymInfo() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);;
        SharedPreferences.Editor editor = settings.edit();

        // Same null fallback as the other save methods: a failure removes the stored entry, here
        // without logging.
        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.gymInfo);
        } catch (IOException e) {
        }
        editor.putString("locationInfoString", str);
        editor.apply();
    }

    private void saveGymId() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("gymId", gymId);
        editor.apply();
    }

    /**
     * Leaves client unchanged when no clientString is stored; a decode failure is logged and
     * leaves it null.
     */
    private synchronized void loadClient(){
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        String clientStr = settings.getString("clientString", null);

        if (clientStr != null) {
            try {
                this.client = (Client) HexSerializer.deserializeFromHex(clientStr);
            } catch (IOException | ClassNotFoundException e) {
                this.client = null;
                Timber.e(e, "Error while trying to load Client data from preferences");
            }
        }
    }

    private void saveClient(){
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.client);
        } catch (IOException e) {
            Timber.e(e, "Error while trying to save Client data");
        }
        editor.putString("clientString", str);
        editor.apply();
    }

    public String getStudioLocale() {
        return locationSettings != null ? locationSettings.getStudioLocale() : null;
    }

    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
        saveLocationSettings();
    }

    /**
     * Alerts are held only in memory, so hasBillingAlert returns false after a restart until
     * setAlerts is called again.
     */
    public void setAlerts(final ArrayList<ClientAlert> alerts){
        this.alerts = alerts;
    }

    public boolean hasBillingAlert(){
        if (this.alerts != null) {
            for (final ClientAlert alert : this.alerts) {
                if (alert.getType() == ClientAlert.ClientAlertType.MISSING_BILLING_INFO) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Requires a logged-in session, a cached client with a card, and non-empty last four digits,
     * holder and both expiry parts. For example, expMonth "04" with an empty expYear gives false.
     * Only presence is checked, not whether the expiry date has passed.
     */
    public boolean hasValidCreditCard() {
        if (isGuest() || client == null || client.getClientCreditCard() == null) {
            return false;
        }

        ClientCreditCard card = client.getClientCreditCard();

        boolean hasLastFour =
                card.getLastFour() != null && !card.getLastFour().isEmpty();

        boolean hasCardHolder =
                card.getCardHolder() != null && !card.getCardHolder().isEmpty();

        boolean hasExpiry =
                card.getExpMonth() != null && !card.getExpMonth().isEmpty() &&
                        card.getExpYear() != null && !card.getExpYear().isEmpty();

        return hasLastFour && hasCardHolder && hasExpiry;
    }

    /**
     * Returns the live list; setTabs mutates this same object, so a reference obtained here sees
     * later updates.
     */
    public synchronized ArrayList<MBOTab> getTabs() {
        return tabs;
    }

    /**
     * A null argument keeps the current tabs but still saves them again.
     */
    public void setTabs(List<MBOTab> tabs) {
        if (tabs != null) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
        }

        saveTabs();
    }

    public List<com.galrelor.domain.Location> getMboLocations() {
        return mboLocations;
    }

    /**
     * Held only in memory; not written to preferences.
     */
    public void setMboLocations(List<com.galrelor.domain.Location> mboLocations) {
        this.mboLocations = mboLocations;
    }

    public ArrayList<Location> getLocations(){
        return locations;
    }

    public void setLocations(ArrayList<Location> locations){
        this.locations = locations;
        saveLocations();
    }

    /**
     * Defaults to enabled when there is no gym info or settings, so GPS sign-in is off only when
     * the gym's settings disable it.
     */
    public synchronized boolean isGpsSignInEnabled(){
        GymInfo GymInfo = getGymInfo();
        if (GymInfo != null && GymInfo.getSettings() != null) {
            return !GymInfo.getSettings().getDisableGPSSignIn();
        }
        return true;
    }

    /**
     * Geofences will not get triggered unless the gym setting and user
     * preference are both enabled
     */
    public synchronized boolean isGeofenceEnabled() {

        // The user preference counts as true when it has never been set.
        boolean sdkGeofenceEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.preference_key_geofence), true);

        return isGpsSignInEnabled() && sdkGeofenceEnabled;
    }

    /**
     * Needs the feature flag, no gym setting disabling the reviews tab, and a non-zero master
     * location id. For example, with the flag on, no settings cached and masterLocationId 12 the
     * result is true, while masterLocationId 0 gives false whatever the settings are.
     */
    public boolean isReviewsEnabled() {
        if(!FeatureFlags.enabled) {
            return false;
        }
        boolean disableReviews = getGymSettings() != null && getGymSettings().getDisableReviewsTab();
        boolean hasReportingId = getMasterLocationId() != 0;
        return  !disableReviews && hasReportingId;
    }

    public synchronized boolean isReviewNotificationEnabled() {
        boolean reviewNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.preference_key_review_notification), true);
        return isReviewsEnabled() && reviewNotificationEnabled;
    }

    public synchronized List<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
        if (gyms != null) {
            // If the selected gym is missing from the new list, the whole gym session is cleared.
            // For example, gymId "7" with a list holding ids "3" and "5" resets gymId to null and
            // masterLocationId to 0. Favorite flags are then copied from favoriteLocations onto
            // each gym.
            String currentGymId = getGymId();
            if (currentGymId != null && !containsGym(gyms, currentGymId)) {
                clearSession();
            }

            for (Gym gym : gyms) {
                gym.setFavorite(favoriteLocations.contains(gym.getId()));
            }
        }

        saveGyms();
    }

    /**
     * Same null fallback as the other save methods, without logging.
     */
    private void saveGyms() {
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String str = null;
        try {
            str = HexSerializer.serializeToHex(this.gyms);
        } catch (IOException e) {}
        editor.putString("gymsString", str);
        editor.apply();
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public void setMasterLocationId(int masterLocationId) {
        this.masterLocationId = masterLocationId;

        // Stored as a plain int under its own key, not as a serialized entry.
        SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("masterLocationId", masterLocationId);
        editor.apply();
    }

    public GymSettings getGymSettings() {
        if (getGymInfo() != null) {
            return getGymInfo().getSettings();
        }
        return null;
    }

    /**
     * Writes to preferences only when the list actually changes, and the contains checks keep ids
     * unique. Gym objects already in the gym list keep their favorite flag until the next setGyms.
     */
    public void setFavoriteLocation(String id, boolean favorite) {
        boolean shouldSaveFavorites = false;
        if (favorite) {
            if (!favoriteLocations.contains(id)) {
                shouldSaveFavorites = true;
                favoriteLocations.add(id);
            }
        } else {
            if (favoriteLocations.contains(id)) {
                shouldSaveFavorites = true;
                favoriteLocations.remove(id);
            }
        }

        if (shouldSaveFavorites) {
            SharedPreferences settings = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String str = null;
            try {
                str = HexSerializer.serializeToHex(favoriteLocations);
            } catch (IOException e) { }
            editor.putString("app_favorite_locations", str);
            editor.apply();
        }
    }

    /**
     * Linear scan that returns the first gym whose non-null id equals id, or null when none does,
     * including when id is null.
     */
    public Gym getGym(String id) {
        for (Gym gym : gyms) {
            if (gym.getId() != null && gym.getId().equals(id)) {
                return gym;
            }
        }
        return null;
    }
}
