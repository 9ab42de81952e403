/*
 * Loads site-wide data into the GymSessionManager and tells a SiteDataListener whether the site is
 * ready or failed. requestGymInfo validates the gym info and calls onSiteValid; on failure it
 * reports onSessionError at once. loadAll starts four requests plus a site-location step, and each
 * one counts down a shared CountDownLatch of five on success or failure. awaitAndNotify waits on a
 * background thread, then posts the result to the main thread. Request failures build up in
 * lastError, which decides between onSessionError and onSiteReady.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request2.GetClientModeTabRequest;
import com.weldaza.fma.api.request2.GetLocationMboSettingsRequest;
import com.weldaza.fma.api.request2.GetLocationsRequest;
import com.weldaza.fma.api.request2.GetStudioBillingInfoRequiredRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.network.request.GymInfoRequest;
import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.domain.Location;

import app.logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SiteDataLoader loads all of the site-specific information for the session
 *
 */
public class SiteDataLoader extends BasePresenter {

    public interface SiteDataListener {
        public void onSiteReady(GymSessionManager session);
        public void onSessionError(Exception e);
        public void onSiteValid(GymSessionManager session);
    }

    private SiteDataListener listener;
    private GymSessionManager session;
    private GymInfoRequest gymInfoRequest;
    private GetLocationsRequest locationsRequest;
    private GetLocationMboSettingsRequest locationSettingsRequest;
    /**
     * Created by loadAll with a count of five, or with zero by requestGymInfo on failure. Every
     * load path counts it down once, and loadSiteLocation assumes it has already been set.
     */
    private CountDownLatch latch;
    /**
     * Reset to null only in requestGymInfo. Each request error builds a new ApiException from its
     * message and the previous value, so earlier failures are passed along.
     */
    private Exception lastError;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread even though the
     * waiting happens on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GetClientModeTabRequest tabsRequest;
    private GetStudioBillingInfoRequiredRequest billingInfoRequest;


    public SiteDataLoader(GymSessionManager session, SiteDataListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        if (gymInfoRequest != null) {
            gymInfoRequest.cancel();
        }
        if (locationSettingsRequest != null) {
            locationSettingsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (billingInfoRequest != null) {
            billingInfoRequest.cancel();
        }
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }
    }

    /**
     * A siteId of 0 means there is no site, so this step counts as done at once. A failed location
     * fetch only logs and clears the master location; it does not set lastError, so on its own it
     * never turns onSiteReady into onSessionError.
     */
    public void loadSiteLocation(final int siteId, final int locationId) {
        if (siteId == 0) {
            latch.countDown();
            return;
        }
        // the site's locations must be cached before one can be picked
        if (ReferenceDataCache.getInstance().hasLocationsForSite(siteId)) {
            applyLocation(siteId, locationId);
        } else {
            ApiProvider.getInstance().getClassService()
                    .getLocations(siteId, new Response.Listener<Location[]>() {
                        @Override
                        public void onResponse(Location[] locations) {
                            ReferenceDataCache.getInstance().cacheLocations(Arrays.asList(locations));
                            applyLocation(siteId, locationId);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            AppLog.error(volleyError, "Unable to get locations for siteId %d", siteId);
                            session.setMasterLocationId(0);
                            latch.countDown();
                        }
                    });
        }
    }

    /**
     * A locationId of -1 selects every cached location of the site, and a master is set only when
     * there is exactly one. For example, a site with three locations gives three MBO locations and
     * master id 0. Any other id selects that single cached location.
     */
    private void applyLocation(int siteId, int locationId) {
        final ReferenceDataCache referenceDataCache = ReferenceDataCache.getInstance();
        Location masterLoc = null;
        if (locationId != -1) {
            masterLoc = referenceDataCache.getLocation(siteId, locationId);
            session.setMboLocations(Arrays.asList(new Location[] {masterLoc}));
        } else {
            List<Location> locations = referenceDataCache.getLocationsForSite(siteId);
            session.setMboLocations(locations);
            if (locations.size() == 1) {
                masterLoc = locations.get(0);
            }
        }

        if (masterLoc != null) {
            session.setMasterLocationId(masterLoc.getId());
        } else {
            session.setMasterLocationId(0);
        }
        latch.countDown();
    }

