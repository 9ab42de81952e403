/*
 * Shows one appointment and lets the user book it or, when a past visit is given, cancel it. State
 * comes from the arguments (a schedule item, a visit, or an existing appointment that prefills
 * everything) and is then overridden by any saved instance state. onResume decides whether to load
 * candidate start times, repeat a booking, or show a checkout-success dialog. AppointmentPresenter
 * does the requests and answers through the callback methods below, which dismiss the progress
 * dialog and usually call refreshViews. refreshViews is the one place that turns availableTimes,
 * selectedStartTime, notes and cancelStatus into the header, the list rows and the action button.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.AppointmentPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.domain.view.VisitCancelPresenter;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AlarmScheduler;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.AppPermissions;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationCellAdapter;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.NotesDialogFragment;
import com.weldaza.fma.views.dialogs.NumberPickerDialogFragment;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.weldaza.fma.views.fragments.RetainedDataFragment.ScheduleFilterCallbacks;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.AppLog;

/**
 * Acts as the listener for list clicks, presenter results, message-dialog buttons and retained
 * data, so every asynchronous answer comes back to this one instance.
 */
public class AppointmentDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, VisitCancelPresenter.VisitCancelCallback, AppointmentPresenter.AppointmentCallback, MessageDialogFragment.DialogListener, ScheduleFilterCallbacks {

    /**
     * Argument keys read in onCreate; when an appointment is passed, prefillFromAppointment
     * replaces whatever schedule item the same bundle held.
     */
    protected static final String ARGS_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM";
    protected static final String ARGS_VISIT_ITEM = "ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM";
    protected static final String ARGS_APPOINTMENT = "ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT";

    /**
     * Saved-state keys written in onSaveInstanceState; these values take priority over the
     * arguments when onCreate restores.
     */
    protected static final String SAVED_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_ITEM";
    private static final String SAVED_VISIT = "ScheduleAppointmentDetailFragment.SAVED_VISIT";
    protected static final String SAVED_SELECTED_START_TIME = "ScheduleAppointmentDetailFragment.SAVED_SELECTED_START_TIME";
    protected static final String SAVED_SCHEDULE_TIMES = "ScheduleAppointmentDetailFragment.SAVED_SCHEDULE_TIMES";
    private static final String SAVED_NOTES = "ScheduleAppointmentDetailFragment.SAVED_NOTES";
    private static final String SAVED_CANCEL_STATUS = "ScheduleAppointmentDetailFragment.SAVED_CANCEL_STATUS";
    /**
     * Key under which the appointment waiting on calendar permission is parked in the fragment
     * arguments until onRequestPermissionsResult reads it back.
     */
    private static final String SAVED_PERMISSION_OBJECT = "CalendarHelper.SAVED_PERMISSION_OBJECT";

    /**
     * Dialog tags that onDialogButtonClick uses to tell which dialog a button press came from.
     */
    private static final String DIALOG_TAG_REQUIRED_FIELDS = "DIALOG_TAG_REQUIRED_FIELDS";
    private static final String DIALOG_TAG_BILLING_INFO = "DIALOG_TAG_BILLING_INFO";
    private static final String DIALOG_TAG_ACTIVATE_ACCOUNT = "DIALOG_TAG_ACTIVATE_ACCOUNT";
    /**
     * Tag used by onResume to find an existing checkout-success dialog or create one.
     */
    private static final String DIALOG_TAG_CHECKOUT_SUCCESS = "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG";

