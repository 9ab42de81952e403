/*
 * Shows one class or workshop and turns its status id and the gym settings into the screen's
 * action buttons: sign up, waitlist, cancel, check in, add to calendar, recurring booking or live
 * edit. Actions that need an account first start authentication with a request code that
 * onActivityResult handles. The work then goes to a BookingPresenter, whose callbacks dismiss the
 * progress dialog, report the outcome and in many cases re-query sign-up state through
 * checkSignUp. Those callbacks update the shared classObject, and bindClassDetails rebuilds the
 * text and buttons from it. An autoBook flag, set after login or a finished checkout, makes the
 * next onPaymentStatusLoaded click the main button once.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.domain.view.BookingPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.domain.view.VisitCancelPresenter;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.AppPermissions;
import com.weldaza.fma.util.AlarmScheduler;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.Visit;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScheduleClassDetailFragment extends BaseFragment
        implements StyledDialog.ViewBinder, VisitCancelPresenter.VisitCancelCallback, BookingPresenter.BookingView,
        MessageDialogFragment.DialogListener, RetainedStateFragment.ScheduleFilterCallbacks {

    /**
     * Bundle key under which onSaveInstanceState stores classObject and onCreateView reads it
     * back, so a recreated view shows the class as last updated rather than only the copy in the
     * fragment arguments.
     */
    private static final String SAVED_INSTANCE_CLASS_OBJECT = "ScheduleClassDetail.SAVED_INSTANCE_CLASS_OBJECT";

    private TextView detailText;

    private Button classButton;
    private Button bookMultipleButton;

    /**
     * Binds the class type details and the spaces-left display into the layout; it is built once
     * per view in onCreateView and reused on every rebind.
     */
    private ClassDetailBinder detailView;

    // Booking Presenter
    private BookingPresenter scheduleController;
    /**
     * The class being shown. It is set from the arguments, from saved state or from the first
     * presenter result, and callbacks change it (waitlist reset, new visits, merged refresh)
     * before each rebind. Most methods use it without a null check, so it must be set before the
     * view binds.
     */
    private ClassTypeObject classObject;
    /**
     * Assigned in onResume, not onCreate. configureActionButtons, onShare and the review-alarm
     * code read it, so they depend on onResume having run first.
     */
    private GymSessionManager dataManager;
    /**
     * Cancellation verdict for the first visit, null until onCancelled(VisitCancelModel) fills it.
     * While it is null, binding a booked status starts a load. Once it is set, rebinding does not
     * load again and the cancel button can use it to choose the late-cancel warning.
     */
    private VisitCancelStatus cancelStatus;
    /**
     * True while a login started from this screen is pending; it also lets checkSignUp run when
     * the gym disallows mobile signup.
     */
    private boolean awaitingLogin;
    /**
     * When true, the next onPaymentStatusLoaded clicks the main button once and clears the flag,
     * continuing a booking that a login or checkout interrupted.
     */
    private boolean autoBook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("ScheduleClassDetail.ARGS_CLASS")) {
                classObject = arguments.getParcelable("ScheduleClassDetail.ARGS_CLASS");
            }

            // The flag is read with a default of false and then removed from the arguments so it
            // acts only once. Arguments survive fragment recreation, so leaving the key in place
            // would repeat the automatic booking after a restore.
            autoBook = arguments.getBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", false);
            if (arguments.containsKey("ScheduleClassDetail.ARGS_AUTO_BOOK")) {
                arguments.remove("ScheduleClassDetail.ARGS_AUTO_BOOK");
            }
        }

        // Builds a presenter only when the field is still null, so an instance already assigned,
        // for example through restoreState, is kept.
        if (scheduleController == null) {
            scheduleController = new BookingPresenter(this, getApp().getCredentialsManager(), this);
        }

        // Reset on each creation so a recreated fragment does not treat a login as still pending.
        awaitingLogin = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);

        // A saved class takes priority over the one from the arguments, because callbacks may have
        // changed it after the arguments were written.
        if (savedInstanceState != null) {
            classObject = savedInstanceState.getParcelable(SAVED_INSTANCE_CLASS_OBJECT);
        }

        // Action Button
        classButton = view.findViewById(R.id.class_button);
        bookMultipleButton = view.findViewById(R.id.book_multiple);

        // Class Details
        detailText = view.findViewById(R.id.class_detail);

        detailView = new ClassDetailBinder(this, view);

        ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getActivity(), R.color.successAction));
        ButtonStyler.applyButtonColor(bookMultipleButton, ContextCompat.getColor(getActivity(), R.color.neutralAction));

        // The background uses the class-detail colour at 80% alpha.
        view.findViewById(R.id.classDetailBackground)
            .setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.80f)));

        // The host must be a MainNavigationActivity, or the cast throws. Its custom navigation bar
        // holds the share button, which calls onShare with a null dialog because no dialog
        // triggers it.
        MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
        mainActivity.setCustomNavigation(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = mainActivity.getCustomNavigationView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare((DialogInterface) null);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetched here because bindClassDetails reads it through configureActionButtons. Moving
        // bindClassDetails above this line would leave it using a null or stale manager.
        dataManager = getApp().getCredentialsManager();

        // Starts the presenter and registers this fragment as its listener again; this pairs with
        // onStop in onPause.
        scheduleController.onStart();
        scheduleController.setListener(this);

        //Get the dialog and set up the Dismiss listener before bind of the detail.
        final SelfDismissDialog checkOutSuccess = UiHelper.getOrCreateCheckoutSuccessDialog(getChildFragmentManager(),
                "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkSignUp(classObject);
                    }
                });

        bindClassDetails();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.enableCustomNavigation();

        // While a presenter request is still running, the progress dialog that onPause dismissed
        // is shown again and no new sign-up check starts.
        if (scheduleController.isLoading()) {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        } else {
            // Result codes left by a finished checkout
            int resultCode = activity.getCheckoutResult();
            // Checkout result 4095 or 555 is consumed by resetting it to 0, so a later resume does
            // not repeat it, and autoBook is set. For 555 the success dialog is shown and the
            // sign-up check waits for its dismiss listener. For 4095 and any other code,
            // checkSignUp runs right away.
            if (resultCode == 4095 || resultCode == 555) {
                activity.setCheckoutResult(0);
                autoBook = true;
                if (resultCode == 555) {
                    checkOutSuccess.show(getChildFragmentManager(), "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG");
                    return;
                }
            }

            checkSignUp(classObject);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (scheduleController != null) {
            scheduleController.onStop();
        }

        // Dismissed so the dialog does not stay up while paused; onResume shows it again if the
        // presenter is still loading.
        getDialogHelper().dismissProgressDialog();

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Undoes the enableCustomNavigation call made in onResume.
        activity.disableCustomNavigation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SAVED_INSTANCE_CLASS_OBJECT, classObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the flags unchanged, so awaitingLogin stays true from the
        // click that started the login.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        // Request codes of the login screens started from this fragment
        switch (requestCode) {
            // 47802 comes from bookClass, 47803 from the live-edit button and 47804 from
            // openRecurringBooking, and all three treat a successful login the same way.
            case 47802:
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }
                    // The session is refreshed before the flags change. autoBook then makes the
                    // next onPaymentStatusLoaded repeat the button click, this time as a logged-in
                    // user.
                    activity.refreshSession();
                    // A user is now appearing logged in
                    awaitingLogin = false;
                    // Needed for auto booking workflow.
                    autoBook = true;
                }
                break;
            case 47803:
            case 47804:
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }
                    activity.refreshSession();
                    // A user is now appearing logged in
                    awaitingLogin = false;
                    // Needed for auto booking workflow.
                    autoBook = true;
                }
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Calendar permission request
            case 273: {
                // Only the first grant result is checked; an empty results array counts as denied.
                boolean permissionGranted = (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (permissionGranted) {
                    // addClassesToCalendar stored this list in the arguments before asking for
                    // permission. It is added here without the confirmation feedback.
                    ArrayList<ClassTypeObject> addClassList = getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addClassesToCalendar(addClassList, false);
                }
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Permissions)", "Calendar permission accepted", permissionGranted);
                break;
            }
            // Location permission request
            case 171: {
                boolean permissionGranted = (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (permissionGranted) {
                    // Location is requested from the booking success dialog, so a grant continues
                    // the geofence registration from here.
                    registerGeofence();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebuilds the screen from classObject and runs again after each change to it. The text is
     * assembled in order: canceled notice, location (only when there is more than one gym),
     * prerequisite notes, a blank line if anything came before, then the bold description title
     * and the description. Example: a canceled class at a single gym with no notes gives the
     * canceled line, a blank line, then the description block.
     */
    private void bindClassDetails() {
        GymSettings gymSettings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings lmboSettings = GymSessionManager.getInstance(getActivity()).getLocationSettings();
        // Missing location settings make subsInRed false.
        boolean subsInRed = lmboSettings != null && lmboSettings.getSubsInRed();
        boolean canceledClass = classObject.isCancelled();


        SpannableStringBuilder details = new SpannableStringBuilder();
        if (canceledClass) {
            details
                    .append(getString(R.string.class_has_been_canceled))
                    .append("\n");
        }

        if (!getApp().hasSingleGym()) {
            details
                    .append(Html.fromHtml(getString(R.string.class_location, classObject.getLocation().getName())))
                    .append("\n");
        }

        if (!StringUtils.isEmpty(classObject.getPrerequisiteNotes())){
            // The leading newline separates the notes from earlier lines and is left out when the
            // notes come first.
            details.append(details.length() > 0 ? "\n" : "")
                    .append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))))
                    .append("\n")
                    .append(Html.fromHtml(classObject.getPrerequisiteNotes()))
                    .append("\n");
        }

        if (details.length() > 0)  {
            details.append("\n");
        }

	    details.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))))
                .append("\n")
                .append(Html.fromHtml(classObject.getDescription()));

        // Link movement makes links that Html.fromHtml renders in the description tappable.
        detailText.setMovementMethod(LinkMovementMethod.getInstance());
        detailText.setText(details);

        detailView.bindClassTypeDetails(classObject, gymSettings, subsInRed);
        detailView.updateSpacesLeft(classObject, gymSettings, subsInRed);

        // Buttons are configured before setActionsEnabled, so a canceled or full class ends up
        // disabled even where configureActionButtons enabled a button.
        configureActionButtons(classObject);

        boolean enable = !canceledClass && !isClassFull(classObject);
        setActionsEnabled(enable);
    }

    /**
     * A null class counts as not full.
     */
    private boolean isClassFull(ClassTypeObject classObject) {
        return classObject != null && classObject.isFull();
    }

    private void setActionsEnabled(boolean enable) {
        detailView.setInfoEnabled(enable);

        detailText.setEnabled(enable);

        classButton.setEnabled(enable);
        bookMultipleButton.setEnabled(enable);
    }

    /**
     * Resets both buttons first because it runs on every rebind, so the secondary button stays
     * hidden unless a branch below shows it again. The effective status is the class status id,
     * except that it is forced to 11 for a workshop without workshop signup or a class without
     * mobile signup, which sends it to the add-to-calendar branch.
     */
    private void configureActionButtons(final ClassTypeObject object)
    {
        classButton.setVisibility(View.VISIBLE);
        bookMultipleButton.setVisibility(View.GONE);

        // With no class, only the reset above applies.
        if (object == null) {
            return;
        }

        final boolean isWorkshop = object instanceof Enrollment;

        GymSettings gymSettings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        boolean allowLiveEdit = gymSettings != null && gymSettings.getEnableLiveEdit();
        // These settings are Boolean objects, and null is treated as not allowed.
        boolean isAllowMobileSignup = gymSettings != null && gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup();
        boolean isAllowWorkshopsSignUp = gymSettings != null && gymSettings.isAllowWorkshopsSignUp() != null && gymSettings.isAllowWorkshopsSignUp();

        // If this is a workshop (enrollment) and workshop signup is NOT allowed, use status 11
        // If this is a class, and allow mobile signup is NOT allowed, use status 11
        final int status = (isWorkshop && !isAllowWorkshopsSignUp) || (!isWorkshop && !isAllowMobileSignup)
                ? 11
                : object.getStatus().getId();

        switch (status) {
            // Statuses that offer signing up. With live edit enabled, the button takes the live
            // edit label and, once logged in, starts the presenter loader. Otherwise it calls
            // bookClass, which chooses its action per status.
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 15:
            case 18:
            case 20:
                classButton.setText(R.string.class_signup_button);
                ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));

                //Override the button to open the live edit
                if (allowLiveEdit) {
                    GymLiveEdit liveEdit = dataManager.getGymInfo().getLiveEdit();
                    classButton.setText(liveEdit.getButtonName());
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Login uses request code 47803 with awaitingLogin set, so
                            // onActivityResult can resume the booking flow.
                            if (!SessionManager.isLoggedIn()) {
                                awaitingLogin = true;
                                Navigator.startAuthenticationForResult(ScheduleClassDetailFragment.this, 47803);
                            } else {
                                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                                scheduleController.startLoader();
                            }
                        }
                    });
                } else {
                    // no live edit
                    if (gymSettings != null && gymSettings.isRecurringReservations() && status != 18) {
                        ButtonStyler.applyButtonColor(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.neutralAction));

                        bookMultipleButton.setText(R.string.class_signup_book_recurring_classes);
                        bookMultipleButton.setVisibility(isWorkshop ? View.GONE : View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRecurringBooking();
                            }
                        });
                    }

                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookClass(object);
                        }
                    });
                }
                break;
            case 2:
            case 12:
            case 14:
            case 16:
                // The cancel verdict is loaded once: onCancelled(VisitCancelModel) stores it and
                // rebinds, and the non-null value stops this branch from loading again. The first
                // visit is read, so these statuses expect the class to carry at least one visit.
                if (cancelStatus == null) {
                    getDialogHelper().showLoadingDialog();

                    scheduleController.loadCancelStatus(classObject.getVisits()[0].getSiteVisitId(), classObject.getLocation().getSiteId(), this);
                }

                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A class with no visits makes the click do nothing.
                        if (object.getVisits().length > 0) {
                            // Status 12 never cancels. It shows an error with the gym phone, when
                            // there is one, followed by the not-allowed text.
                            if (object.getStatus().getId() == 12) {
                                String phone = dataManager.getGymInfo().getContact().getPhone();
                                String errorMessage = "";
                                // get contact information
                                if (phone != null && !phone.isEmpty()) {
                                    errorMessage += getString(R.string.class_cancel_not_allowed_call_us, phone) + "\n";
                                }

                                errorMessage += getString(R.string.class_cancel_not_allowed);

                                ApiException cancelEx = new ApiException(errorMessage);
                                getDialogHelper().showErrorDialog(cancelEx);
                            } else {
                                Visit firstVisit = object.getVisits()[0];
                                // Precedence groups this as (id is 16 and cancelStatus is known) ?
                                // verdict is CANCELLABLE_LATE : status == 14. Examples: 16 with
                                // CANCELLABLE_LATE gives true; 16 with cancelStatus still null
                                // falls back to status == 14 and gives false; 14 gives true; 2
                                // gives false.
                                boolean isLateCancel = object.getStatus().getId() == 16 && cancelStatus != null ? cancelStatus == VisitCancelStatus.CANCELLABLE_LATE : status == 14;
                                confirmCancel(firstVisit.getSiteVisitId(), isLateCancel);
                            }
                        }
                    }
                });


                // Does the class allow selfcheckins? Show the check in button
                if (!object.isClassTimeTBD()) {
                    // The check-in window is the gym's alarm minutes, or 10. With 10 the threshold
                    // is 600,000 ms: a class starting in 15 minutes (900,000 ms) is too early,
                    // while one starting in 5 minutes, or already started with a negative time to
                    // start, is not.
                    boolean allowAlarmMin = gymSettings != null && gymSettings.getSelfCheckinAlarmMin() != null;
                    int checkInAlarmMinutes = allowAlarmMin ? gymSettings.getSelfCheckinAlarmMin() : 10; // default if not found is 10 minutes
                    long timeToStart = (classObject.getStartDate().getTime() - System.currentTimeMillis());
                    boolean tooEarly = (timeToStart >= checkInAlarmMinutes * 60 * 1000);
                    Visit v = classObject.getVisits()[0];

                    // The check-in button takes over the secondary button only with GPS sign-in
                    // enabled, inside the window, for statuses other than 16, and while the first
                    // visit is not yet signed in.
                    if (dataManager.isGpsSignInEnabled() &&
                            !tooEarly &&
                            status != 16 &&
                            !v.isSignedIn()) {
                        bookMultipleButton.setText(R.string.class_check_me_in_button);
                        ButtonStyler.applyButtonColor(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.successAction));
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkIn();
                            }
                        });
                    }

                }
                break;
            case 5:
            case 19:
                // Statuses 5 and 19 show the full label and disable the button.
                classButton.setText(R.string.class_signup_button_full);
                classButton.setEnabled(false);
                break;
            case 6:
            case 17:
                // Joining the waitlist goes through bookClass, which for status 6 books with
                // editWaitlist true.
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookClass(object);
                    }
                });
                break;
            case 13:
                // Leaving the waitlist goes through a confirmation dialog first.
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveWaitlist();
                    }
                });
                break;

            case 9:
            case 11:
                // Offer adding to the calendar unless it is disabled
                if (gymSettings == null || gymSettings.getDisableAddToCalendar() == null || !gymSettings.getDisableAddToCalendar()) {
                    classButton.setText(R.string.class_add_to_calendar);
                    classButton.setVisibility(View.VISIBLE);
                    ButtonStyler.applyButtonColor(classButton, ContextCompat.getColor(getContext(), R.color.successAction));
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToCalendar(classObject);
                        }
                    });
                    break;
                }

            // Otherwise falls through to the default sign up button
            default:
                // Unlisted statuses, and 9 or 11 when adding to the calendar is disabled, get a
                // plain sign-up button. bookClass then decides, showing an error for statuses it
                // does not book.
                classButton.setText(R.string.class_signup_button);
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookClass(object);
                    }
                });
                classButton.setEnabled(true);
        }
    }

    /**
     * Opens the live edit browser with the class id, class type id and client id; onReload calls
     * it for signup statuses when live edit is on.
     */
    protected void openLiveEdit() {
        GymLiveEdit liveEdit = dataManager.getGymInfo().getLiveEdit();
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.navigateTo(LiveEditBrowserFragment.newInstance(liveEdit, classObject.getId(), classObject.getClassTypeId(), dataManager.getClientId()));
    }

    // Shares the class
    @Override
    public void onShare(DialogInterface dialog) {
        // dataManager is assigned only in onResume, so sharing relies on the fragment having
        // resumed.
        getActivity().startActivity(ShareHelper.createClassShareIntent(getActivity(), dataManager, classObject));
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Sharing) | Class shared");
    }

    /**
     * Wraps the single class in a list and asks for the calendar confirmation to be shown after
     * adding.
     */
    protected void addToCalendar(ClassTypeObject object)
    {
        ArrayList<ClassTypeObject> addClassList = new ArrayList<>();
        addClassList.add(object);
        addClassesToCalendar(addClassList, true);
    }

    /**
     * Entry point of the sign-up and waitlist buttons. Without a session it starts login with code
     * 47802 and returns, and onActivityResult then sets autoBook so the click is repeated after
     * the refresh. With a session it switches on classObject's status: 1 and 15 book, 6 joins the
     * waitlist, 8 and 17 go to checkout when buying is allowed, and the rest show an error and log
     * an analytics event.
     */
    protected void bookClass(ClassTypeObject object)
    {
        if (!SessionManager.isLoggedIn()) {
            awaitingLogin = true;
            Navigator.startAuthenticationForResult(this, 47802);
            return;
        }

        // Settings are used below without a null check, so statuses 8 and 17 need gym settings
        // present.
        final GymSettings settings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();

        switch (classObject.getStatus().getId()) {
            case 1:
            case 15:
                bookClient(Integer.valueOf(object.getId()), false);
                break;
            case 6:
                bookClient(Integer.valueOf(object.getId()), true);
                break;
            case 3:
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Booked at this time");
                ApiException error = new ApiException(getString(R.string.class_error_client_already_booked));
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), error);
                break;
            case 7:
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Waitlist Restriction");
                ApiException waitlistError = new ApiException(getString(R.string.class_error_client_already_in_waitlist));
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), waitlistError);
                break;
            case 10:
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Prerequisite not met");
                ApiException prereqError = new ApiException(getString(R.string.class_error_client_dont_meet_prereqs));
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), prereqError);
                break;
            case 17:
            case 8:
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Active pricing option");
                // Buying is blocked when the gym hides the buy-services tab or the app disables
                // checkout. Otherwise the presenter loader runs, and onReload opens the services
                // screen for these two statuses.
                if (!settings.getEnableBuyServicesTab() ||
                         AppConfig.disableCheckout) {
                    ApiException noPaymentOptionsError = new ApiException(getString(R.string.class_error_no_payment_options));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), noPaymentOptionsError);
                } else {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    scheduleController.startLoader();
                }
                break;
            case 4:
                ApiException outsideScheduleWindowError = new ApiException(getString(R.string.class_error_outside_schedule_window));
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), outsideScheduleWindowError);
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Scheduling Window");
                break;
            default:
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Prerequisite Error",
                                       "Prerequisite type", "Unknown");
                ApiException signUpError = new ApiException(getString(R.string.action_call_to_sign_up));
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), signUpError);
        }
    }

    protected void openRecurringBooking() {
        // Login uses code 47804; the recurring signup screen opens only with a session.
        if (!SessionManager.isLoggedIn()) {
            awaitingLogin = true;
            Navigator.startAuthenticationForResult(this, 47804);
        } else {
            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            activity.navigateTo(Navigator.classSignupFragment(classObject));
        }
    }

    /**
     * Closes any progress first. The answer arrives in onDialogButtonClick under the same tag,
     * where the negative button starts the resend flow.
     */
    private void showActivateAccountDialog() {
        getDialogHelper().dismissProgressDialog();
        DialogHelper.showActivationDialog(getFragmentManager(), this.getTag(), "DIALOG_TAG_ACTIVATE_ACCOUNT");
    }

    /**
     * The class is passed along only when present, and the services screen starts as a separate
     * activity.
     */
    private void openPosServices(ClassTypeObject object) {
        Bundle extra = new Bundle();
        if (object != null) {
            extra.putParcelable("POSServicesFragment.ARG_CLASS", object);
        }
        startActivity(Navigator.createPosServicesIntent(getContext(), extra));
    }

    protected void confirmRemoveWaitlist()
    {
        String message = getString(R.string.class_remove_waitlist_warning_msg, classObject.getName());
        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The waitlist id is read when the user confirms; onCancelled() later resets
                    // it to 0.
                    removeFromWaitlist(classObject.getWaitlistID());
                }
            }
        });
    }

    protected void removeFromWaitlist(int waitlistID) {
        // Progress is shown before the request is handed to the presenter, so it covers the whole
        // call.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        scheduleController.leaveWaitlist(waitlistID);
    }

    /**
     * Picks the late or the normal cancel warning, then cancels only when the positive button is
     * pressed; other buttons do nothing here.
     */
    protected void confirmCancel(final long visitId, final boolean lateCancel)
    {
        String message;
        if (lateCancel) {
            message = getString(R.string.class_late_cancel_warning_msg, classObject.getName());
        } else {
            message = getString(R.string.class_cancel_warning_msg, classObject.getName());
        }

        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    cancelVisit(visitId, lateCancel);
                }
            }
        });
    }

    protected void cancelVisit(long visitId, boolean lateCancel) {
        scheduleController.cancelClassVisit(visitId, lateCancel);
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
    }

    protected void bookClient(Integer classId, boolean editWaitlist) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        // The target id and waitlist flag are set before startLoader so the loader works on this
        // class; editWaitlist is true only for status 6 coming from bookClass.
        scheduleController.setBookingTarget(classId, editWaitlist);
        scheduleController.startLoader();
    }

    /**
     * Requires gym settings. It runs the presenter's favorites load for this class when mobile
     * signup is allowed, or while awaitingLogin is set even if signup is disallowed, and shows the
     * checking message meanwhile.
     */
    protected void checkSignUp(ClassTypeObject classObj)
    {
        GymSettings gymSettings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();

        if ((gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup())
                || awaitingLogin) {
            getDialogHelper().showProgressDialog(R.string.progress_dialog_checking_sign_up_message);
            scheduleController.loadFavorites(Integer.valueOf(classObj.getId()));
        }
    }

    /**
     * Handles a finished class cancellation. It logs removal analytics with the class id and
     * removes the class from the device calendar when calendar permission exists. It then shows
     * the cancelled message, whose button re-checks sign-up. Without an activity or without
     * permission, the message step runs at once with a null dialog and checkSignUp is also called
     * directly.
     */
    @Override
    public void setLoading(boolean isProcessing) {
        getDialogHelper().dismissProgressDialog();

        Map<String, String> properties = new HashMap<>();
        properties.put("classID", String.valueOf(classObject.getId()));
        properties.put("lateCancel", String.valueOf(isProcessing));

        ArrayList<ClassTypeObject> deleteClassList = new ArrayList<>();
        deleteClassList.add(classObject);

        AnalyticsTracker.getInstance().trackEvent("RemoveClientsFromClasses", properties);

        // Continuation that runs after the calendar removal, or directly when the removal is
        // skipped.
        DialogInterface.OnClickListener continuationListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dialogTitle = getString(R.string.dialog_success_title);
                String dialogMessage = getString(R.string.dialog_class_has_been_canceled_message, classObject.getName());
                getDialogHelper().showMessageDialog(dialogTitle, dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkSignUp(classObject);
                    }
                });
            }
        };

            FragmentActivity activity = getActivity();
            if (activity != null && AppPermissions.Companion.hasWriteCalendarPermission(activity)) {
                CalendarUtils.removeFromCalendar(activity, deleteClassList, continuationListener);
            } else {
                continuationListener.onClick(null, 0);
                checkSignUp(classObject);
            }

            // Also cancel and remove any pending reminders
            if (dataManager.isReviewNotificationEnabled()) {
                String appName = getApp().getSelectedGym() != null ? getApp().getSelectedGym().getName() : getString(R.string.app_name);
                AlarmScheduler.cancelClassReview(getContext(), classObject.getId(), dataManager.getMasterLocationId(), appName, classObject.getEndDate());
            }
    }

    @Override
    public void onBooked(long classID) {
        // Results that arrive after the fragment has left its activity are ignored, since
        // getString and dialogs need an attached fragment.
        if (isDetached() || !isAdded()) {
            return;
        }

        getDialogHelper().dismissProgressDialog();

        Map<String, String> properties = new HashMap<>();
        properties.put("classID", String.valueOf(classID));

        final ArrayList<ClassTypeObject> addClassList = new ArrayList<>();
        addClassList.add(classObject);

        String title = null;
        String body = getString(R.string.booking_add_reminder);
        String positive = null;
        String negative = getString(R.string.close);

        // The success dialog takes its buttons from this array. The listener below treats the
        // positive button as add-to-calendar and the neutral one as location reminders, and
        // ignores any other button.
        SparseArray<CharSequence> buttonsTitles = DialogHelper.createButtonArray(negative, body, positive);
        DialogInterface.OnClickListener whichListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        addClassesToCalendar(addClassList, false);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        FragmentActivity activity = getActivity();
                        // Location permission is requested only when it is missing, after a
                        // rationale dialog when Android asks for one, and the result continues in
                        // onRequestPermissionsResult with code 171. With permission already
                        // granted, the geofence registers at once.
                        boolean needsPermission = activity != null && !AppPermissions.Companion.hasLocationPermission(activity);
                        if (needsPermission){
                            if (shouldShowRequestPermissionRationale(AppPermissions.Companion.locationPermission())) {
                                String title = getString(R.string.permissions_request_title);
                                String body = getString(R.string.permissions_request_location, getString(R.string.app_name));
                                getDialogHelper().showIconDialog(title, body, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                requestPermissions(new String[]{AppPermissions.Companion.locationPermission()}, 171);
                                            }
                                        });
                            } else {
                                requestPermissions(new String[]{AppPermissions.Companion.locationPermission()}, 171);
                            }
                        } else {
                            registerGeofence();
                        }
                        break;
                }
            }
        };
        title = getString(R.string.dialog_now_you_registered_message, classObject.getName());

        // Sign-up state is re-queried before the success dialog appears, so the buttons update
        // behind it.
        checkSignUp(classObject);
        getDialogHelper().showSuccessDialog(title, buttonsTitles, whichListener, this);

        // When review notifications are on, schedules a review reminder using the class end date;
        // setLoading cancels it with the same arguments.
        if (dataManager.isReviewNotificationEnabled()) {
            String appName = getApp().getSelectedGym() != null ? getApp().getSelectedGym().getName() : getString(R.string.app_name);
            AlarmScheduler.scheduleClassReview(getContext(), classObject.getId(), dataManager.getMasterLocationId(), appName, classObject.getEndDate());
        }

        AnalyticsTracker.getInstance().trackEvent("CrossRegionalAddClientsToClasses", properties);
    }


    @Override
    public void onWaitlisted(long classID) {
        // Same flow as onBooked without the calendar and reminder options: re-check sign-up, show
        // the waitlist message, log analytics.
        getDialogHelper().dismissProgressDialog();

        Map<String, String> properties = new HashMap<>();
        properties.put("classID", String.valueOf(classID));

        checkSignUp(classObject);
        String dialogMessage = getString(R.string.dialog_client_added_to_wait_list_message, classObject.getName());
        getDialogHelper().showMessageDialog(dialogMessage, null);

        AnalyticsTracker.getInstance().trackEvent("CrossRegionalWaitlistClientsToClasses", properties);
    }

    // Not used by this screen
    @Override
    public void showSchedule(ClassSchedule classSchedule) { }

    // Not used by this screen
    @Override
    public void onClientsAdded(Integer[] waitlistIDList, boolean isProcessing, AddClientsToClassesResponse response) { }

    @Override
    public void onLoadError(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onError(Exception ex) {
        // A booking failure records the class id, the waitlist flag and the error message. Volley
        // errors get the generic network dialog, and other exceptions show their own message.
        Map<String, String> properties = new HashMap<>();
        properties.put("classID", String.valueOf(classObject.getId()));
        properties.put("isWaitList", String.valueOf(classObject.isWaitlistable()));
        properties.put("ErrorMessage", ex.getMessage());

        AnalyticsTracker.getInstance().trackEvent("CrossRegionalAddClientsToClasses", properties);
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Booking) | Server Error");

        if (ex instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(ex);
        }
    }

    @Override
    public void onComplete() {
        getDialogHelper().dismissProgressDialog();
        // Shown under a tag that onDialogButtonClick matches; its positive button opens the
        // account update screen.
        DialogHelper.showMissingRequiredFieldsDialog(getFragmentManager(), getTag(), "DIALOG_TAG_REQUIRED_FIELDS");
    }

    @Override
    public void onAccountRequired() {
        getDialogHelper().dismissProgressDialog();
        // Shown under a tag that onDialogButtonClick matches; its positive button opens the credit
        // card screen.
        DialogHelper.showMissingBillingInfoDialog(getFragmentManager(), getTag(), "DIALOG_TAG_BILLING_INFO");
    }


    @Override
    public void onCancelError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onCancelled() {
        // Handles a successful waitlist removal. Analytics captures both ids before the waitlist
        // id and position are reset to 0. The screen is then rebound so the buttons follow the
        // class's new state, and the message's button re-checks sign-up.
        Map<String, String> properties = new HashMap<>();
        int classId = classObject.getId();
        int waitListEntryID = classObject.getWaitlistID();
        properties.put("classID", String.valueOf(classId));
        properties.put("waitlistEntryID", String.valueOf(waitListEntryID));
        getDialogHelper().dismissProgressDialog();
        classObject.setWaitlistID(0);
        classObject.setWaitlistPosition(0);
        bindClassDetails();
        String dialogMessage = getString(R.string.dialog_has_been_removed_waitlist_message, classObject.getName());
        getDialogHelper().showMessageDialog(dialogMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkSignUp(classObject);
            }
        });

        AnalyticsTracker.getInstance().trackEvent("RemoveWaitlist", properties);
    }

    @Override
    public void onCancelClassError(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }


    @Override
    public void onPaymentStatusLoaded(ClassTypeObject[] result) {
        getDialogHelper().dismissProgressDialog();
        if (result.length > 0) {
            if(classObject != null) {
                classObject.updateClassObject(result[0]);
            } else {
                classObject = result[0];
            }
            bindClassDetails();
            if (autoBook) {
                awaitingLogin = true;
                autoBook = false;
                classButton.performClick();
            }
        } else {
            ApiException ex = new ApiException(getString(R.string.server_data_error));
            getDialogHelper().showErrorDialog(ex);
        }
    }

    @Override
    public void onVerifyRequired() {
        showActivateAccountDialog();
    }

    /**
     * A null activity counts as permitted and goes straight to adding. Without permission, the
     * list is kept in the arguments, created if missing, under the key the permission result reads
     * back. The calendar permissions are then requested with code 273, after a rationale dialog
     * when Android asks for one. displayFeedback only controls the confirmation shown after
     * adding.
     */
    private void addClassesToCalendar(ArrayList<ClassTypeObject> addClassList, final boolean displayFeedback)
    {
        FragmentActivity activity = getActivity();
        boolean hasPermission = activity == null || AppPermissions.Companion.hasWriteCalendarPermission(activity);
        if (!hasPermission) {
            Bundle args = getArguments();

            // save the current list of models for the calendar
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }

            args.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", addClassList);

            // need to check the permissions for the calendar
            if (shouldShowRequestPermissionRationale(AppPermissions.Companion.calendarPermission())) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(AppPermissions.Companion.calendarPermissions(), 273);
                    }
                });
            } else {
                requestPermissions(AppPermissions.Companion.calendarPermissions(), 273);
            }
        } else {
            CalendarUtils.addToCalendar(getActivity(), addClassList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (displayFeedback) {
                        ((MainNavigationActivity) getActivity()).showCalendarConfirmation();
                    }
                }
            });
        }
    }

    @Override
    public void onCancelled(VisitCancelModel model) {
        // isCancellable indexes VisitCancelStatus by declaration order, so the enum order must
        // match the values in the model, and an out-of-range value throws. The rebind lets the
        // cancel button use the new verdict.
        cancelStatus = VisitCancelStatus.values()[model.isCancellable];
        bindClassDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onCancelStatusError(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(ex);
    }

    private void checkIn() {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        // All visits are sent, and onVisitSignedIn replaces them with the single visit returned.
        scheduleController.selfSignIn(classObject.getVisits());
    }

    @Override
    public void onVisitSignedIn(Visit visit) {
        // After the rebind, the check-in button stays hidden when the returned visit reports being
        // signed in.
        classObject.setVisits(new Visit[]{visit});
        bindClassDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSignInError(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    /**
     * GeofenceRegistrationReceiver does the registration; this method only sends it an explicit
     * broadcast with the register action.
     */
    private void registerGeofence() {
        Intent intent = new Intent(getContext(), GeofenceRegistrationReceiver.class);
        intent.setAction(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onReload() {
        // Reload step, switched on the current status. Signup statuses open live edit when it is
        // enabled, or else start the presenter load. Statuses 8 and 17 close the progress and open
        // the services screen. Others only close the progress.
        switch (classObject.getStatus().getId()) {
            case 18:
            case 1:
            case 6:
            case 15:
            case 20:
                if (GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings().getEnableLiveEdit()) {
                    openLiveEdit();
                } else {
                    scheduleController.beginLoad();
                }
                break;
            case 8:
                getDialogHelper().dismissProgressDialog();
                openPosServices(classObject);
                break;
            case 17:
                getDialogHelper().dismissProgressDialog();
                openPosServices(classObject);
                break;
            default:
                getDialogHelper().dismissProgressDialog();
        }
    }

    // Objects kept across configuration changes, keyed by class name
    @Override
    public Map<String, Object> saveState() {
        // The presenter is stored under its simple class name. restoreState must read the same
        // key, and renaming the class changes the key on both sides.
        HashMap<String, Object> object = new HashMap<>();
        object.put(scheduleController.getClass().getSimpleName(), scheduleController);
        return object;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> parecelables) {
        scheduleController = (BookingPresenter) parecelables.get(BookingPresenter.class.getSimpleName());
    }

    /**
     * Routes message-dialog button presses by the tags used in onComplete, onAccountRequired and
     * showActivateAccountDialog. The required-fields and billing dialogs navigate only on the
     * positive button and only when hosted in a MainNavigationActivity.
     */
    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int which) {
        if ("DIALOG_TAG_REQUIRED_FIELDS".equals(tag)) {
            if (which == MessageDialogFragment.BUTTON_POSITIVE) {
                if (getActivity() instanceof MainNavigationActivity) {
                    MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                    activity.navigateTo(Navigator.updateAccountFragment());
                }
            } else {
                Timber.d("Dialog tapped on button %d", which);
            }
        } else if ("DIALOG_TAG_BILLING_INFO".equals(tag)) {
            if (which == MessageDialogFragment.BUTTON_POSITIVE && (getActivity() instanceof MainNavigationActivity)) {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                activity.navigateTo(Navigator.updateCreditCardFragment());
            }
        } else if ("DIALOG_TAG_ACTIVATE_ACCOUNT".equals(tag)) {
            // The activation dialog's negative button fetches the username or email and then
            // offers to resend activation; a failure shows the error instead.
            if (which == MessageDialogFragment.BUTTON_NEGATIVE) {
                getDialogHelper().showLoadingDialog();

                scheduleController.startRequest(new LoginController.UsernameListener() {
                    @Override
                    public void onUsername(String usernameOrEmail) {
                        getDialogHelper().dismissProgressDialog();
                        DialogHelper.showResendActivationDialog(getFragmentManager(), getContext(), usernameOrEmail, getTag());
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
}