    /**
     * lastError is cleared first so a failure from an earlier run cannot leak in. A result is
     * valid only when it has a contact with a site id. On any failure the latch is replaced by a
     * zero-count one, so awaitAndNotify reports onSessionError without waiting.
     */
    public void requestGymInfo(String url) {
        AppLog.info("Requesting Info for: %s", url);
        lastError = null;
        if (gymInfoRequest != null) {
            gymInfoRequest.cancel();
        }

        gymInfoRequest = new GymInfoRequest(url, session,
                new Response.Listener<GymInfo>() {
                    @Override
                    public void onResponse(GymInfo gymInfo) {
                        handleGymInfo(gymInfo);
                    }

                    public void handleGymInfo(GymInfo result) {
                        boolean resultOk = (result.getContact() != null && result.getContact().getSiteid() != null);
                        if (resultOk) {
                            if (listener != null) {
                                listener.onSiteValid(session);
                            }
                        } else {
                            lastError = new ApiException();
                            latch = new CountDownLatch(0);
                            awaitAndNotify();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        lastError = e;
                        latch = new CountDownLatch(0);
                        awaitAndNotify();
                    }
                });
        gymInfoRequest.enqueue();
    }

    /**
     * The count of five matches the four requests plus the site-location step, and each path must
     * count down exactly once. Without gym info that step counts down immediately.
     */
    public void loadAll() {
        int awaitRequestCount = 5;

        latch = new CountDownLatch(awaitRequestCount);

        loadLocationSettings();
        loadTabs();
        loadBillingInfo();
        loadLocations();

        if (session.getGymInfo() != null) {
            loadSiteLocation(session.getGymInfo().getSiteId(), session.getGymInfo().getSiteLocationId());
        } else {
            latch.countDown();
        }

        awaitAndNotify();
    }

    /**
     * A null location list is stored as an empty list, so the session never gets null from here.
     */
    private void loadLocations() {
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }
        locationsRequest = new GetLocationsRequest(
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    lastError = new ApiException(error.getMessage(), lastError);
                    latch.countDown();
                }
            },
            new Response.Listener<GetLocationsResponse>() {
                @Override
                public void onResponse(GetLocationsResponse getLocationsResponse) {
                    handleLocations(getLocationsResponse);
                }

                public void handleLocations(GetLocationsResponse response) {
                    ArrayList<com.weldaza.fma.model.Location> locations =
                            new ArrayList<com.weldaza.fma.model.Location>();
                    if (response.getLocations() != null) {
                        locations.addAll(response.getLocations());
                    }
                    session.setLocations(locations);
                    latch.countDown();
                }
            });
        locationsRequest.execute();
    }

    private void loadLocationSettings() {
        if (locationSettingsRequest != null) {
            locationSettingsRequest.cancel();
        }
        locationSettingsRequest = new GetLocationMboSettingsRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lastError = new ApiException(error.getMessage(), lastError);
                        latch.countDown();
                    }
                },
                new Response.Listener<GetLocationMBOSettingsResponse>() {
                    @Override
                    public void onResponse(GetLocationMBOSettingsResponse getLocationMBOSettingsResponse) {
                        handleLocationSettings(getLocationMBOSettingsResponse);
                    }

                    public void handleLocationSettings(GetLocationMBOSettingsResponse result) {
                        session.setLocationSettings(result.getLocationSettings());
                        latch.countDown();
                    }
                });
        locationSettingsRequest.execute();
    }

    private void loadTabs() {
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        tabsRequest = new GetClientModeTabRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lastError = new ApiException(error.getMessage(), lastError);
                        latch.countDown();
                    }
                },
                new Response.Listener<GetClientModeTabResponse>() {
                    @Override
                    public void onResponse(GetClientModeTabResponse result) {
                        handleTabs(result);
                    }

                    public void handleTabs(GetClientModeTabResponse result) {
                        session.setTabs(result.getMboTabs());
                        latch.countDown();
                    }
                });
        tabsRequest.execute();
    }

    private void loadBillingInfo() {
        if (billingInfoRequest != null) {
            billingInfoRequest.cancel();
        }
        billingInfoRequest = new GetStudioBillingInfoRequiredRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lastError = new ApiException(error.getMessage(), lastError);
                latch.countDown();
            }
        }, new Response.Listener<GetStudioBillingInfoRequiredResponse>() {
            @Override
            public void onResponse(GetStudioBillingInfoRequiredResponse response) {
                handleBillingInfo(response);
            }

            public void handleBillingInfo(GetStudioBillingInfoRequiredResponse response) {
                ArrayList<ClientAlert> alerts = new ArrayList<ClientAlert>();
                if (response.getClientAlerts() != null) {
                    alerts.addAll(response.getClientAlerts());
                }

                session.setAlerts(alerts);
                latch.countDown();
            }
        });
        billingInfoRequest.execute();
    }

    /**
     * Waits on a new thread so the main thread is not blocked. latch.await returns after at most
     * ten seconds even if requests are still pending, and the listener then hears whatever
     * lastError holds at that moment. An interrupt is recorded as an error.
     */
    private void awaitAndNotify() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    lastError = new ApiException(e.getMessage(), lastError);
                }
                // The outcome is decided on the main thread, so a lastError set by a late callback
                // after the timeout is seen only if it lands before this runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (lastError != null) {
                                listener.onSessionError(lastError);
                            } else {
                                listener.onSiteReady(session);
                            }
                        }

                    }
                });
            }
        }).start();
    }
}
