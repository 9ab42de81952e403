/*
 * Shows one scheduled class or workshop and lets the user book it, add it to the device calendar
 * or share it, reacting to each booking outcome. onCreate takes the schedule from arguments or
 * saved state and builds the EnrollmentPresenter. onResume starts the presenter, renders the
 * details and may begin booking at once. startEnrollment either sends a guest to log in or asks
 * the presenter to enroll, and the presenter answers through the EnrollmentView callbacks.
 * Calendar and location permission requests return through onRequestPermissionsResult, keyed by
 * request code, and the presenter is carried across recreation as retained data.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.EnrollmentPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.AppPermissions;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

import app.logging.AppLog;

/**
 * Serves as the presenter's view, as the listener for message dialog buttons, and as a source of
 * retained data; classSchedule must be set before onResume, because populateDetails reads it
 * without a null check.
 */
public class ScheduleEnrollmentDetailFragment extends BaseFragment implements EnrollmentPresenter.EnrollmentView,
        MessageDialogFragment.DialogListener, RetainedDataFragment.ScheduleFilterCallbacks {
    private static final String ARG_ENROLLMENT = "ScheduleEnrollmentDetail.ARG_ENROLLMENT";
    private static final String ARG_AUTO_SIGN_UP = "ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP";
    private static final String CHECKOUT_SUCCESS_TAG = "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG";
    private static final String SAVED_ENROLLMENT = "ScheduleEnrollmentDetail.SAVED_ENROLLMENT";
    /**
     * Request codes tell onActivityResult and onRequestPermissionsResult which request a result
     * belongs to, so each must differ from the others.
     */
    private static final int RC_USER_AUTH = 0xBABE;
    private static final int RC_PERMISSION_CALENDAR = 0x111;
	private static final int RC_PERMISSION_GEOFENCE_REGISTER = 0xAB;

	/**
	 * Dialog tags let onDialogButtonClick tell which dialog a button press came from.
	 */
	private static final String DIALOG_TAG_REQUIRED_FIELDS = "DIALOG_TAG_REQUIRED_FIELDS";
    private static final String DIALOG_TAG_BILLING_INFO = "DIALOG_TAG_BILLING_INFO";
    private static final String DIALOG_TAG_ACTIVATE_ACCOUNT = "DIALOG_TAG_ACTIVATE_ACCOUNT";

    /**
     * May be replaced by restoreRetainedData with a retained instance; onCreate builds a new one
     * only while the field is still null.
     */
    private EnrollmentPresenter enrollmentPresenter;
    private ClassSchedule classSchedule;
    /**
     * When true, onResume starts enrollment straight away; it also stops a failed booking with no
     * payment options from opening the buy-services checkout.
     */
    private boolean autoSignUp = false;

    /**
     * Read by startEnrollment to decide between login and booking, and fetched again on every
     * resume.
     */
    private GymSessionManager session;

    /**
     * The binder fills the shared class header, detailText holds the composed location,
     * prerequisite and description text, and actionButton books the class or adds it to the
     * calendar.
     */
    private ClassDetailBinder detailPresenter;
    private TextView detailText;
    private Button actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get our enrollment instance
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_ENROLLMENT)) {
            classSchedule = args.getParcelable(ARG_ENROLLMENT);
            // Each argument is removed once read, so a later onCreate with the same bundle finds
            // neither key and auto sign-up does not fire a second time.
            args.remove(ARG_ENROLLMENT);

            autoSignUp = args.getBoolean(ARG_AUTO_SIGN_UP);
            args.remove(ARG_AUTO_SIGN_UP);
        }

        // Saved state is read after the arguments, so when both are present the saved schedule
        // wins.
        if (savedInstanceState != null) {
            // Retrieve saved enrollment
            classSchedule = savedInstanceState.getParcelable(SAVED_ENROLLMENT);
        }

        session = getApp().getCredentialsManager();

        // Search for an existing instance
        if (enrollmentPresenter == null) {
            // The fragment itself is passed to the presenter in two roles, alongside the session.
            enrollmentPresenter = new EnrollmentPresenter(this, session, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);

        detailPresenter = new ClassDetailBinder(this, root);
        detailText = (TextView) root.findViewById(R.id.class_detail);
        actionButton = (Button) root.findViewById(R.id.class_button);

        View scrim = root.findViewById(R.id.class_detail_background);
        // The scrim uses the detail background colour at 0.8 alpha so the text on top stays
        // readable.
        scrim.setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.8F)));

        // Assumes the host is MainNavigationActivity; the custom action bar view must be set
        // before the share icon can be found inside it.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.setActionBarCustomViewId(R.layout.schedule_detail_custom_navigation);
        IconTextView shareIcon = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClass();
            }
        });

        ButtonStyler.applyButtonColor(actionButton, ContextCompat.getColor(getContext(), R.color.successAction));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        session = getApp().getCredentialsManager();

        // The presenter is started here and stopped in onPause; the listener is attached again on
        // each resume.
        enrollmentPresenter.onStart();
        enrollmentPresenter.setListener(this);

        // The dialog is shown below only for fragment result 555, and dismissing it calls
        // startEnrollment through the listener passed here.
        SelfDismissDialog dialog = UiHelper.getOrCreateCheckoutSuccessDialog(getChildFragmentManager(), CHECKOUT_SUCCESS_TAG, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startEnrollment();
            }
        });

        populateDetails();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.showActionBarCustomView();

        // A presenter still loading, for example a retained one mid-request, gets back the
        // progress dialog that onPause dismissed; the fragment result and auto sign-up are not
        // checked in that case.
        if (enrollmentPresenter.isLoading()) {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        } else {
            // Results 4095 and 555 both reset the activity result to RESULT_CANCELED, so each is
            // handled once, and both set autoSignUp. 555 then shows the checkout dialog and
            // returns, so booking waits for its dismissal; 4095 goes on to the check below and
            // books at once. Any other result is left as it is.
            int result = activity.getFragmentResult();
            switch (result) {
                case 4095:
                case 555:
                    activity.setFragmentResult(Activity.RESULT_CANCELED);
                    autoSignUp = true;

                    if (result == 555) {
                        dialog.show(getChildFragmentManager(), CHECKOUT_SUCCESS_TAG);
                        return;
                    }
            }

            if (autoSignUp) {
                startEnrollment();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hiding progress here is undone in onResume if the presenter is still loading.
        getDialogHelper().dismissProgressDialog();
        enrollmentPresenter.onStop();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where it takes precedence over the arguments.
        outState.putParcelable(SAVED_ENROLLMENT, classSchedule);

        super.onSaveInstanceState(outState);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainNavigationActivity activity = (MainNavigationActivity) getActivity();

		// Only a successful login continues; the booking the guest first tried is then started
		// again.
		if (requestCode == RC_USER_AUTH && resultCode == Activity.RESULT_OK) {
			View root = getView();
			// getView can be null here, and in that case the snackbar is skipped.
			if (root != null) {
				Snackbar.make(root, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
			}
			activity.refreshMenu();
			startEnrollment();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// An empty grantResults array counts as denied, and only the first entry is checked, so
		// for a request of several calendar permissions only the first one decides.
		boolean permissionGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
		switch (requestCode) {
			// The analytics event records the outcome whether the permission was granted or not.
			case RC_PERMISSION_GEOFENCE_REGISTER:
				if (permissionGranted) {
					launchGeofenceRegistration();
				}
				AnalyticsTracker.getInstance()
                        .logAmplitudeEvent("(Permissions)",
                                "Geofence permission accepted", permissionGranted);
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			case RC_PERMISSION_CALENDAR:
				if (permissionGranted) {
					// Grab the selected class for calculating the dates
					Bundle arguments = getArguments();
                    // checkCalendarPermission stored this schedule in the arguments before
                    // requesting; calling it again now that permission is held adds the class to
                    // the calendar.
                    ClassSchedule schedule = arguments.getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    checkCalendarPermission(schedule);
				}
				AnalyticsTracker.getInstance()
                        .logAmplitudeEvent("(Permissions)",
                                "Calendar permission accepted", permissionGranted);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
    }

    private void shareClass() {
        Intent shareIntent = ShareHelper.createScheduleShareIntent(getActivity(), classSchedule);
        startActivity(shareIntent);
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Sharing) | WorkshopEnrollment shared");
    }

    private void populateDetails() {
        // Settings come from the gym session singleton and are read without a null check on the
        // gym info.
        GymSettings settings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        detailPresenter.bindClassSchedule(classSchedule, settings);
		ClassDescription description = classSchedule.getClassDescription();
		// A null availability is treated as unavailable.
		boolean isAvailable = classSchedule.getIsAvailable() != null && classSchedule.getIsAvailable();
        // Description
        SpannableStringBuilder detailBuilder = new SpannableStringBuilder();

        // The text is built in order: an optional location line, then a prerequisites block, then
        // a blank line, then the description. With a location and a prerequisite, the result is
        // the location line, a blank line, the bold title, the notes, a blank line, and then the
        // description.
        Location location = classSchedule.getLocation();
        if (location != null) {
            detailBuilder
                    .append(Html.fromHtml(getString(R.string.class_location, location.getName())))
                    .append("\n");
        }
        // append prerequisite notes
        if (detailBuilder.length() > 0 && description != null && !StringUtils.isEmpty(description.getPrereq())) {
            //append white space
            detailBuilder.append("\n");
            //prerequisite notes title
            detailBuilder
                    .append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))))
                    .append("\n");
            //prerequisite notes text
            detailBuilder
                    .append(Html.fromHtml(description.getPrereq()))
                    .append("\n");
        }

        // Adds a separator only when something came before the description.
        if (detailBuilder.length() > 0) {
            //append white space
            detailBuilder.append("\n");
        }

        // class description title
        if (description != null && !StringUtils.isEmpty(description.getDescription())) {
            detailBuilder.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))));
            detailBuilder.append("\n");
            detailBuilder.append(Html.fromHtml(description.getDescription()));
            //make hyperlink clickable
            detailText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        detailText.setText(detailBuilder);

        configureActionButton(classSchedule);

        // This applies the same availability rule as configureActionButton to the header, the text
        // and the button together.
        setControlsEnabled(isAvailable);
    }

    private void setControlsEnabled(boolean enabled) {
        detailPresenter.setInfoEnabled(enabled);
        detailText.setEnabled(enabled);
        actionButton.setEnabled(enabled);
    }

    /**
     * The button's role follows the gym settings. When workshop sign-up is allowed it books;
     * otherwise, unless calendar adding is disabled, it adds to the calendar; with both disabled
     * it is hidden. A null setting counts as false, so null sign-up with a null calendar flag
     * gives the calendar button.
     */
    private void configureActionButton(final ClassSchedule schedule) {
        GymSettings settings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        boolean isEnrollable = settings.isAllowWorkshopsSignUp() != null && settings.isAllowWorkshopsSignUp();
        boolean isAvailable = schedule.getIsAvailable() != null && schedule.getIsAvailable();
        boolean isAddToCalDisabled = settings.getDisableAddToCalendar() != null && settings.getDisableAddToCalendar();

        actionButton.setEnabled(isAvailable);
        actionButton.setVisibility(View.VISIBLE);

        if (isEnrollable) {
            actionButton.setText(R.string.enrollment_book_workshop);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEnrollment();
                }
            });
        }
        else if (!isAddToCalDisabled) {
            actionButton.setText(R.string.class_add_to_calendar);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddToCalendar(schedule);
                }
            });
        }
        else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * This protected hook does nothing but start the calendar permission check.
     */
    protected void onAddToCalendar(ClassSchedule schedule) {
		checkCalendarPermission(schedule);
    }

    /**
     * A guest is sent to login with RC_USER_AUTH, and onActivityResult calls back here once login
     * succeeds. Otherwise the progress dialog stays up until one of the EnrollmentView callbacks
     * dismisses it.
     */
    protected void startEnrollment() {
        // Login?
        if (session.isGuest()) {
            Navigator.startAuthenticationForResult(this, RC_USER_AUTH);
        }
        else {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

            enrollmentPresenter.enroll(classSchedule);
        }
    }

    private void showActivateAccountDialog() {
        getDialogHelper().dismissProgressDialog();
        DialogHelper.showActivationDialog(getFragmentManager(), getTag(), DIALOG_TAG_ACTIVATE_ACCOUNT);
    }

    /*************** EnrollmentView *************/

    @Override
    public void onError(Exception e) {
        // Volley network failures get the generic network dialog, and any other exception is shown
        // as it is.
        if (e instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        }
        else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(e);
        }
    }

    @Override
    public void onComplete() {
        getDialogHelper().dismissProgressDialog();
        // Pressing the positive button, handled in onDialogButtonClick, opens the account update
        // screen.
        DialogHelper.showMissingRequiredFieldsDialog(getFragmentManager(), getTag(), DIALOG_TAG_REQUIRED_FIELDS);
    }

    @Override
    public void onAccountRequired() {
        getDialogHelper().dismissProgressDialog();
        // Pressing the positive button, handled in onDialogButtonClick, opens the credit card
        // screen.
        DialogHelper.showMissingBillingInfoDialog(getFragmentManager(), getTag(), DIALOG_TAG_BILLING_INFO);
    }

    @Override
    public void onEnrolled(final ClassSchedule schedule,
                           AddClientsToEnrollmentsResponse response) {
        getDialogHelper().dismissProgressDialog();

        // Properties are gathered in both branches and sent once at the end.
        Map<String, String> eventProperties = new HashMap<String, String>();

        eventProperties.put("clientID", String.valueOf(SessionManager.getUser().getId()));
        eventProperties.put("classScheduleID", String.valueOf(schedule.getId()));
        eventProperties.put("API response Status", response.getStatus());


        // On success the title and the calendar entry use the first enrollment in the response;
        // the schedule argument is used only for analytics and the checkout redirect.
        if (response.isSuccess()) {
            // Add to calendar?
			final ClassSchedule enrolledClass = response.getEnrollments().get(0);
            String title = getString(R.string.enrollment_booked_success, enrolledClass.getClassDescription().getName());

            String addToCalendarText = getString(R.string.booking_add_reminder);

            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(getString(R.string.close), addToCalendarText, null);

            DialogInterface.OnClickListener buttonClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					// Neutral starts geofence registration after location permission. If Android
					// wants a rationale, the request is made only when the rationale dialog is
					// dismissed, and the answer arrives under RC_PERMISSION_GEOFENCE_REGISTER.
					// Otherwise the registration broadcast is sent at once.
					switch (which) {
						case DialogInterface.BUTTON_NEUTRAL:
							FragmentActivity activity = getActivity();
							if (activity != null && !AppPermissions.Companion.hasLocationPermission(activity)) {
								if (shouldShowRequestPermissionRationale(AppPermissions.Companion.locationPermission())) {
									String title = getString(R.string.permissions_request_title);
									String message = getString(R.string.permissions_request_location,
											getString(R.string.app_name));
									getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											// Request permissions
											requestPermissions(new String[] { AppPermissions.Companion.locationPermission() }, RC_PERMISSION_GEOFENCE_REGISTER);
										}
									});
								}
								else {
									// Request permissions
									requestPermissions(new String[] { AppPermissions.Companion.locationPermission() }, RC_PERMISSION_GEOFENCE_REGISTER);
								}
							}
							else {
								launchGeofenceRegistration();
							}
							break;
						// Positive adds the enrolled class to the calendar, going through the
						// permission check first.
						case DialogInterface.BUTTON_POSITIVE:
							onAddToCalendar(enrolledClass);
							break;
					}
                }
            };

            // Lets the user share the class from inside the success dialog.
            StyledDialog.ViewBinder dismissListener = new StyledDialog.ViewBinder() {
                @Override
                public void onShare(DialogInterface dialog) {
                    shareClass();
                }
            };

            getDialogHelper().showSuccessDialog(title, buttons, buttonClicked, dismissListener);
        }
        else {
            String errorMessage;
            // A failure is handled in one of three ways. With no payment options, a gym that
            // enables the buy-services tab on a booking that was not an auto sign-up opens
            // checkout with this schedule; otherwise an error is shown. Any other message resource
            // is shown as it is, and the empty_message marker falls back to a generic message that
            // wraps the merged server errors.
            int humanizedMessage = response.getHumanizedMessageResource();

            if (humanizedMessage == R.string.class_error_no_payment_options) {
                GymSettings gymSettings = null;
                // Missing gym info leaves gymSettings null, which counts as the tab being
                // disabled.
                if (GymSessionManager.getInstance(Application.getInstance()).getGymInfo() != null) {
                    gymSettings = GymSessionManager.getInstance(Application.getInstance()).getGymInfo().getSettings();
                }
                boolean enableBuyServicesTab = gymSettings != null ? gymSettings.getEnableBuyServicesTab() : false;
                if (enableBuyServicesTab && !autoSignUp) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BuyServicesFragment.ARG_ENROLLMENT", schedule);
                    bundle.putInt("POSServicesActivity.EXTRA_SERVICE_ACTIVITY_VERSION", 187);
                    Intent serviceCheckout = Navigator.createPosServicesIntent(getContext(), bundle);
                    startActivity(serviceCheckout);
                }
                else {
                    errorMessage = Application.getInstance().getString(R.string.class_error_no_payment_options);
                    ApiException apiException = new ApiException(errorMessage);
                    getDialogHelper().showErrorDialog(apiException);
                }
            }
            else if (humanizedMessage != R.string.empty_message) {
                errorMessage = getString(humanizedMessage);
                ApiException apiException = new ApiException(errorMessage);
                getDialogHelper().showErrorDialog(apiException);
            }
            else {
                errorMessage = getString(R.string.class_signup_error_message, response.getMergedErrorMessages());
                ApiException apiException = new ApiException(errorMessage);
                getDialogHelper().showErrorDialog(apiException);
            }

            // The error is recorded for every failure, including one that redirects to checkout.
            eventProperties.put("ErrorMessage", response.getMergedErrorMessages());
        }

        AnalyticsTracker.getInstance().trackEvent("AddClientsToEnrollments", eventProperties);
    }

    @Override
    public void onVerifyRequired() {
        showActivateAccountDialog();
    }

    private void checkCalendarPermission(ClassSchedule schedule) {
        FragmentActivity activity = getActivity();
        // Without calendar write permission, the schedule is stored in the arguments, created if
        // absent, under the key that onRequestPermissionsResult reads back. Permission is then
        // requested, after a rationale dialog if Android asks for one. With the permission, or
        // with no activity, the class is added straight away, and the dialog's button pops the
        // back stack and refreshes.
        if (activity != null && !AppPermissions.Companion.hasWriteCalendarPermission(activity)) {
            // Save our schedule in case the user needs schedule permission to access the calendar
            // and they have permissions permanently blocked.
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            arguments.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", schedule);

            // Check if the users has already denied the calendar permission
            if (shouldShowRequestPermissionRationale(AppPermissions.Companion.calendarPermission())) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar,
                        getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Request permissions
                        requestPermissions(AppPermissions.Companion.calendarPermissions(), RC_PERMISSION_CALENDAR);
                    }
                });
            }
            else {
                // Request permissions
                requestPermissions(AppPermissions.Companion.calendarPermissions(), RC_PERMISSION_CALENDAR);
            }
        } else {
            CalendarUtils.addToCalendar(getActivity(), schedule,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainNavigationActivity act = (MainNavigationActivity)getActivity();
                            act.popBackStackAndRefresh();
                        }
                    });
        }
    }

    private void launchGeofenceRegistration() {
        // An explicit broadcast to the app's own geofence receiver, asking it to register
        // geofences.
        Intent intent = new Intent(getContext(), GeofenceRegistrationReceiver.class);
        intent.setAction(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(intent);
    }

    /************* Data Retention ****************/

    @Override
    public Map<String, Object> getRetainedData() {
        HashMap<String, Object> data = new HashMap<String, Object>();

        // The key is the presenter's runtime class name, and restoreRetainedData looks it up under
        // EnrollmentPresenter's own name, so the two match only while the instance is of exactly
        // that class.
        data.put(enrollmentPresenter.getClass().getSimpleName(), enrollmentPresenter);

        return data;
    }

    @Override
    public void restoreRetainedData(@NonNull Map<String, Object> data) {
        AppLog.log("Loading retained Fragment Data %1$s", data);

        // Replaces whatever presenter onCreate may have built.
        enrollmentPresenter = (EnrollmentPresenter) data.get(EnrollmentPresenter.class.getSimpleName());
    }

    /**************** DialogListener **************/

    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int button) {
        // For the required-fields and billing dialogs, the positive button opens the matching
        // update screen inside MainNavigationActivity and any other button is only logged.
        if (DIALOG_TAG_REQUIRED_FIELDS.equals(tag)) {
            if (button != MessageDialogFragment.BUTTON_POSITIVE) {
                AppLog.log("Dialog tapped on button %d", button);
            }
            else if (getActivity() instanceof MainNavigationActivity) {
                ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateAccountFragment());
            }
        }
        else if (DIALOG_TAG_BILLING_INFO.equals(tag)) {
            if (button != MessageDialogFragment.BUTTON_POSITIVE) {
                AppLog.log("Dialog tapped on button %d", button);
            }
            else if (getActivity() instanceof MainNavigationActivity) {
                ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateCreditCardFragment());
            }
        }
        else if (DIALOG_TAG_ACTIVATE_ACCOUNT.equals(tag) && button == MessageDialogFragment.BUTTON_NEGATIVE) {
            getDialogHelper().showLoadingDialog();
            enrollmentPresenter.startRequest(new LoginController.UsernameListener() {
                @Override
                public void onUsername(String username) {
                    getDialogHelper().dismissProgressDialog();
                    DialogHelper.showResendActivationDialog(getFragmentManager(), getContext(), username, getTag());
                }

                @Override
                public void onError(Exception e) {
                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showErrorDialog(e);
                }
            });
        }
    }

}
