/*
 * Registers geofences around the client's locations when the GEOFENCE_REGISTER broadcast arrives.
 * onReceive requires location permission and a non-guest session with a contact. It then uses the
 * cached locations or fetches them first. Both paths end in registerGeofences, which drops the
 * existing geofences before adding new ones, and only when geofencing is enabled in the session.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.GetLocationsRequest;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AppPermissions;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This class contains a {@link BroadcastReceiver} that accepts intents to trigger Geofence registrations.
 */
public class GeofenceRegistrationReceiver extends BroadcastReceiver {

    /**
     * Intent action for geofence registration
     */
    public static final String ACTION_GEOFENCE_REGISTER = Application.packageName + ".GEOFENCE_REGISTER";

    // Request objects
    private GetLocationsRequest locationsRequest;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_GEOFENCE_REGISTER.equals(intent.getAction())) {
            Timber.tag("GeoFence").d("Received Registration intent! %s", intent);

            // Without location permission nothing is registered, and existing geofences are left
            // as they are.
            if (context != null && AppPermissions.Companion.hasLocationPermission(context)) {
                Timber.tag("GeoFence").d("Permissions are granted for Location!");
                GymSessionManager gymSession = GymSessionManager.getInstance(context.getApplicationContext());

                if ( !gymSession.isGuest() && gymSession.getContact() != null ) {
                    List<Location> locations = gymSession.getLocations();
                    // An empty cached list is treated like a missing one and triggers a fetch.
                    if (locations == null || locations.size() == 0) {
                        loadLocations(context, gymSession);
                    } else {
                        registerGeofences(context, locations);
                    }
                }
            }
        }
    }

    /**
     * Destroys the old Geofences and then registers the Geofences
     *
     * @param context   Application context
     * @param locations List of of locations to register as a Geofence
     */
    public void registerGeofences(Context context, List<Location> locations) {
        if (GymSessionManager.getInstance(context).isGeofenceEnabled()) {
            GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
            // Registration runs in the removal callback, so new fences are added only after the
            // old ones are gone and cannot be swept away by the same removal.
            geofenceManager.removeGeofences(() -> geofenceManager.registerGeofences(locations));
        }
    }

    public void loadLocations(Context context, GymSessionManager gymSession) {
        // Keeps one locations fetch in flight per receiver instance; a second call cancels the
        // first.
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }

        locationsRequest = new GetLocationsRequest(
                error -> {
                    // On failure the field is cleared and nothing is stored or registered.
                    locationsRequest = null;
                },
                response -> {
                    locationsRequest = null;
                    ArrayList<Location> locations = new ArrayList<>();

                    // A null list from the server becomes an empty list, which is saved to the
                    // session and passed on. Because the cache is then empty, the next
                    // registration intent fetches again.
                    if (response.getLocations() != null) {
                        locations.addAll(response.getLocations());
                    }

                    gymSession.setLocations(locations);
                    registerGeofences(context, locations);
                });
        locationsRequest.execute();
    }
}
