/*
 * Runs the app's startup sequence behind a branded splash screen and then opens the first real
 * screen. Each onResume starts a chain of steps: notification permission and device registration,
 * then a server check of account status and app version, then the gym list. After that it either
 * validates a stored gym through SiteDataLoader and signs in through LoginController, or goes
 * straight to navigation. The activity's fields and gymStore carry launch extras and gym selection
 * between these asynchronous callbacks. onPause cancels pending requests and presenters, so an
 * interrupted start begins again from the first step on the next resume.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.domain.view.SiteDataLoader;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.network.request.CheckUserRequest;
import com.weldaza.fma.network.request.InitRequest;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.AppPermissions;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.NotificationRegistrar;
import com.weldaza.fma.util.VersionControlHelper;
import com.weldaza.fma.views.dialogs.PasswordDialog;
import com.weldaza.fma.views.fragments.MyClassesFragment;
import com.weldaza.fma.views.fragments.MyClassesFragment2;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.Locale;

import app.logging.AppLog;

/**
 * Display branded splash screen and drive event flow
 */
public class SplashActivity extends FMAActivity implements SiteDataLoader.SiteDataListener,
        LoginController.LoginListener {

    private View splashScreen;
    /**
     * Tinted in onCreate and slid off screen by runWithSlideOut just before navigation.
     */
    private ImageView watermarkView;
    /**
     * Kept as a field so onPause can cancel the request if it is still in flight.
     */
    private CheckUserRequest checkUserRequest;
    private InitRequest initRequest;
    private DialogHelper dialogHelper;
    /**
     * Non-null only when the launch intent carried the notification extra; navigateToStartScreen
     * then opens the notifications fragment.
     */
    private String notificationMessage;
    /**
     * Flipped at every animation start and read at its end to choose the watermark's final
     * visibility.
     */
    private boolean animationRunning = false;

    /**
     * Holds the selected gym id, gym info and client; the same instance is handed to both
     * presenters, so their writes are seen here.
     */
    private GymSessionManager gymStore;
    /**
     * Visit passed in by an alarm launch; when set, navigation opens MyClassesFragment2 with this
     * visit.
     */
    private Visit checkInVisit;

    private String startAction;
    /**
     * Parsed from JSON only when startAction is "visitReview"; otherwise it stays null and the
     * review branch is never reached.
     */
    private ReviewEvent reviewEvent;

    private LoginController sessionPresenter;
    private SiteDataLoader accountPresenter;

    /**
     * Reads the launch extras once into fields that navigateToStartScreen checks later, then
     * creates both presenters with this activity as listener. No network work starts here; the
     * chain begins in onResume.
     */
    @Override
    public void onCreate(Bundle icicle) {
        AnalyticsTracker.startNewRelic(this);

        super.onCreate(icicle);
        setContentView(R.layout.activity_splash_page);

        splashScreen = findViewById(R.id.splash_screen);
        watermarkView = findViewById(R.id.watermark);

        gymStore = getApp().getCredentialsManager();

        // MULTIPLY mode tints the watermark image with the color resource while keeping its shape.
        watermarkView.setColorFilter(ContextCompat.getColor(this, R.color.watermarkColor),
                PorterDuff.Mode.MULTIPLY);

        dialogHelper = new DialogHelper(this);
        Bundle extras = getIntent().getExtras();
        // A plain launch has no extras, so all launch fields stay null and the default main screen
        // is chosen later.
        if (extras != null) {
            notificationMessage = extras.getString("com.weldaza.fma.messaging.EXTRA_MESSAGE");
            if (notificationMessage != null) {
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Notifications) | Tapped through notification");
            }
            checkInVisit = extras.getParcelable("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
            startAction = extras.getString("StartAction");
            if ("visitReview".equals(startAction)) {
                reviewEvent = GsonHelper.fromJson(extras.getString("ReviewEvent"), ReviewEvent.class);
            }
        }

        // Both presenters get the saved state so they can restore their own progress after
        // recreation.
        sessionPresenter = new LoginController(gymStore, this, this);
        sessionPresenter.onCreate(icicle);

        accountPresenter = new SiteDataLoader(gymStore, this);
        accountPresenter.onCreate(icicle);

        AnalyticsTracker.getInstance().logAmplitudeEvent("(Application) | Launched application", "App_Version", "4.2.5");
    }

    /**
     * On every resume this restarts the startup chain. Every shown path out of
     * requestNotificationPermission ends in checkUserStatus, either directly or from a dialog
     * callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (notificationMessage != null) {
            AnalyticsTracker.getInstance().trackEventName("LaunchedFromNotification");
        }

        // While the activity is visible, a logout drops the stored client. The callback is removed
        // again in onPause.
        SessionManager.setLogoutCallback(new TaskCallback<String>() {
            @Override
            public void onTaskComplete(String token) {
                gymStore.setClient(null);
            }
        });

        // check notification settings and register device if possible
        requestNotificationPermission();
    }

    /**
     * A cancelled result for this request code shows the disabled-notifications dialog, and
     * dismissing it continues the startup chain. Any other request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 6293107:
                if (resultCode == RESULT_CANCELED) {
                    showNotificationsDialog(R.string.gcm_disabled_notifications);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Dismissing the dialog always calls checkUserStatus, so startup carries on even when
     * notifications cannot be set up. The preference key lets the helper remember the user's
     * "don't show again" choice.
     */
    private void showNotificationsDialog(@StringRes int messageResId) {
        dialogHelper.showDoNotShowAgainDialog(
                R.string.sorry,
                messageResId,
                DONT_SHOW_AGAIN_PREF,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkUserStatus();
                    }
                }
        );
    }

    /**
     * Written into "FMAPref" once the user has answered the permission dialog, so that dialog
     * appears only until the first answer.
     */
    private static final String FIRST_TIME_NOTIFICATION_PERMISSION = "SplashActivity.FIRST_TIME_NOTIFICATION_PERMISSION";
    private static final String DONT_SHOW_AGAIN_PREF = "SplashActivity.DONT_SHOW_AGAIN_PREF";

    /**
     * If Play services are missing, checkPlayServices shows a dialog and returns false; that
     * dialog's dismissal moves on to checkUserStatus. On first run this shows the permission
     * prompt and stores the answer. Any later run re-registers the device silently. Both cases
     * then call checkUserStatus.
     */
    private void requestNotificationPermission() {
        if (checkPlayServices()) {
            User user = SessionManager.getUser();
            // With no signed-in user, registration is done with an empty user id.
            final String userId = user != null ? String.valueOf(user.getId()) : "";
            final SharedPreferences prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
            if (!prefs.getBoolean(FIRST_TIME_NOTIFICATION_PERMISSION, false)) {
                dialogHelper.showNotificationPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the switch, so any button, not only accept, counts as
                        // answered.
                        prefs.edit().putBoolean(FIRST_TIME_NOTIFICATION_PERMISSION, true).apply();
                        boolean isNotificationEnabled = true;
                        // Only the positive button registers the device; every other button,
                        // including neutral or a cancel, unregisters it and turns the setting off.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                AnalyticsTracker.getInstance().trackEventName("PushNotificationAccepted");
                                NotificationRegistrar.registerDevice(SplashActivity.this, userId, true);
                                break;

                            default:
                                AnalyticsTracker.getInstance().trackEventName("PushNotificationDenied");
                                isNotificationEnabled = false;
                                NotificationRegistrar.unregisterDevice(SplashActivity.this);
                                break;
                        }
                        // update the preference
                        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                                .putBoolean(getString(R.string.preference_key_notification), isNotificationEnabled)
                                .apply();
                        checkUserStatus();
                    }
                });
            } else {
                NotificationRegistrar.registerDevice(SplashActivity.this, userId, false);
                checkUserStatus();
            }
        }
    }

    /**
     * Asks the server whether this owner's API user is enabled and whether this app version is
     * acceptable. Conditions are tested in order: disabled, then deprecated (soft prompt), then
     * obsolete (hard stop), and only a fully valid response moves on to requestInitData. For
     * example, a disabled user builds an InitResponse with status API_USER_DISABLED, which
     * handleInitResponse turns into a dialog that finishes the activity.
     */
    private void checkUserStatus() {
        checkUserRequest = new CheckUserRequest(
                AppConfig.ownerId,
                "v4.2.5",
                Application.versionCode,
                new Response.Listener<CheckUser>() {
                    @Override
                    public void onResponse(CheckUser checkUser) {
                        if (!checkUser.isEnabled()) {
                            InitResponse initResponse = new InitResponse();
                            initResponse.setStatus(InitResponse.Status.API_USER_DISABLED);

                            // Cached gym info is cleared before leaving the chain, so nothing
                            // stale is used on a later launch.
                            gymStore.setGymInfo(null);

                            handleInitResponse(initResponse);
                        } else if (checkUser.isVersionDeprecated()) {
                            showDeprecatedDialog();
                        } else if (checkUser.isVersionObsolete()) {
                            showUpdateRequiredDialog();
                        } else {
                            requestInitData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network error clears gym info and shows the network error dialog,
                        // whose button finishes the activity.
                        gymStore.setGymInfo(null);

                        showError(error);
                    }
                });
        checkUserRequest.enqueue();
    }

    /**
     * Only the positive button acts, by opening the store listing. Other buttons do nothing here,
     * so startup does not go on past this dialog.
     */
    private void showUpdateRequiredDialog() {
        dialogHelper.showAppVersionObsoleteDialog(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            openStoreListing();
                        }
                    }
                }
        );
    }

    /**
     * The deprecation prompt is shown only when VersionControlHelper allows it. Positive opens the
     * store, negative continues to requestInitData, and when the prompt is skipped startup
     * continues at once.
     */
    private void showDeprecatedDialog() {
        if (VersionControlHelper.shouldShowVersionPrompt(this)) {
            dialogHelper.showAppVersionDeprecatedDialog(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    openStoreListing();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    requestInitData();
                                    break;

                                default:
                                    break;

                            }
                        }
                    }
            );
        } else {
            requestInitData();
        }
    }

    private void openStoreListing() {
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US, "market://details?id=%1$s", Application.packageName)));

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppLog.log("No Intent available to handle action");
            finish();
        }
    }

    /**
     * Fetches the gym list for the configured owner. On success and on failure alike, cached gym
     * info is cleared first, so a stored gym id is always checked again through SiteDataLoader
     * rather than trusted from cache.
     */
    private void requestInitData() {
        initRequest = new InitRequest(
                AppConfig.ownerId,
                new Response.Listener<InitResponse>() {
                    @Override
                    public void onResponse(InitResponse initResponse) {
                        gymStore.setGymInfo(null);
                        handleInitResponse(initResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        gymStore.setGymInfo(null);

                        showError(error);
                    }
                }
        );
        initRequest.enqueue();
    }

    /**
     * Cancels both server requests, stops the login presenter, cancels site loader work and
     * removes the logout callback. Because onResume restarts the chain, a pause in the middle of
     * startup discards progress instead of letting late callbacks act on a hidden activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (checkUserRequest != null) {
            checkUserRequest.cancel();
        }
        if (initRequest != null) {
            initRequest.cancel();
        }

        sessionPresenter.onStop();
        accountPresenter.cancelAll();

        SessionManager.setLogoutCallback(null);
    }

    /**
     * Saves the returned gym list in the GymSessionManager singleton and branches on the status.
     * With exactly one gym, that gym becomes the selected one. With many gyms, any gym id stored
     * earlier is kept. Disabled or no gyms shows a dialog that finishes the activity. Any other
     * status does nothing, so the splash screen stays up.
     */
    protected void handleInitResponse(InitResponse initResponse) {

        GymSessionManager.getInstance(this).setGyms(initResponse.getGyms());
        switch (initResponse.getStatus()) {
            case HAS_EXACTLY_A_GYM:
                // Index 0 relies on the list having at least one entry whenever the status is
                // HAS_EXACTLY_A_GYM.
                String gymId = initResponse.getGyms().get(0).getId();
                gymStore.setGymId(gymId);
                routeAfterGymSelection();
                break;

            case HAS_MANY_GYMS:
                routeAfterGymSelection();
                break;

            case API_USER_DISABLED:
            case NO_GYMS_AVAILABLE:
                dialogHelper.showApiUserDisabledDialog(createFinishListener());
                break;

            default:
                break;
        }
    }

    /**
     * A stored gym id leads to a site data request whose result comes back through onSiteValid.
     * With no gym id, navigation goes straight on and lands on location selection.
     */
    private void routeAfterGymSelection() {
        // check if user has gym id set, if they do it doesn't mean loading was successful
        // previously so we need to load site data and verify
        final String gymId = gymStore.getGymId();
        if (gymId != null) {
            accountPresenter.requestGymInfo(gymId);
        } else {
            navigateToStartScreen();
        }
    }

    /**
     * The geofence re-registration broadcast is sent only when location permission is held.
     * Navigation waits for the watermark slide-out to end. Destinations are checked in priority
     * order: no gym, notification launch, alarm check-in, matching review event, then the default.
     * For example, a notification launch that also carries a visit opens notifications, because
     * that branch is checked first.
     */
    private void navigateToStartScreen() {
        // re-register geofences when the location permission is granted
        if (AppPermissions.Companion.hasLocationPermission(this)) {
            Intent intent = new Intent(this, GeofenceRegistrationReceiver.class);
            intent.setAction(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
            sendBroadcast(intent);
        }

        // slide out the watermark, then navigate
        runWithSlideOut(false, new Runnable() {
            @Override
            public void run() {
                // The gym id is read again at animation end, after onSiteValid may have cleared
                // it, which sends the user to location selection.
                if (gymStore.getGymId() == null) {
                    Navigator.startInitLocation(SplashActivity.this);
                } else if (notificationMessage != null) {
                    Navigator.startMainNavigation(SplashActivity.this, NotificationsFragment.class.getName());
                } else if (checkInVisit != null) {
                    Bundle args = new Bundle();
                    args.putParcelable("AlarmReceiver.EXTRA_VISIT_CHECK_IN", checkInVisit);
                    Navigator.startMainNavigation(getApplication(), MyClassesFragment2.class.getName(), args);
                } else if ("visitReview".equals(startAction) && SessionManager.getUser() != null && SessionManager.getUser().getId() == reviewEvent.getUserId()
                        && Application.getInstance().getCredentialsManager().getMasterLocationId() == reviewEvent.getMasterLocationId()) {
                    // Reached only for a "visitReview" launch whose event user id and master
                    // location id both match the current session; otherwise the default branch
                    // runs. The event is passed on again as JSON.
                    Bundle args = new Bundle();
                    args.putString("ReviewEvent", GsonHelper.toJson(reviewEvent));
                    Navigator.startMainNavigation(getApplication(), MyClassesFragment.class.getName(), args);
                } else {
                    Navigator.startMainNavigation(getApplication(), null);
                }
            }
        });
    }

    /**
     * Every error, whatever its type, gets the same network error dialog, and any button on it
     * finishes the activity.
     */
    protected void showError(final Exception error) {
        dialogHelper.showNetworkErrorDialog(createFinishListener());
    }

    /**
     * Shared by the error, API-disabled and no-gyms dialogs so that each of them ends the splash
     * screen.
     */
    private DialogInterface.OnClickListener createFinishListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                showNotificationsDialog(R.string.gcm_disabled_notifications);
            } else {
                showNotificationsDialog(R.string.gcm_unsupported_notifications);
            }
            return false;
        }
        return true;
    }

    /**
     * Ignores both arguments and reloads all site data, so validation runs again and the flow
     * returns through onSiteValid or onSiteReady.
     */
    @Override
    public void onClientResult(Client sessionClient, Exception error) {
        // re-run the loading process to reacquire user status
        accountPresenter.loadAll();
    }

    /**
     * After the user confirms, this logs in with the session user's username as first argument and
     * the given username string as second.
     */
    @Override
    public void onConversionRequired(final User sessionUser, final String username) {
        dialogHelper.showConfirmDialog(getString(R.string.conversion_success_title),
                getString(R.string.conversion_username_created_email, sessionUser.getUsername()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        sessionPresenter.loginWithCredentials(sessionUser.getUsername(), username);
                    }
                });
    }

    /**
     * Offers a single continue button; any click falls back to a guest session through
     * onLoginCancelled.
     */
    @Override
    public void onCredentialsRequired(String email, String password) {
        SparseArray<CharSequence> buttonArray = DialogHelper.createButtonArray(getString(R.string.button_continue),
                null, null);
        dialogHelper.showDefaultDialog(getString(R.string.username_email_address_donotexist_title),
                getString(R.string.username_email_address_donotexist), buttonArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLoginCancelled();
                    }
                });
    }

    @Override
    public void onFacebookLinkRequired(final String email) {
    }

    /**
     * A null email shows a message dialog whose dismissal falls back to guest. Otherwise an option
     * dialog is shown, and any click on it also falls back to guest.
     */
    @Override
    public void onEmailAlreadyLinked(final String email) {
        if (email == null) {
            dialogHelper.showMessageDialog(R.string.dialog_account_already_exists_username_title,
                    R.string.dialog_account_already_exists_username_message,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onLoginCancelled();
                        }
                    });
        } else {
            DialogHelper.showOptionDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onLoginCancelled();
                }
            }, true);
        }
    }

    @Override
    public void onRegistrationFailed(Exception error) {
    }

    /**
     * On error, the session becomes a guest session and site data is reloaded; if the guest token
     * request fails, the error dialog finishes the activity. Without an error, the login presenter
     * continues with startLogin.
     */
    @Override
    public void onUserResult(User sessionUser, final Exception error) {
        if (error != null) {
            // drop the current user, request a fresh token and reload
            ApiProvider.getInstance().getTokenService().requestGuestToken(new Response.Listener<Token>() {
                @Override
                public void onResponse(Token response) {
                    // The user is cleared before the new guest token is stored, so the reload runs
                    // with no signed-in user.
                    SessionManager.setUser(null);
                    SessionManager.storeAccessToken(response);
                    accountPresenter.loadAll();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(error);
                }
            });
        } else {
            sessionPresenter.startLogin();
        }
    }

    /**
     * Common guest fallback for every declined or failed sign-in path. It gets a guest token,
     * clears the user, stores the token and reloads site data, which leads back to onSiteValid or
     * onSiteReady. A failed token request finishes the activity through the error dialog.
     */
    @Override
    public void onLoginCancelled() {
        ApiProvider.getInstance().getTokenService().requestGuestToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                SessionManager.setUser(null);
                SessionManager.storeAccessToken(response);
                accountPresenter.loadAll();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        });
    }

    @Override
    public void onLoginStarted() {

    }

    @Override
    public void onFacebookLoginStarted() {
    }

    /**
     * The immediate flag only chooses the direction, slide-in when true and slide-out when false.
     * Both branches pass false on, so the animation always runs for the medium animation time
     * before action runs.
     */
    private void runWithSlideOut(boolean immediate, final Runnable action) {

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first animation flips the flag to true, so at its end the watermark is set
                // to GONE. A second animation would flip it back and make the watermark VISIBLE.
                animationRunning = !animationRunning;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting visibility here matters because, without fillAfter, a TranslateAnimation
                // snaps the view back to its place once it ends.
                watermarkView.setVisibility(animationRunning ? View.GONE : View.VISIBLE);
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        if (immediate) {
            slideInView(watermarkView, false, animationListener);
        } else {
            slideOutView(watermarkView, false, animationListener);
        }

    }

    /**
     * Moves the view from two view heights below its place up to its resting position. For
     * example, a 100 px view starts 200 px down and ends at 0. immediate shortens the duration to
     * 1 ms.
     */
    private void slideInView(final View view, boolean immediate, Animation.AnimationListener animationListener) {

        Resources resources = getResources();
        TranslateAnimation animation = new TranslateAnimation(
                0, 0, view.getHeight() * 2, 0);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(immediate ? 1 : resources.getInteger(android.R.integer.config_mediumAnimTime));
        animation.setAnimationListener(animationListener);

        view.startAnimation(animation);
    }

    /**
     * The reverse of slideInView: a 100 px view moves from 0 to 200 px down. If the view has not
     * been laid out, its height is 0 and nothing moves, but the listener still fires after the
     * duration.
     */
    private void slideOutView(final View view, boolean immediate, Animation.AnimationListener animationListener) {

        Resources resources = getResources();
        TranslateAnimation animation = new TranslateAnimation(
                0, 0, 0, view.getHeight() * 2);

        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(immediate ? 1 : resources.getInteger(android.R.integer.config_mediumAnimTime));
        animation.setAnimationListener(animationListener);

        view.startAnimation(animation);
    }

    /**
     * A gym counts as usable only if it has info, settings and Android access enabled. Otherwise
     * the gym id is cleared, so navigateToStartScreen sends the user to location selection. A
     * usable gym moves on to sign-in through the login presenter.
     */
    @Override
    public void onSiteValid(GymSessionManager store) {
        GymInfo gymInfo = store.getGymInfo();
        // validate gym by making sure it has android app access configuration
        if (gymInfo == null || gymInfo.getSettings() == null || !gymInfo.getSettings().isAndroidEnabled()) {
            store.setGymId(null); // forces direct to select gym screen.
            navigateToStartScreen();
        } else {
            sessionPresenter.signIn();
        }
    }

    /**
     * Called once site data has loaded after sign-in; goes on to the final navigation.
     */
    @Override
    public void onSiteReady(GymSessionManager store) {
        navigateToStartScreen();
    }

    /**
     * Session failures end startup through the same finishing error dialog used for network
     * errors.
     */
    @Override
    public void onSessionError(Exception error) {
        showError(error);
    }

    /**
     * Conversion takes two steps. Accepting the first prompt converts at once. Any other answer
     * brings up a confirm dialog with decline and accept buttons, where positive converts and
     * anything else falls back to guest.
     */
    @Override
    public void onConversionPrompt(final String username, final String password, final EngageUser engageUser) {
        DialogHelper.showPromptDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    SparseArray<CharSequence> buttonArray = DialogHelper.createButtonArray(
                            getString(R.string.account_upgrade_decline_title),
                            getString(R.string.account_upgrade_accept_title), null);
                    dialogHelper.showConfirmDialog(getString(R.string.dialog_are_you_sure_title),
                            getString(R.string.account_upgrade_prompt_second_time),
                            buttonArray,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // this will also do auto log in.
                                        sessionPresenter.convertAccount(username, password, engageUser);
                                    } else {
                                        onLoginCancelled();
                                    }
                                }
                            });

                } else {
                    // this will also do auto log in.
                    sessionPresenter.convertAccount(username, password, engageUser);
                }
            }
        });
    }

    /**
     * The positive button copies the entered password onto engageUser, starts conversion with it
     * and dismisses the dialog. Negative and every other button dismiss and fall back to a guest
     * session.
     */
    @Override
    public void onConvertPrompt(final String username, final String bodyName, final EngageUser engageUser) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onClick(DialogFragment fragment, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String entered = ((PasswordDialog) fragment).getPassword().toString();
                        engageUser.setPassword(entered);

                        // this will also do auto log in.
                        sessionPresenter.convertAccount(username, entered, engageUser);
                        fragment.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        fragment.dismiss();
                        onLoginCancelled();
                        break;
                    default:
                        fragment.dismiss();
                        onLoginCancelled();
                        break;
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "PasswordDialog");
    }
}