    /**
     * Request code matched in onActivityResult after the login screen returns.
     */
    private static final int AUTHENTICATION_REQUEST = 47805;
    /**
     * Compared with the host activity's fragment result in onResume; on a match the
     * checkout-success dialog is shown.
     */
    private static final int RESULT_CHECKOUT_SUCCESS = 555;
    /**
     * Request code matched in onRequestPermissionsResult for the calendar permission.
     */
    private static final int REQUEST_CALENDAR_PERMISSION = 273;
    /**
     * Short time style of the default locale, used for every row text and picker label so that
     * they always match.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Set when the screen is built from an existing appointment or returns with a matching
     * fragment result; onResume clears it and runs onActionClick once, and onPaymentRequired uses
     * it to skip the services screen.
     */
    private boolean hasAppointment = false;
    private ClassDetailBinder detailPresenter;
    private GymSessionManager session;
    private ScheduleItem scheduleItem;
    /**
     * Non-null puts the screen in cancel mode: the action button cancels, and the time and notes
     * rows cannot be edited.
     */
    private Visit visit; // Only set when a Visit (e.g. past appointment) is displayed
    /**
     * Candidate start times; an empty list means none are loaded yet, which makes onResume load
     * them, and refreshViews uses the first entry as the default choice.
     */
    private ArrayList<Time> availableTimes = new ArrayList<>();
    private Date selectedStartTime;
    /**
     * May become null from appointment.getNotes() or saved state; refreshViews turns null into an
     * empty row.
     */
    private String notes = "";
    /**
     * Built on first use and kept; the picker's values are fixed from availableTimes at that
     * moment.
     */
    private NumberPickerDialogFragment startTimeDialog;
    private NotesDialogFragment notesDialog;
    /**
     * Rows in the order of the appointment_detail_items array: 0 location, 1 start, 2 end, 3
     * notes; the notes row is left out for a visit without notes.
     */
    private List<ReservationCellInfo> cellInfos;
    private ReservationCellAdapter cellAdapter;
    private Button actionButton;
    private AppointmentPresenter appointmentPresenter;
    /**
     * Null until the presenter reports it; refreshViews requests it for a visit whenever it is
     * still null.
     */
    private VisitCancelStatus cancelStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check to see if we're coming from a selected schedule item
        Bundle args = getArguments();
        // The fragment may be created without arguments; then only saved state can supply the
        // schedule item.
        if (args != null) {
            scheduleItem = (ScheduleItem) args.getSerializable(ARGS_SCHEDULE_ITEM);
            visit = (Visit) args.getSerializable(ARGS_VISIT_ITEM);
            Appointment appointment = (Appointment) args.getSerializable(ARGS_APPOINTMENT);
            hasAppointment = appointment != null;

            if (hasAppointment) {
                // Removing the appointment key means a recreated fragment reads no appointment, so
                // the prefill and the automatic action in onResume happen only once.
                prefillFromAppointment(appointment);
                getArguments().remove(ARGS_APPOINTMENT);
            }
        }

        // Keeps a presenter that already exists, such as one handed back through
        // restoreRetainedData, instead of replacing it.
        if (appointmentPresenter == null) {
            appointmentPresenter = new AppointmentPresenter(this, getApp().getCredentialsManager(),this);
        }

        // Check for previous state
        if (savedInstanceState != null) {
            // Saved values override whatever the arguments supplied above.
            scheduleItem = savedInstanceState.getParcelable(SAVED_SCHEDULE_ITEM);
            visit = savedInstanceState.getParcelable(SAVED_VISIT);
            availableTimes = savedInstanceState.getParcelableArrayList(SAVED_SCHEDULE_TIMES);
            notes = savedInstanceState.getString(SAVED_NOTES);
            // The -1 written when nothing was chosen maps back to null.
            long startTime = savedInstanceState.getLong(SAVED_SELECTED_START_TIME);
            selectedStartTime = startTime == -1 ? null : new Date(startTime);

            // A default of -1 means the status was never saved, leaving cancelStatus null so
            // refreshViews fetches it again.
            int cancelStatusOrdinal = savedInstanceState.getInt(SAVED_CANCEL_STATUS, -1);
            if (cancelStatusOrdinal >= 0) {
                // Restored by ordinal, so this depends on the enum keeping the same constant order
                // between save and restore.
                cancelStatus = VisitCancelStatus.values()[cancelStatusOrdinal];
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is first assigned here, so the methods that read it need the view to have
        // been created.
        session = getApp().getCredentialsManager();
        View view = inflater.inflate(R.layout.fragment_appointment_detail, container, false);
        detailPresenter = new ClassDetailBinder(this, view);

        actionButton = (Button) view.findViewById(R.id.appointment_button);

        //Setting background with customized alpha
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.classDetailTextBackground);
        // Applies the background colour at 80 percent opacity.
        view.findViewById(R.id.classDetailBackground).setBackgroundDrawable(new ColorDrawable(ColorUtils.withAlpha(backgroundColor, .8f)));

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        // Default booking colour; refreshViews recolours the button for cancel mode.
        ButtonStyler.applyButtonColor(actionButton, ContextCompat.getColor(getContext(), R.color.successAction));

        GymSettings cachedGymSettings = null;

        if (session.getGymInfo() != null) {
            cachedGymSettings = session.getGymInfo().getSettings();
        }

        // Hides the button only when the gym settings explicitly disallow appointment sign-up;
        // missing settings or a null flag leave it visible.
        if (cachedGymSettings != null && cachedGymSettings.getAllowAppointmentsSignUp() != null && !cachedGymSettings.getAllowAppointmentsSignUp()) {
            actionButton.setVisibility(View.GONE);
        } else{
            actionButton.setVisibility(View.VISIBLE);
        }

        // Reads scheduleItem, so onCreate must already have set it from the arguments or saved
        // state.
        populateList(view);

        //custom navigation
        MainNavigationActivity activity = (MainNavigationActivity)getActivity();
        activity.setActionBarCustomViewId(R.layout.schedule_detail_custom_navigation);
        View customView = activity.getActionBarCustomView();

        IconTextView shareBtn = (IconTextView) customView.findViewById(R.id.schedule_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppointment();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started and its listener attached before any request below can report
        // back.
        appointmentPresenter.onStart();
        appointmentPresenter.setListener(this);

        // Dismissing the checkout-success dialog runs the booking action again, which is how a
        // booking continues after a purchase.
        SelfDismissDialog checkoutSuccessDialog = UiHelper.getOrCreateCheckoutSuccessDialog(getChildFragmentManager(), DIALOG_TAG_CHECKOUT_SUCCESS, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasAppointment = false;
                onActionClick();
            }
        });

