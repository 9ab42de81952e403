/*
 * Shows a gym's contact details as a list of rows: an address row with an optional map, an
 * opening-hours table, comments, phone, email, website and extra links. onCreateView decides once
 * whether a map is shown. With a map, rendering waits until onMapReady delivers it; without one,
 * it starts at once. showContactInfo first renders the contact cached in the session manager, then
 * fetches fresh GymInfo and rebuilds the list when it arrives. While building the rows, the map
 * marker is placed on a background thread, and an expand toggle on the address row resizes the map
 * and moves scroll control between the map and the surrounding scroll view.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.network.request.GymInfoRequest;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ContactInfoAdapter;
import com.weldaza.fma.views.classdetail.DetailTableBuilder;
import com.weldaza.fma.views.widgets.LockableParallaxScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Pending gym info request; set by loadGymInfo and cleared by either listener, so onPause only
     * cancels it while a load is still outstanding.
     */
    private GymInfoRequest request;
    private ViewGroup contactList;
    private ViewGroup mapContainer;
    private LockableParallaxScrollView scrollView;
    private GoogleMap map;
    private MapView mapView;
    /**
     * Starts collapsed (false); toggleMapExpanded reads it to choose the next state and flips it
     * as its last step.
     */
    private boolean mapExpanded;
    /**
     * Row built at index 0 by populateContactList, which is always the address row; its height
     * sets how tall the expanded map becomes.
     */
    private View firstItemView;
    /**
     * Collapsed map height in pixels, read from a dimension resource; the map returns to it when
     * collapsed.
     */
    private int mapDefaultHeight;
    /**
     * True when Play Services is unavailable or the gym settings ask to hide the map; it picks the
     * layout and whether any map code runs.
     */
    private boolean mapHidden;
    protected Handler uiHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each step is null-checked, so a missing session, gym info, settings or hideMap value
        // falls back to showing the map, unless Play Services is unavailable.
        GymSessionManager sessionManager = getApp().getCredentialsManager();
        GymSettings gymSettings = sessionManager != null && sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
        boolean isHideMap = gymSettings != null && gymSettings.getHideMap() != null ? gymSettings.getHideMap() : false;
        // Example: Play Services reports anything other than SUCCESS while hideMap is false, so
        // mapHidden is still true and the no-map layout is used.
        mapHidden = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ContactFragment.this.getActivity()) != ConnectionResult.SUCCESS) || isHideMap;

        mapDefaultHeight = getResources().getDimensionPixelSize(R.dimen.contact_map_default_height);
        View rootView;
        if (!mapHidden) {
            rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_contact_no_map, container, false);
        }
        // Rows are added to the view with the platform list id in whichever layout was inflated.
        contactList = (ViewGroup) rootView.findViewById(android.R.id.list);
        scrollView = (LockableParallaxScrollView) rootView.findViewById(R.id.contactScrollView);
        if (!mapHidden) {
            mapContainer = (ViewGroup) rootView.findViewById(R.id.mapContainer);
            // The MapView is created in code and added to the container; the lifecycle overrides
            // below forward each callback to it, which MapView needs in order to work.
            mapView = new MapView(getActivity());
            mapView.onCreate(savedInstanceState);
            mapContainer.addView(mapView);
            // onMapReady then calls showContactInfo, so with a map the contact rows appear only
            // after the map is ready.
            mapView.getMapAsync(this);
        } else {
            // Without a map there is nothing to wait for, so the rows are rendered right away.
            showContactInfo();
        }
        return rootView;
    }

    /**
     * Renders cached contact data first so the screen is filled while the network request runs;
     * loadGymInfo is called even when nothing was cached.
     */
    private void showContactInfo() {
        GymSessionManager sessionManager = getApp().getCredentialsManager();
        Contact contact = null;
        if (sessionManager.getGymInfo() != null) {
            contact = sessionManager.getGymInfo().getContact();
        }
        if(contact != null) {
            populateContactList(contact);
        }
        loadGymInfo(sessionManager);
    }

    /**
     * Safe to call repeatedly: the rows are cleared first, so the fresh contact from loadGymInfo
     * replaces the rows drawn from the cached one.
     */
    private void populateContactList(Contact contact) {
        List<ContactInfo> contactInfos = buildContactInfos(contact);
        ContactInfoAdapter contactInfoAdapter = new ContactInfoAdapter(getActivity(), contactInfos);
        contactList.removeAllViews();
        for (int i = 0; i < contactInfoAdapter.getCount(); i++) {
            // Compares the adapter's view type with the enum ordinal, so this relies on
            // ContactInfoAdapter reporting types as ContactInfoType ordinals.
            if (contactInfoAdapter.getItemViewType(i) != ContactInfo.ContactInfoType.ContactHours.ordinal()) {
                View row = contactInfoAdapter.getView(i, null, contactList);
                contactList.addView(row);
                if (i == 0) {
                    firstItemView = row;
                }
            } else {
                // The hours placeholder row is replaced by a table built from the contact; when no
                // day has hours the row is dropped entirely.
                HashMap<String, String> hoursMap = buildHoursMap(contact);
                if (!hoursMap.isEmpty()) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    View tableLayout = DetailTableBuilder
                            .buildDetailTable(getActivity(), getString(R.string.contact_title_hours), hoursMap);
                    contactList.addView(tableLayout, layoutParams);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mapView is null when the map is hidden, so each forwarded lifecycle call is guarded.
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onStop() {
        // The map is stopped before the fragment's own onStop, the reverse of onStart.
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the fragment's view, because onCreateView creates a new
        // one each time.
        if (mapView != null) mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
        // Cancels a load still in flight and closes the loading dialog that loadGymInfo opened,
        // since the listeners will not reach their dismiss calls once the request is cancelled.
        if (request != null) {
            request.cancel();
            getDialogHelper().dismissProgressDialog();
        }
    }

    protected void loadGymInfo(GymSessionManager sessionManager) {
        // The request is stored in the field before it is enqueued, so onPause can cancel it; the
        // loading dialog is shown right after.
        request = new GymInfoRequest(sessionManager.getGymId(),
                sessionManager,
                new Response.Listener<GymInfo>() {
                    @Override
                    public void onResponse(GymInfo gymInfo) {
                        onGymInfoLoaded(gymInfo);
                    }

                    public void onGymInfoLoaded(GymInfo gymInfo) {
                        // Clears the field first so a later onPause does not cancel a finished
                        // request.
                        request = null;
                        ((MainNavigationActivity) getActivity()).refreshMenu();

                        // With no contact in the response, the rows from the cached contact stay
                        // on screen.
                        if (gymInfo.getContact() != null) {
                            populateContactList(gymInfo.getContact());
                        }
                        getDialogHelper().dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure leaves any cached rows in place and shows the error in a dialog.
                        request = null;
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });

        request.enqueue();
        getDialogHelper().showLoadingDialog();
    }

    /**
     * Does nothing until onMapReady has set map. Stored coordinates take priority; otherwise the
     * address is geocoded, and if that fails no marker is added.
     */
    private void placeMarker(final String address,
                             final String title,
                             final Double lat,
                             final Double lon) {
        if (map != null) {
            // Removes the earlier marker, so rendering the cached contact and then the fresh one
            // still leaves a single marker.
            map.clear();
            // Created on the calling UI thread, so posting to it brings the marker and camera
            // calls back to the main thread, where GoogleMap must be used.
            final Handler handler = new Handler();

            Thread t = new Thread(new Runnable() {
                public void run() {
                    Bitmap icon = BitmapFactoryInstrumentation.decodeResource(getResources(),
                            R.drawable.icon);
                    // Halves the icon; for example, a 96x96 bitmap becomes 48x48.
                    icon =  Bitmap.createScaledBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2, false);
                    final BitmapDescriptor ic = BitmapDescriptorFactory.fromBitmap(icon);

                    LatLng latLng = null;
                    if (lat != null && lon != null) {
                        latLng = new LatLng(lat, lon);
                        Timber.d("Using Lat/Long From WAP: %s",
                                latLng);
                    } else {
                        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
                        List<Address> addresses = null;
                        try {
                            // Asks for at most one match and uses the first result; an IOException
                            // or an empty result leaves latLng null.
                            addresses = coder.getFromLocationName(address, 1);
                            Timber.d("GeoCoder Addresses: %s", new Object[]{String.valueOf(addresses)});
                            if (addresses != null && addresses.size() > 0) {
                                Address location = addresses.get(0);
                                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (latLng != null) {
                        // Zoom level 14 centres the camera on the marker.
                        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 14f);
                        final MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .title(title)
                                .icon(ic);

                        handler.post(new Runnable() {
                            public void run() {
                                map.addMarker(markerOptions);
                                map.moveCamera(update);
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    private HashMap<String, String> buildHoursMap(Contact contact) {
        // A LinkedHashMap keeps insertion order, so the table lists Monday to Sunday in that order
        // even though the declared type is HashMap.
        HashMap<String, String> hoursMap = new LinkedHashMap<String, String>();
        String mondayHours = contact.getMonday();
        // Null or empty hours skip the day; if every day is skipped the map is empty and
        // populateContactList omits the table.
        if (mondayHours != null && !"".equals(mondayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.MONDAY).toUpperCase(), mondayHours);
        }
        String tuesdayHours = contact.getTuesday();
        if (tuesdayHours != null && !"".equals(tuesdayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.TUESDAY).toUpperCase(), tuesdayHours);
        }
        String wednesdayHours = contact.getWednesday();
        if (wednesdayHours != null && !"".equals(wednesdayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.WEDNESDAY).toUpperCase(), wednesdayHours);
        }
        String thursdayHours = contact.getThursday();
        if (thursdayHours != null && !"".equals(thursdayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.THURSDAY).toUpperCase(), thursdayHours);
        }
        String fridayHours = contact.getFriday();
        if (fridayHours != null && !"".equals(fridayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.FRIDAY).toUpperCase(), fridayHours);
        }
        String saturdayHours = contact.getSaturday();
        if (saturdayHours != null && !"".equals(saturdayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.SATURDAY).toUpperCase(), saturdayHours);
        }
        String sundayHours = contact.getSunday();
        if (sundayHours != null && !"".equals(sundayHours)) {
            hoursMap.put(DateFormats.getDayName(Calendar.SUNDAY).toUpperCase(), sundayHours);
        }
        return hoursMap;
    }

    private List<ContactInfo> buildContactInfos(Contact contact) {
        List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
        // One listener shared by the phone, email, website and extra link rows; it chooses the
        // intent from the row type.
        final ContactInfo.ContactItemActionClickListener clickListener = new ContactInfo.ContactItemActionClickListener() {
            @Override
            public void onContactItemActionClick(View v, ContactInfo contactInfo) {
                ContactInfo.ContactInfoType buttonType = contactInfo.getType();
                // Empty info becomes an empty string, and other info is trimmed before it is
                // parsed.
                String actionUrl = StringUtils.isEmpty(contactInfo.getInfo()) ? "" : contactInfo.getInfo().trim();
                // Host of the parsed value, used only for analytics; plain phone or email text has
                // no scheme, so this is null for them.
                String extraActionType = Uri.parse(actionUrl).getHost();
                Intent intent = null;
                if (buttonType == ContactInfo.ContactInfoType.ContactEmail) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mailto:" + actionUrl));
                } else if (buttonType == ContactInfo.ContactInfoType.ContactPhone) {
                    // Phone rows open the dialer with the number filled in rather than placing the
                    // call.
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + actionUrl));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(actionUrl));
                }

                // Starts a chooser only when some installed activity can handle the intent;
                // otherwise the user sees an error dialog, and the tap is logged either way.
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (activities != null && activities.size() > 0) {
                    getActivity().startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                } else {
                    // notify user of error
                    getDialogHelper().showErrorDialog(new ApiException(getString(R.string.contact_invalid_intent_action)));
                }
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Contact) | Button tapped",
                        new Object[]{"Button type", String.valueOf(buttonType),
                        "Extra action type", extraActionType});
            }
        };

        // Add address and support actions
        String address = contact.getAddress();
        // Placed before address2 is appended, so the geocoder is given only the first address
        // line.
        placeMarker(address, contact.getTitle(), contact.getLatitude(), contact.getLongitude());

        if (contact.getAddress2() != null) {
            address += "\n" + contact.getAddress2();
        }

        ContactInfo addressSupportInfo = new ContactInfo();
        addressSupportInfo.setInfo(address);
        addressSupportInfo.setTitle(getString(R.string.contact_title_address));
        // Row order matters: the address row is added first, so it is always at index 0 and
        // becomes firstItemView.
        addressSupportInfo.setType(ContactInfo.ContactInfoType.ContactLogo);

        // The expand toggle is attached only when a map exists.
        if (!mapHidden) {
            addressSupportInfo.setActionListener(new ContactInfo.ContactItemActionClickListener() {
                @Override
                public void onContactItemActionClick(View v, ContactInfo contactInfo) {
                    IconButton button = (IconButton) v;
                    // The icon is chosen from the state before the toggle: a collapsed map shows
                    // the up chevron once expanded, and the down chevron after collapsing.
                    button.setText("{" + (!mapExpanded ? FontAwesomeIcons.fa_chevron_circle_up.key() : FontAwesomeIcons.fa_chevron_circle_down.key()) + "}");
                    toggleMapExpanded();
                    // Logged after the toggle, so mapExpanded already holds the new state.
                    AnalyticsTracker.getInstance().logAmplitudeEvent("(Contact) | Button tapped",
                            new Object[]{"Button type", "MapExpand",
                            "Extra action type", mapExpanded ? "Map expanded" : "Map contracted"});
                }
            });
        }
        contactInfos.add(addressSupportInfo);

        // Add hours placeholder (the hours table is built from the contact when the list is populated)
        ContactInfo hoursSupportInfo = new ContactInfo();
        hoursSupportInfo.setType(ContactInfo.ContactInfoType.ContactHours);
        contactInfos.add(hoursSupportInfo);

        // Add comments info
        String comments = contact.getComments();
        if (comments != null && !"".equals(comments)) {
            ContactInfo generalSupportInfo = new ContactInfo();
            generalSupportInfo.setType(ContactInfo.ContactInfoType.ContactNormal);
            generalSupportInfo.setInfo(comments);
            generalSupportInfo.setTitle(getString(R.string.contact_title_comments));
            contactInfos.add(generalSupportInfo);
        }

        // Add phone info
        String phone = contact.getPhone();
        if (phone != null && !"".equals(phone)) {
            ContactInfo phoneSupportInfo = new ContactInfo();
            phoneSupportInfo.setType(ContactInfo.ContactInfoType.ContactPhone);
            phoneSupportInfo.setInfo(phone);
            // The phone number is also formatted into the row title.
            phoneSupportInfo.setTitle(getString(R.string.contact_title_phone, phone));
            phoneSupportInfo.setActionListener(clickListener);
            contactInfos.add(phoneSupportInfo);
        }

        // Add email info
        String email = contact.getEmail();
        if (email != null && !"".equals(email)) {
            ContactInfo emailSupportInfo = new ContactInfo();
            emailSupportInfo.setType(ContactInfo.ContactInfoType.ContactEmail);
            emailSupportInfo.setInfo(email);
            emailSupportInfo.setTitle(getString(R.string.contact_title_email));
            emailSupportInfo.setActionListener(clickListener);
            contactInfos.add(emailSupportInfo);
        }

        // Add website info
        String website = contact.getWebsite();
        if (website != null && !"".equals(website)) {
            ContactInfo websiteSupportInfo = new ContactInfo();
            websiteSupportInfo.setType(ContactInfo.ContactInfoType.ContactButton);
            websiteSupportInfo.setInfo(website);
            websiteSupportInfo.setTitle(getString(R.string.contact_title_website));
            websiteSupportInfo.setActionListener(clickListener);
            contactInfos.add(websiteSupportInfo);
        }

        // Add extra support links
        List<ExtraLink> extraLinks = contact.getExtraLinks();
        // Each extra link becomes a button row using the shared listener; its URL is opened with a
        // plain view intent.
        if (extraLinks != null && extraLinks.size() > 0) {
            for (ExtraLink extraLink : extraLinks) {
                ContactInfo extraLinkInfo = new ContactInfo();
                extraLinkInfo.setType(ContactInfo.ContactInfoType.ContactButton);
                extraLinkInfo.setInfo(extraLink.getUrl());
                extraLinkInfo.setTitle(extraLink.getLabel());
                extraLinkInfo.setActionListener(clickListener);
                contactInfos.add(extraLinkInfo);
            }
        }
        return contactInfos;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every gesture is turned off so the collapsed map does not take scrolling from the page;
        // toggleMapExpanded turns scroll and zoom back on while expanded.
        map = googleMap;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setScrollGesturesEnabled(Boolean.FALSE);
        uiSettings.setZoomGesturesEnabled(Boolean.FALSE);
        uiSettings.setTiltGesturesEnabled(Boolean.FALSE);
        uiSettings.setCompassEnabled(Boolean.FALSE);
        uiSettings.setRotateGesturesEnabled(Boolean.FALSE);
        uiSettings.setMapToolbarEnabled(false);
        // The map is now set, so placeMarker called from buildContactInfos can add the marker.
        showContactInfo();
    }

    /**
     * Needs map, mapContainer and firstItemView, so it can only run after the list has been
     * populated with a map shown.
     */
    private void toggleMapExpanded() {
        // map height when expanded: fragment height minus the first row
        int collapsedMapHeight = getView().getHeight() - firstItemView.getHeight();
        ViewGroup.LayoutParams params = mapContainer.getLayoutParams();
        // Expanding enables map scroll and zoom and turns off the scroll view; collapsing reverses
        // both, so only one of them takes drag gestures at a time.
        map.getUiSettings().setScrollGesturesEnabled(!mapExpanded);
        map.getUiSettings().setZoomGesturesEnabled(!mapExpanded);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(mapExpanded);
        }
        params.height = mapExpanded ? mapDefaultHeight : collapsedMapHeight;
        mapContainer.setLayoutParams(params);
        // Flipped last, because every line above reads the state from before the toggle.
        mapExpanded = !mapExpanded;
    }
}
