package com.weldaza.fma.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.GymSessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Manager class to handle the registration and unregistration of Geofences.
 */
public class GeofenceManager {
    private List<Geofence> geofences;
    private Context context;
    private GeofencingClient geofencingClient;
    private static GeofenceManager instance;
    private PendingIntent pendingIntent;

    /**
     * Private Constructor (Singleton instance)
     */
    private GeofenceManager(Context context) {
        this.context = context;
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * Gets the Singleton instance
     */
    public static GeofenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceManager(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * Add Geofences to the app using the GeofencingApi.
     *
     * @param locations List of locations with latitude and longitude detail
     */
    public void registerGeofences(List<Location> locations) {
        // Make sure GooglePlayServices is installed
        if (!isPlayServicesAvailable()) {
            return;
        }

        geofences = new ArrayList<>();
        collectGeofences(locations);
        if (!geofences.isEmpty()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.tag("GeoFence").d("Locations Permissions granted. Adding Geofences");
                geofencingClient.addGeofences(buildGeofencingRequest(),
                        getGeofencePendingIntent())
                    .addOnFailureListener(e -> {
                        Timber.tag("GeoFence").e(e, "Failed to add the Geofence list");
                    })
                    .addOnSuccessListener(v -> {
                        Timber.tag("GeoFence").d("Geofence list added");
                    });

            } else {
                Timber.tag("GeoFence").d("Location Permissions not granted!");
            }
        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     *
     * @return valid GeofencingRequest
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofences);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Collect all of the Geofences
     *
     * @param locations List of locations for geofence data
     */
    private void collectGeofences(List<Location> locations) {
        for (Location location : locations) {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                geofences.add(buildGeofence(location));
            }
        }
    }

    private Geofence buildGeofence(Location location) {
        // Gets the geofence radius
        GymSessionManager gymSessionManager = GymSessionManager.getInstance(context);

        float geofenceRadius = 50;  // Default radius
        if (gymSessionManager.getGymInfo() != null && gymSessionManager.getGymInfo().getSettings() != null && gymSessionManager.getGymInfo().getSettings().getSelfCheckinRadius() != null) {
            geofenceRadius = gymSessionManager.getGymInfo().getSettings().getSelfCheckinRadius().floatValue();
        }

        // Builds a Geofence object
        return new Geofence.Builder()
            .setRequestId(geofenceId(location))
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
            .setCircularRegion(location.getLatitude(), location.getLongitude(), geofenceRadius)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build();
    }

    /**
     * Creates a proper Geofence identifier.
     */
    private String geofenceId(Location location) {
        return String.format(Locale.US, "%1$d-%2$d", location.getId(), location.getSiteId());
    }

    /**
     * Removes all Geofences. And notify when done
     */
    public void removeGeofences(Runnable runnable) {
        geofencingClient.removeGeofences(getGeofencePendingIntent())
            .addOnSuccessListener(v -> {
                Timber.tag("GeoFence").d("Successfully removed Geofence locations");
                runnable.run();
            })
            .addOnFailureListener(e -> {
                Timber.e(e, "Error while removing Geofence locations");
                runnable.run();
            });
    }

    /**
     * Gets a PendingIntent to send with the request to add Geofences. Location Services issues
     * the Intent inside this PendingIntent whenever a geofence transition occurs for the current
     * list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(context, EngageGeoFenceService.class);

        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences()
        pendingIntent = PendingIntent.getService(context, 170, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Make sure Google Play Services is available!
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