        // Draws the current state first, whichever branch follows.
        refreshViews();
        // A request still running, for instance on a presenter kept across recreation, only gets a
        // loading dialog; its callback finishes the work.
        if (appointmentPresenter.isLoading()) {
            getDialogHelper().showLoadingDialog();
        } else {
            MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
            // The result is reset to RESULT_CANCELED so that it is acted on only once.
            int result = mainNavigationActivity.getFragmentResult();

            // Either code marks that the action should run; after a checkout success the method
            // returns, and the action waits for the dialog's dismissal instead.
            if (result == 4095 || result == RESULT_CHECKOUT_SUCCESS) {
                mainNavigationActivity.setFragmentResult(Activity.RESULT_CANCELED);
                hasAppointment = true;
                if (result == RESULT_CHECKOUT_SUCCESS) {
                    checkoutSuccessDialog.show(getChildFragmentManager(), DIALOG_TAG_CHECKOUT_SUCCESS);
                    return;
                }
            }

            // Cleared before the call so that a later resume does not repeat the booking or
            // cancel.
            if (hasAppointment) {
                hasAppointment = false;
                onActionClick();
            } else {
                // With no times loaded, submitBooking either fetches them from the server or seeds
                // the single time from the visit.
                if (availableTimes == null || availableTimes.size() == 0) {
                    submitBooking();
                } else {
                    // We already have booking times (for instance if we navigated back)
                    refreshViews();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog and cancelling the requests keep presenter callbacks from updating
        // a paused screen.
        getDialogHelper().dismissProgressDialog();

        if (appointmentPresenter != null) {
            appointmentPresenter.cancel();
        }
        ((MainNavigationActivity)getActivity()).hideActionBarCustomView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            // Only a successful login is handled: the user is told, the menu is refreshed, and the
            // action the guest tried is retried.
            case AUTHENTICATION_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    View view = getView();
                    if (view != null) {
                        Snackbar.make(view,
                                R.string.now_you_are_logged_in,
                                Snackbar.LENGTH_SHORT).show();
                    }
                    activity.refreshMenu();

                    onActionClick();
                }
                break;
            }
        }
    }

    private void prefillFromAppointment(Appointment appointment) {
        // A fresh schedule item is built from the appointment's fields instead of using one from
        // the arguments.
        scheduleItem = new ScheduleItem();
        scheduleItem.setSessionType(appointment.getSessionType());
        scheduleItem.setStaff(appointment.getStaff());
        scheduleItem.setStartDateTime(appointment.getStartDateTime());
        scheduleItem.setLocation(appointment.getLocation());

        // End = start + default length in minutes × 60 × 1000; for example, a 45-minute type ends
        // 2,700,000 ms after the start, and no length gives a null end, which is shown as an empty
        // row.
        Date endDate = scheduleItem.getSessionType().getDefaultTimeLength() != null ? new Date(appointment.getStartDateTime().getTime() + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000) : null;
        scheduleItem.setEndDateTime(endDate);

        notes = appointment.getNotes();

        // A single entry holding the appointment's own start stops onResume from loading session
        // times and makes it the default choice.
        availableTimes = new ArrayList<>();
        Time time = new Time();
        time.setDateTime(appointment.getStartDateTime());
        availableTimes.add(time);
    }

    private void populateList(View view) {

        ListView listView = (ListView) view.findViewById(android.R.id.list);

        // Build the default cells
        cellInfos = new ArrayList<>();
        // The array index decides which value fills each row, so the array's order must match the
        // switch below.
        String[] cellTitles = getResources().getStringArray(R.array.appointment_detail_items);

        for (int i = 0; i < cellTitles.length; i++) {
            ReservationCellInfo cellInfo = new ReservationCellInfo();
            cellInfo.setTitle(cellTitles[i]);

            String value = "";
            switch (i) {
                case 0:
                    value = scheduleItem.getLocation().getName();
                    break;
                case 1:
                    value = timeFormat.format(scheduleItem.getStartDateTime());
                    // The arrow is shown only when the time can be picked, which is not the case
                    // for a past visit.
                    cellInfo.setShowArrow(visit == null); // Is this past booking? hide the graphics
                    break;
                case 2:
                    value = scheduleItem.getEndDateTime() != null ? timeFormat.format(scheduleItem.getEndDateTime()) : "";
                    break;
                case 3:
                    cellInfo.setShowArrow(visit == null);
                    if (TextUtils.isEmpty(notes) && visit != null) {
                        // Leaves out the notes row, giving a three-row list; refreshViews checks
                        // the size before writing notes.
                        continue; // Don't add the item to the list
                    }
                    value = notes;
                    break;
                default:
                    // Any title beyond the fourth gets a placeholder value.
                    value = "Error";
                    break;
            }
            cellInfo.setText(value);
            cellInfos.add(cellInfo);
        }

        cellAdapter = new ReservationCellAdapter(getActivity(), cellInfos);
        listView.setAdapter(cellAdapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position chooses the dialog; only the start-time and notes rows return one.
        DialogFragment dialog = buildDialog(position);
        if (dialog != null) {
            DialogHelper.showFragment(getActivity(), dialog);
        }
    }

    private DialogFragment buildDialog(int position) {
        switch (position) {
            case 1: { // StartTime Selector
                // Times cannot be changed for a past visit.
                if (visit != null) {
                    return null;
                }

                String selectedTime = selectedStartTime == null ? null : timeFormat.format(selectedStartTime);
                // The values are built only once, so times loaded after the first opening do not
                // reach the picker; startTimeListener maps the picked position back into
                // availableTimes.
                if (startTimeDialog == null) {
                    ArrayList<String> valueList = new ArrayList<>();
                    for (Time time : availableTimes) {
                        valueList.add(timeFormat.format(time.getDateTime()));
                    }
                    startTimeDialog = NumberPickerDialogFragment.newInstance(R.string.appointment_start_time_selector_title, valueList, selectedTime, startTimeListener);
                } else {
                    startTimeDialog.setSelectedItem(selectedTime);
                }

                return startTimeDialog;
            }
            case 3: { // Notes
                // Reused across clicks, but its text is reset to the current notes each time.
                if (notesDialog == null) {
                    notesDialog = NotesDialogFragment.newInstance(R.string.appointment_notes, notes, notesListener);
                }
                notesDialog.setNotes(notes);
                return notesDialog;
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_SCHEDULE_ITEM, scheduleItem);
        outState.putParcelable(SAVED_VISIT, visit);
        outState.putParcelableArrayList(SAVED_SCHEDULE_TIMES, availableTimes);
        // Stores -1 when no time is chosen, which onCreate turns back into null.
        outState.putLong(SAVED_SELECTED_START_TIME, selectedStartTime != null ? selectedStartTime.getTime() : -1);
        outState.putString(SAVED_NOTES, notes);

        // The status is saved only once it is known; otherwise onCreate leaves it null.
        if (cancelStatus != null) {
            outState.putInt(SAVED_CANCEL_STATUS, cancelStatus.ordinal());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes go to the default handling.
        if (requestCode != REQUEST_CALENDAR_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty result array, such as from an interrupted request, counts as denied.
            boolean permissionApproved = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionApproved) {
                Bundle args = getArguments();
                // Reads the appointment that showCalendarPermission parked in the arguments before
                // asking, and hands it back to showCalendarPermission, which now has permission.
                Appointment appointment = args.getParcelable(SAVED_PERMISSION_OBJECT);
                showCalendarPermission(appointment);
            }
            // The outcome is logged as an analytics event whether or not it was granted.
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Permissions)", "Calendar permission accepted", permissionApproved);
        }
    }

    private void refreshViews() {
        // Update Header First (The schedule item may have been updated if we came from selection)
        GymSettings gymSettings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        // The schedule item's end is kept unless one of the branches below works out a new one.
        Date endDate = scheduleItem.getEndDateTime();
        String startTimeString;
        // Chooses the start in four ways: the item's own start when no times exist; the first time
        // for a visit, with the visit's end; the first time when nothing was picked yet; or the
        // user's pick.
        if (availableTimes.isEmpty()) {
            startTimeString = timeFormat.format(scheduleItem.getStartDateTime());
            // Stores the very Date object of the item's start, which the identity test in the
            // third branch recognises later.
            selectedStartTime = scheduleItem.getStartDateTime();
        } else if (visit != null) {
            selectedStartTime = availableTimes.get(0).getDateTime();
            startTimeString = timeFormat.format(availableTimes.get(0).getDateTime());
            endDate = visit.getEndDateTime();
        } else if (selectedStartTime == null || selectedStartTime == scheduleItem.getStartDateTime()) {
            selectedStartTime = availableTimes.get(0).getDateTime();
            startTimeString = timeFormat.format(availableTimes.get(0).getDateTime());
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endDate = new Date(availableTimes.get(0).getDateTime().getTime() + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
            }
        } else {
            // A time the user picked is kept, and the end is moved to match its length.
            startTimeString = timeFormat.format(selectedStartTime);

            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endDate = new Date(selectedStartTime.getTime() + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
            }

        }
        detailPresenter.bindScheduleItem(scheduleItem, gymSettings, selectedStartTime, endDate);

        // Next Update Rows
        cellInfos.get(1).setText(startTimeString);
        String endTimeString = endDate != null ? timeFormat.format(endDate) : "";
        cellInfos.get(2).setText(endTimeString);

        // Only four rows means a notes row exists to update.
        if (cellInfos.size() == 4) {
            String notesString = notes != null && !"".equals(notes) ? notes : "";
            cellInfos.get(3).setText(notesString);
        }
        // The adapter is notified so the changed rows are redrawn.
        cellAdapter.notifyDataSetChanged();

        // Lastly we need to sort out the cancel button
        if (visit != null) {
            // With no status yet it is requested; onCancelled stores it and calls refreshViews
            // again, which then takes the else branch.
            if (cancelStatus == null) {
                appointmentPresenter.loadCancelStatus(visit, this);
            } else {
                // Only NON_CANCELLABLE hides the button; any other status shows it.
                actionButton.setVisibility(cancelStatus == VisitCancelStatus.NON_CANCELLABLE ? View.GONE : View.VISIBLE);
            }
            // This is actually a cancel button ...
            actionButton.setText(R.string.appointment_cancel);
            ButtonStyler.applyButtonColor(actionButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
        } else {
            LocationMBOSettings locationSttings = session.getLocationSettings();

            // Gyms with direct confirmation book right away; otherwise the button only sends a
            // request.
            if (locationSttings != null && locationSttings.getApptDirectConfirm()) {
                // We should show book appointment on detail page and display that to the user too
                actionButton.setText(R.string.appointment_book_appointment);
            } else {
                // Otherwise the appointment can only be requested
                actionButton.setText(R.string.appointment_request_appointment);
            }
            ButtonStyler.applyButtonColor(actionButton, ContextCompat.getColor(getContext(), R.color.successAction));
        }

        // After recreation a notes dialog may already be showing with an old listener, so the
        // current one is attached again.
        DialogFragment dialogFragment = DialogHelper.findDialogFragment(getActivity());
        if (dialogFragment instanceof NotesDialogFragment) {
            notesDialog = (NotesDialogFragment) dialogFragment;
            notesDialog.setNotesListener(notesListener);
        }
    }

    private NumberPickerDialogFragment.ValueSelectedListener startTimeListener = new NumberPickerDialogFragment.ValueSelectedListener() {
        @Override
        public void onValueSelected(NumberPicker picker, String value, int position) {
            // The position indexes availableTimes, the same list the picker labels were built
            // from.
            selectedStartTime = availableTimes.get(position).getDateTime();
            refreshViews();
        }
    };

    private NotesDialogFragment.NotesListener notesListener = new NotesDialogFragment.NotesListener() {
        @Override
        public void onNotesChanged(String notes) {
            // The outer field is named explicitly because the parameter shadows it.
            AppointmentDetailFragment.this.notes = notes;
            refreshViews();
        }
    };

    protected void onActionClick() {
        // Guests are sent to log in first; onActivityResult calls this method again once they are
        // logged in.
        if (session.isGuest()) {
            Navigator.startAuthenticationForResult(this, AUTHENTICATION_REQUEST);
        } else {

            if (visit != null) {
                confirmCancel();
            } else {
                // The result arrives in onAppointmentBooked or in one of the error or requirement
                // callbacks.
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                appointmentPresenter.bookAtTime(scheduleItem, selectedStartTime, notes);
            }

        }
    }

    private void showActivateAccountDialog() {
        getDialogHelper().dismissProgressDialog();
        // The buttons of this dialog are handled in onDialogButtonClick under
        // DIALOG_TAG_ACTIVATE_ACCOUNT.
        DialogHelper.showActivationDialog(getFragmentManager(), getTag(), DIALOG_TAG_ACTIVATE_ACCOUNT);
    }

    /**
     * Asks the user for confirmation and cancels the visit if they confirm.
     */
    private void confirmCancel() {
        String title = Application.getInstance().getString(R.string.dialog_attention_title);

        // A late-cancellable status switches to the warning message and is also passed on to the
        // cancel request.
        boolean isLate = cancelStatus != null && cancelStatus == VisitCancelStatus.CANCELLABLE_LATE;

        String message = getString(isLate ?
                R.string.appointment_late_cancel_warning_msg :
                R.string.appointment_cancel_confirmation_message, scheduleItem.getSessionType().getName());

        // A final copy is needed for use inside the anonymous listener.
        final boolean finalIsLate = isLate;
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    appointmentPresenter.cancelAppointment(visit, finalIsLate);
                }
            }
        });
    }

    private void submitBooking() {
        // In booking mode the times come from the server and arrive in onSessionTimes; a visit
        // only needs its own start.
        if (visit == null) {
            getDialogHelper().showLoadingDialog();
            appointmentPresenter.loadSessionTimes(scheduleItem);
        } else {
            availableTimes = new ArrayList<>();
            Time time = new Time();
            time.setDateTime(visit.getStartDateTime());
            availableTimes.add(time);
            refreshViews();
        }
    }

    private void shareAppointment() {
        // Shares the schedule item and records an analytics event.
        startActivity(ShareHelper.createScheduleItemShareIntent(getActivity(), scheduleItem));
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Sharing) | Appointment shared");
    }

    @Override
    public void onError(Exception error) {
        // Network failures get the generic network dialog; other exceptions are shown by their own
        // message.
        if (error instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        }
    }

    @Override
    public void onVerifyRequired() {
        getDialogHelper().dismissProgressDialog();
        // The dialog's buttons are handled in onDialogButtonClick under
        // DIALOG_TAG_REQUIRED_FIELDS.
        DialogHelper.showMissingRequiredFieldsDialog(getFragmentManager(), getTag(), DIALOG_TAG_REQUIRED_FIELDS);
    }

    @Override
    public void onAccountRequired() {
        getDialogHelper().dismissProgressDialog();
        // The dialog's buttons are handled in onDialogButtonClick under DIALOG_TAG_BILLING_INFO.
        DialogHelper.showMissingBillingInfoDialog(getFragmentManager(), getTag(), DIALOG_TAG_BILLING_INFO);
    }

    @Override
    public void onSessionTimes(List<Time> sessionTimes) {
        // Use the date, not the time from the schedule item
        Calendar time = Calendar.getInstance();

        // The schedule item's day is combined with each returned time of day.
        Date itemStartTime = scheduleItem.getStartDateTime();

        GregorianCalendar date = new GregorianCalendar();
        date.setTime(itemStartTime);

        // Each Time is changed in place, keeping its hour and minute but taking the item's year,
        // month and day; for example, a returned 10:30 becomes 10:30 on the item's day, in the
        // default time zone.
        for (Time timeModel : sessionTimes) {
            time.setTime(timeModel.getDateTime());
            time.set(Calendar.YEAR, date.get(Calendar.YEAR));
            time.set(Calendar.MONTH, date.get(Calendar.MONTH));
            time.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
            timeModel.setDateTime(time.getTime());
        }

        // A copy of the list replaces the old times before the views are redrawn.
        availableTimes = new ArrayList<Time>(sessionTimes);
        refreshViews();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSessionTimesError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onAppointmentCancelled(Appointment appointment) {
        getDialogHelper().dismissProgressDialog();

        // User cancelled an appointment so we can remove from their calendar
        CalendarUtils.CalendarEvent event = new CalendarUtils.CalendarEvent();
        // The event is built from the schedule item so that the matching calendar entry can be
        // removed.
        event.setTitle(scheduleItem.getSessionType().getName());
        event.setStart(scheduleItem.getStartDateTime());
        event.setEnd(scheduleItem.getEndDateTime());

        List<CalendarUtils.CalendarEvent> events = new ArrayList<>();
        events.add(event);

        // Cancels the review alarm set at booking; a missing appointment ID is passed as 0.
        if (session.isReviewNotificationEnabled()) {
            String gymName = getApp().getSelectedGym() != null ? getApp().getSelectedGym().getName() : getString(R.string.app_name);
            int visitId = appointment.getAppointmentID() != null ? appointment.getAppointmentID().intValue() : 0;
            AlarmScheduler.cancelAppointmentReview(getContext(), visitId, session.getMasterLocationId(), gymName, appointment.getEndDateTime());
        }

        final FragmentActivity activity = getActivity();
        // Calendar entries are removed only with write permission; either way the success dialog's
        // button returns to the root screen.
        if (activity != null && AppPermissions.Companion.hasWriteCalendarPermission(activity)) {
            CalendarUtils.removeEvents(events, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialogHelper().showMessageDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainNavigationActivity) getActivity()).popToRoot();
                        }
                    });
                }
            });
        } else {
            getDialogHelper().showMessageDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popToRoot();
                }
            });
        }
    }

    @Override
    public void onAppointmentBooked(final Appointment appointment) {
        getDialogHelper().dismissProgressDialog();

        // Show if successful
        String successMessage = getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());
        String addReminder = getString(R.string.booking_add_reminder);

        // The listener below treats the positive button as Add Reminder and the neutral one as
        // Done.
        SparseArray<CharSequence> buttonArray = DialogHelper.createButtonArray(
                getString(R.string.close),
                addReminder,
                null);

        String title = getString(R.string.dialog_success_title);

        // Listener triggers if one of the dialog buttons is pressed
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) { // Add Reminder
                    // Adds the appointment to the calendar, asking for permission first if needed.
                    showCalendarPermission(appointment);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) { // Done
                    ((MainNavigationActivity) getActivity()).popToRoot();
                }
            }
        };

        // Schedules a review alarm at the appointment's end, using the selected gym's name or the
        // app name.
        if (session.isReviewNotificationEnabled()) {
            String gymName = getApp().getSelectedGym() != null ? getApp().getSelectedGym().getName() : getString(R.string.app_name);
            int visitId = appointment.getAppointmentID() != null ? appointment.getAppointmentID().intValue() : 0;
            AlarmScheduler.scheduleAppointmentReview(getContext(), visitId, session.getMasterLocationId(), gymName, appointment.getEndDateTime());
        }

        // Shares the appointment when the dialog is dismissed
        StyledDialog.ViewBinder onDismissListener = new StyledDialog.ViewBinder() {
            @Override
            public void onShare(DialogInterface dialog) {
                shareAppointment();
            }
        };
        getDialogHelper().showSuccessDialog(title, successMessage, buttonArray, onClickListener, onDismissListener);
    }

    @Override
    public void onCancelled(VisitCancelModel cancelModel) {
        // The model's value is used as an index into the enum constants, then the button is shown
        // or hidden to match.
        cancelStatus = VisitCancelStatus.values()[cancelModel.isCancellable];
        refreshViews();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onCancelStatusError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    @Override
    public void onCancelError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    @Override
    public void showMessageResource(@StringRes int resId) {
        getDialogHelper().dismissProgressDialog();

        // Support RetryLate Cancelation

        String title = Application.getInstance().getString(R.string.dialog_attention_title);
        // The server's message is shown as a question; Yes retries the cancel with the late flag
        // set.
        String message = getString(resId, scheduleItem.getSessionType().getName());
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    appointmentPresenter.cancelAppointment(visit, true);
                }
            }
        });
    }

    @Override
    public void onPaymentRequired(Appointment appointment) {
        getDialogHelper().dismissProgressDialog();

        // The services screen is offered only when the gym enables the buy-services tab and this
        // is not a repeat after an earlier return.
        boolean posEnabled = false;
        if (GymSessionManager.getInstance(Application.getInstance()).getGymInfo() != null) {
            GymSettings gymSettings = GymSessionManager.getInstance(Application.getInstance()).	getGymInfo().getSettings();

            if (gymSettings != null) {
                posEnabled = gymSettings.getEnableBuyServicesTab();
            }
        }

        if (posEnabled && !hasAppointment) {
            Bundle args = new Bundle();
            // The appointment travels to the services screen; after checkout, the fragment result
            // makes onResume book again.
            args.putParcelable("POSServicesFragment.ARG_APPOINTMENT", appointment);
            startActivity(Navigator.createPosServicesIntent(getContext(), args));
        } else {
            String message = Application.getInstance().getString(R.string.appointment_no_payment);
            // Without that route the user only sees an error that payment is needed.
            getDialogHelper().showErrorDialog(new ApiException(message));
        }
    }

    @Override
    public void onComplete() {
        // The presenter calls this to ask for the account-activation dialog.
        showActivateAccountDialog();
    }

    private void showCalendarPermission(Appointment appointment) {
        FragmentActivity activity = getActivity();
        // With permission the event is written at once, with the location as "address, address2".
        if (activity == null || AppPermissions.Companion.hasWriteCalendarPermission(activity)) {
            // Add the appointment to the user's calendar
            CalendarUtils.CalendarEvent event = new CalendarUtils.CalendarEvent();
            event.setTitle(appointment.getSessionType().getName());
            event.setLocation(String.format("%s, %s", appointment.getLocation().getAddress(), appointment.getLocation().getAddress2()));
            event.setStart(appointment.getStartDateTime());
            event.setEnd(appointment.getEndDateTime());

            List<CalendarUtils.CalendarEvent> events = new ArrayList<>();
            events.add(event);

            // Closing the confirmation returns to the root screen.
            CalendarUtils.addEvents(events, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popToRoot();
                }
            }, getActivity());
        } else {
            // Arguments are created when absent, so the appointment can be parked for
            // onRequestPermissionsResult.
            Bundle args = getArguments();
            if (args == null) {
                // In case we somehow don't have arguments
                args = new Bundle();
                setArguments(args);
            }

            // Bundle up the needed arguments and request permission
            args.putParcelable(SAVED_PERMISSION_OBJECT, appointment);

            // When a rationale is due, the request is made only after the explanation dialog is
            // dismissed.
            if (shouldShowRequestPermissionRationale(AppPermissions.Companion.calendarPermission())) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar, R.color.primaryAction, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(AppPermissions.Companion.calendarPermissions(), REQUEST_CALENDAR_PERMISSION);
                    }
                });
            } else {
                requestPermissions(AppPermissions.Companion.calendarPermissions(), REQUEST_CALENDAR_PERMISSION);
            }
        }
    }

    // Region: Retained data

    @Override
    public Map<String, Object> getRetainedData() {
        // Keyed by the presenter's simple class name, the same key restoreRetainedData reads, so
        // onResume can find a request still loading after recreation.
        Map<String, Object> data = new HashMap<>();
        data.put(appointmentPresenter.getClass().getSimpleName(), appointmentPresenter);
        return data;
    }

    @Override
    public void restoreRetainedData(@NonNull  Map<String, Object> data) {
        AppLog.d("Loading retained Fragment Data %1$s", data);
        // Replaces the presenter; onCreate then skips creating a new one.
        appointmentPresenter = (AppointmentPresenter) data.get(AppointmentPresenter.class.getSimpleName());
    }

    // End Region

    // Region: Dialog Implementation

    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int button) {
        // Positive opens account editing so the required fields can be filled; other buttons are
        // only logged.
        if (DIALOG_TAG_REQUIRED_FIELDS.equals(tag)) {
            if (button == MessageDialogFragment.BUTTON_POSITIVE) { // Should Verify
                if (getActivity() instanceof MainNavigationActivity) {
                    ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateAccountFragment());
                }
            } else {
                AppLog.d("Dialog tapped on button %d", button);
            }
        } else if (DIALOG_TAG_BILLING_INFO.equals(tag)) {
            // Positive opens the credit-card screen; other buttons are only logged.
            if (button == MessageDialogFragment.BUTTON_POSITIVE) {
                if (getActivity() instanceof MainNavigationActivity) {
                    ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateCreditCardFragment());
                }
            } else {
                AppLog.d("Dialog tapped on button %d", button);
            }
        } else if (DIALOG_TAG_ACTIVATE_ACCOUNT.equals(tag)) {
            // The negative button fetches the username and then offers to resend the activation
            // message.
            if (button == MessageDialogFragment.BUTTON_NEGATIVE) {
                getDialogHelper().showLoadingDialog(); // make sure we're still showing progress
                // The loading dialog stays up until the username or an error comes back.
                appointmentPresenter.startRequest(new LoginController.UsernameListener() {
                    @Override
                    public void onUsername(String username) {
                        getDialogHelper().dismissProgressDialog();
                        DialogHelper.showResendActivationDialog(getFragmentManager(), getContext(), username, getTag());
                    }

                    @Override
                    public void onError(Exception exception) {
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(exception);
                    }
                });
            }
        }
    }

    // End Region

}
