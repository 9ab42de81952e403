/*
 * Lets a user book a class on a recurring basis by showing the class details above a five-row
 * list: repeat interval, days of the week, start date, end date and the resulting session count.
 * Tapping a row opens a picker dialog. Each picker listener writes the shared fields, updates that
 * row's text, and calls updateClassCount so the count row follows. The fragment is the
 * BookingPresenter's view: loadSchedule leads to showSchedule, the booking button calls
 * loadClasses, and callbacks such as onClientsAdded or onError dismiss the progress dialog and
 * show the outcome. Picker state is written to the instance state bundle and read back in
 * onCreate. After a successful booking it updates the local class object, may schedule a review
 * alarm and a geofence broadcast, and offers to add the classes to the device calendar behind a
 * runtime permission request.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import app.logging.AppLog;
import com.weldaza.fma.domain.view.BookingPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AlarmScheduler;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.AppPermissions;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationCellAdapter;
import com.weldaza.fma.views.classdetail.ClassDetailBinder;
import com.weldaza.fma.views.fragments.dialogs.BookingSummaryDialogFragment;
import com.weldaza.fma.views.dialogs.CalendarDialogFragment;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.weldaza.fma.views.fragments.dialogs.DaysDialogFragment;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.WeeksDialogFragment;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.connect.utils.StaffConverter;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Visit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Handles list row taps, receives booking results as the presenter's view, reacts to the message
 * dialogs it shows, and hands its presenter to a retained state holder through saveState and
 * restoreState.
 */
public class ScheduleClassSignupFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        BookingPresenter.BookingView, MessageDialogFragment.DialogListener, RetainedStateFragment.ScheduleFilterCallbacks {
    /**
     * The class being booked, read from the fragment arguments. Its start date is the earliest
     * date the start and end pickers accept, and its weekday is the one preselected.
     */
    private ClassTypeObject classType;
    private ListView reservationList;
    private GymSessionManager appSettings;
    /**
     * Binds the class type's details into the header views of this layout; created anew on each
     * onCreateView.
     */
    private ClassDetailBinder classDetailPresenter;

    private Button recurringButton;
    /**
     * May be replaced by restoreState with an instance kept across recreation, so a load already
     * running is not lost.
     */
    private BookingPresenter classSignupPresenter;

    /**
     * Gives the short weekday name of the class start date, used as the only day until the
     * schedule arrives.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    /**
     * Formats the start and end dates shown in rows 2 and 3.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM/d", Locale.getDefault());
    /**
     * Parallel to selectedDays: selectedDays[i] says whether daysOfWeek[i] is part of the booking,
     * so both arrays must always have the same length.
     */
    private String[] daysOfWeek;
    /**
     * The repeat type and amount both come from string arrays, and default to the first entry of
     * each in setupReservationList.
     */
    private String everyType;
    private String everyAmount;
    private boolean[] selectedDays;
    /**
     * Start and end of the booking range; both begin as the class start date on a fresh create,
     * and only their calendar day matters when they are validated.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Backs the list with reservationCells, so changing a cell's text needs notifyDataSetChanged
     * to appear.
     */
    private ReservationCellAdapter reservationAdapter;
    private List<ReservationCellInfo> reservationCells;
    /**
     * Tells the shared calendar listener which row the open calendar edits: 2 for the start date,
     * 3 for the end date. It is saved so a calendar dialog restored after recreation still writes
     * the right field.
     */
    private int datePickerIndex;
    /**
     * Null until the presenter delivers it; while null, the count row is not updated and the
     * booking button does nothing.
     */
    private ClassSchedule schedule;

    /**
     * The repeat and day dialogs are built on the first tap and reused for later taps, so each is
     * created with the values current at that first tap.
     */
    private DialogFragment weeksDialog;
    private DialogFragment daysDialog;
    /**
     * True on a fresh create so onResume fetches the schedule. It becomes false after a restore or
     * once showSchedule runs, which stops a refetch on later resumes.
     */
    private boolean shouldLoadSchedule;

    // Listeners
    private CalendarDialog.CalendarDialogListener dateSelectionListener = new CalendarDialog.CalendarDialogListener() {
        @Override
        public void onDateSet(CalendarView view, int year, int month, int dayOfMonth) {
            // Uses the row index recorded by createDialog. Any other value ignores the selection.
            if (datePickerIndex == 2) {
                setStartDate(dayOfMonth, month, year);
            } else if (datePickerIndex == 3) {
                setEndDate(dayOfMonth, month, year);
            }
        }
    };

    private WeeksDialogFragment.WeeksListener weeksListener
            = new WeeksDialogFragment.WeeksListener() {
        @Override
        public void onWeeksSelected(String everyType, String everyAmount) {
            // Stores both values first, because updateClassCount and later dialogs read the fields
            // rather than these parameters.
            ScheduleClassSignupFragment.this.everyAmount = everyAmount;
            ScheduleClassSignupFragment.this.everyType = everyType;

            // Row 0 shows the amount and type substituted into the reservation_weeks_row format.
            String text = getString(R.string.reservation_weeks_row, ScheduleClassSignupFragment.this.everyAmount, ScheduleClassSignupFragment.this.everyType);
            reservationCells.get(0)
                    .setText(text);

            // The count is recomputed before notifying, so a single redraw shows both the new row
            // 0 text and the new total in row 4.
            updateClassCount();
            reservationAdapter.notifyDataSetChanged();
        }

    };

    private DaysDialogFragment.DaysListener daysListener =
            new DaysDialogFragment.DaysListener() {
                @Override
                public void onDaysSelected(String[] daysOfWeek, boolean[] selectedDays) {
                    // fill an array with only the values selected.
                    String[] tempDays = new String[daysOfWeek.length];
                    // Packs the chosen names to the front. For days {Mon, Wed, Fri} with flags
                    // {true, false, true}, tempDays becomes [Mon, Fri, null] and index ends at 2.
                    int index = 0;
                    for (int i = 0; i < daysOfWeek.length; i++) {
                        if (selectedDays[i]) {
                            tempDays[index] = daysOfWeek[i];
                            index++;
                        }
                    }

                    // resize into an array with the correct number of elements.
                    final String[] daysToUse = new String[index];
                    // Drops the unused tail, so the example gives [Mon, Fri] and the row text "Mon
                    // - Fri".
                    System.arraycopy(tempDays, 0, daysToUse, 0, daysToUse.length);
                    // Only the flags are stored. The field daysOfWeek keeps its own value, so
                    // these flags must line up with it index for index.
                    ScheduleClassSignupFragment.this.selectedDays = selectedDays;

                    reservationCells.get(1)
                            .setText(StringUtils.join(daysToUse, " - "));

                    updateClassCount();
                    reservationAdapter.notifyDataSetChanged();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is dereferenced directly, so the fragment must always be created with an
        // arguments bundle.
        classType = args.getParcelable("ScheduleClassSignupFragment.ARG_CLASS");

        shouldLoadSchedule = true;

        // On a fresh start both dates are new Date objects holding the class start time, so the
        // range initially covers one day and the fields hold their own instances.
        if (savedInstanceState == null) {
            if (classType != null) {
                startDate = new Date(classType.getStartDate().getTime());
                endDate = new Date(classType.getStartDate().getTime());
            }
        } else {
            // On recreation every picker value comes back from the bundle. getLong returns 0 for a
            // missing key, which would put a date at the epoch.
            long startDateMilis = savedInstanceState.getLong("SAVED_START_DATE");
            long endDateMilis = savedInstanceState.getLong("SAVED_END_DATE");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startDateMilis);
            startDate = cal.getTime();
            cal.setTimeInMillis(endDateMilis);
            endDate = cal.getTime();
            datePickerIndex = savedInstanceState.getInt("SAVED_DATE_PICKER_INDEX");
            everyAmount = savedInstanceState.getString("SAVED_EVERY_AMOUNT_VALUE");
            everyType = savedInstanceState.getString("SAVED_EVERY_TYPE_VALUE");
            daysOfWeek = savedInstanceState.getStringArray("SAVED_DAYS_OF_WEEK");
            selectedDays = savedInstanceState.getBooleanArray("SAVED_SELECTED_DAYS_OF_WEEK");
            // The saved schedule is reused, so shouldLoadSchedule is cleared and onResume does not
            // fetch it again.
            schedule = savedInstanceState.getParcelable("SAVED_CLASS_SCHEDULE");
            shouldLoadSchedule = false;
        }
        // Only built when absent, so a presenter already supplied through restoreState is kept.
        if (this.classSignupPresenter == null) {
            this.classSignupPresenter = new BookingPresenter(this, getApp().getCredentialsManager(), this);
        }
        // appSettings is the same credentials manager passed to the presenter; it is later used
        // for review notifications and sharing.
        this.appSettings = getApp().getCredentialsManager();

        // A dialog shown before recreation is restored by the framework, but it must be given the
        // listeners held by this new fragment instance.
        if (savedInstanceState != null) {
            // reattach dialog listeners
            DialogFragment dialogFragment = DialogHelper.findDialogFragment(getActivity());
            if (dialogFragment != null)
                attachDialogListener(dialogFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_schedule_class_signup, container, false);

        classDetailPresenter = new ClassDetailBinder(this, view);
        // Darkens the detail area with the classDetailTextBackground colour at 80% alpha.
        view.findViewById(R.id.classDetailBackground).setBackgroundDrawable(
                new ColorDrawable(ColorUtils.withAlpha(
                        ContextCompat.getColor(getContext(),
                                R.color.classDetailTextBackground), 0.8f)));

        this.recurringButton = (Button) view.findViewById(R.id.class_reservation_recurring);
        this.reservationList = (ListView) view.findViewById(R.id.class_reservation_list);

        // Needs classType and, after a fresh create, the dates set in onCreate, because it formats
        // them into rows 2 and 3.
        setupReservationList();

        this.recurringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description id is passed as the schedule id; the schedule's own id is added
                // inside bookClasses.
                if (schedule != null) {
                    bookClasses(schedule.getClassDescription().getId());
                }
            }
        });

        ButtonStyler.applyButtonColor(recurringButton,
                ContextCompat.getColor(getContext(), R.color.successAction));

        // Fills the header from classType and the gym settings.
        refreshClassDetails();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Part of MVP pattern. Attach presenter to view
        this.classSignupPresenter.onStart();
        // Registers this fragment again each time it resumes, so results that arrive after a
        // recreation reach the current view.
        this.classSignupPresenter.setListener(this);

        // Refresh the class count
        updateClassCount();

        // If the presenter is still working from before a recreation, only the spinner is shown
        // and no new request starts.
        if (classSignupPresenter.isLoading()) {
            // Show a progress dialog since we're already loading data in the presenter
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        } else {
            // Check if we have results to determine correct action
            MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
            // A fragment result of 4095 is reset to RESULT_CANCELED before acting, so it triggers
            // the booking only once. The simulated click still needs a loaded schedule to do
            // anything.
            if (mainActivity.getFragmentResult() == 4095) {
                mainActivity.setFragmentResult(Activity.RESULT_CANCELED);
                this.recurringButton.performClick();
            } else if (shouldLoadSchedule) {
                // Reached only on a fresh create before showSchedule has run; the presenter
                // answers through showSchedule or onLoadError.
                loadClassSignup();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 273 is handled here, the code requestCalendarPermissionAndAdd uses.
        // Other codes go to the base class.
        if (requestCode != 273) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults array counts as denied, because Android returns empty arrays when
        // the request is interrupted.
        boolean permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (permissionGranted) {
            // The list was put in the arguments before the request, so calling
            // requestCalendarPermissionAndAdd again now finds the permission and adds the classes.
            ArrayList<ClassData> bundleObject = getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
            requestCalendarPermissionAndAdd(bundleObject);
        } else if (shouldShowRequestPermissionRationale(AppPermissions.Companion.calendarPermission())) {
            // When denied but a rationale may be shown, the explanation dialog asks again when
            // dismissed. When denied with no rationale, nothing further happens apart from the
            // analytics event.
            final String title = getString(R.string.permissions_request_title);
            final String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
            getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar,
                    R.color.primaryAction, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(AppPermissions.Companion.calendarPermissions(), 273);
                        }
                    });
        }
        // Logged for every result with request code 273, granted or not.
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Permissions)",
                new Object[]{"Calendar permission accepted", permissionGranted});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both dates must be non-null here. They stay null only when onCreate ran fresh with no
        // class in the arguments.
        outState.putLong("SAVED_START_DATE", startDate.getTime());
        outState.putLong("SAVED_END_DATE", endDate.getTime());
        outState.putInt("SAVED_DATE_PICKER_INDEX", datePickerIndex);
        outState.putString("SAVED_EVERY_AMOUNT_VALUE", everyAmount);
        outState.putString("SAVED_EVERY_TYPE_VALUE", everyType);
        outState.putStringArray("SAVED_DAYS_OF_WEEK", daysOfWeek);
        outState.putBooleanArray("SAVED_SELECTED_DAYS_OF_WEEK", selectedDays);
        outState.putParcelable("SAVED_CLASS_SCHEDULE", schedule);
    }

    private void setupReservationList() {
        final Resources res = getResources();
        // The first entry of each resource array is the default repeat amount and type.
        final String[] everyTypes = res.getStringArray(R.array.every_types);
        final String[] everyArray = res.getStringArray(R.array.every_amount);

        // Until the schedule arrives, the only day offered is the class start weekday, and it is
        // selected.
        if (daysOfWeek == null || selectedDays == null) {
            daysOfWeek = new String[]{dayFormat.format(classType.getStartDate())};
            selectedDays = new boolean[]{true};
        }

        if (everyAmount == null) {
            everyAmount = everyArray[0];
        }
        if (everyType == null) {
            everyType = everyTypes[0];
        }

        reservationCells = new ArrayList<>();
        String[] reservationRows = getResources().getStringArray(R.array.reservation_items);
        // One cell per reservation_items entry, and the position decides the text. For example,
        // position 2 shows the start date in parentheses, and any position past 4 shows "Error"
        // with no arrow.
        for (int i = 0; i < reservationRows.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            info.setTitle(reservationRows[i]);
            String text;
            boolean showArrow = true;
            switch (i) {
                case 0:
                    text = getString(R.string.reservation_weeks_row, everyAmount, everyType);
                    break;
                case 1:
                    // fill an array with only the values selected.
                    String[] tempDays = new String[daysOfWeek.length];
                    int index = 0;
                    for (int j = 0; j < daysOfWeek.length; j++) {
                        if (selectedDays[j]) {
                            tempDays[index] = daysOfWeek[j];
                            index++;
                        }
                    }

                    // resize into an array with the correct number of elements.
                    final String[] daysToUse = new String[index];
                    System.arraycopy(tempDays, 0, daysToUse, 0, daysToUse.length);

                    text = StringUtils.join(daysToUse, " - ");
                    break;
                case 2:
                    text = String.format("(%s)", dateFormat.format(startDate));
                    break;
                case 3:
                    text = String.format("(%s)", dateFormat.format(endDate));
                    break;
                case 4:
                    // The count row starts at "1", the single day of the initial range, until
                    // updateClassCount runs with a schedule. It shows no arrow because
                    // createDialog returns no dialog for it.
                    text = "1";
                    showArrow = false;
                    break;
                default:
                    text = "Error";
                    showArrow = false;
                    break;
            }

            info.setText(text);
            info.setShowArrow(showArrow);
            reservationCells.add(info);
        }

        reservationAdapter = new ReservationCellAdapter(getActivity(), reservationCells);
        reservationList.setAdapter(reservationAdapter);
        // Clicks reach onItemClick, which maps the position to a dialog through createDialog.
        reservationList.setOnItemClickListener(this);
    }

    private void refreshClassDetails() {
        // Reads the gym and location settings from the shared session manager rather than from
        // appSettings.
        final GymSettings settings = GymSessionManager.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings locationMBOSettings = GymSessionManager.getInstance(getActivity()).getLocationSettings();
        // Missing location settings are treated as subsInRed being false.
        final boolean subsInRed = locationMBOSettings != null && locationMBOSettings.getSubsInRed();
        classDetailPresenter.bindClassTypeDetails(classType, settings, subsInRed);
    }

    // reattaches this fragment's listener to a dialog restored after a configuration change
    protected void attachDialogListener(DialogFragment dialog) {
        // Picks the listener by dialog type, so one restored dialog of any of the three kinds is
        // wired back correctly.
        if (dialog instanceof CalendarDialogFragment)
            ((CalendarDialogFragment) dialog).setListener(dateSelectionListener);
        else if (dialog instanceof WeeksDialogFragment)
            ((WeeksDialogFragment) dialog).setListener(weeksListener);
        else if (dialog instanceof DaysDialogFragment)
            ((DaysDialogFragment) dialog).setListener(daysListener);
    }

    /**
     * which is the tapped row position. Rows 0 to 3 produce a dialog; row 4 and any other position
     * give null, which onItemClick ignores.
     */
    protected DialogFragment createDialog(int which) {
        switch (which) {
            case 0:
                if (weeksDialog == null)
                    weeksDialog = WeeksDialogFragment.newInstance(
                            R.string.class_signup_make_this_reservation_every,
                            everyAmount, everyType, weeksListener);
                return weeksDialog;
            case 1:
                if (daysDialog == null)
                    daysDialog = DaysDialogFragment.newInstance(
                            R.string.class_signup_select_day, daysOfWeek, selectedDays,
                            daysListener);
                return daysDialog;
            case 2:
                // Opens the calendar on the current start date. Calendar.MONTH is zero-based,
                // which matches the month later passed to GregorianCalendar in setStartDate.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(startDate);
                int startYear = calendar.get(Calendar.YEAR);
                int startMonth = calendar.get(Calendar.MONTH);
                int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Set before the dialog is returned, so dateSelectionListener routes the chosen
                // date to setStartDate.
                datePickerIndex = 2;
                return CalendarDialogFragment.newInstance(dateSelectionListener,
                        startYear, startMonth, startDay);
            case 3:
                GregorianCalendar endCal = new GregorianCalendar();
                endCal.setTime(endDate);
                int endYear = endCal.get(Calendar.YEAR);
                int endMonth = endCal.get(Calendar.MONTH);
                int endDay = endCal.get(Calendar.DAY_OF_MONTH);
                // Routes the chosen date to setEndDate, in the same way row 2 routes it to
                // setStartDate.
                datePickerIndex = 3;
                return CalendarDialogFragment.newInstance(dateSelectionListener,
                        endYear, endMonth, endDay);
            default:
                return null;
        }
    }

    /**
     * Accepts a date only if its day is on or after the class start day, comparing the year first
     * and then the day of the year, so the time of day plays no part. With the class on day 69 of
     * year Y, day 68 of Y is rejected, day 69 of Y is accepted, and day 5 of year Y+1 is accepted.
     */
    private void setStartDate(int dayOfMonth, int month, int year) {
        // The new date is built at local midnight of the chosen day.
        final Calendar startCalendar = new GregorianCalendar(year, month, dayOfMonth);
        final Calendar classStartCalendar = Calendar.getInstance();
        classStartCalendar.setTime(classType.getStartDate());

        int day2 = startCalendar.get(Calendar.DAY_OF_YEAR);
        int year2 = startCalendar.get(Calendar.YEAR);
        int day1 = classStartCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = classStartCalendar.get(Calendar.YEAR);

        if (year1 < year2 || (year1 == year2 && day1 <= day2)) {
            startDate = startCalendar.getTime();
            // Keeps the end from falling before the start by moving it to the same day. setEndDate
            // also refreshes row 3 and the count.
            if (startDate.after(endDate)) {
                // when the start date is after the end date.
                // set the end date to the new start date.
                setEndDate(dayOfMonth, month, year);
            }
            String text = String.format("(%s)", dateFormat.format(startDate));
            reservationCells.get(2)
                    .setText(text);

            updateClassCount();
            reservationAdapter.notifyDataSetChanged();
        } else {
            // On rejection an error dialog is shown and every field and row stays as it was.
            final ApiException e = new ApiException(getString(R.string.class_signup_date_start_before_class));
            getDialogHelper().showErrorDialog(e);
        }
    }

    /**
     * Uses the same class start check as setStartDate. The current startDate is not compared here.
     */
    private void setEndDate(int dayOfMonth, int month, int year) {
        final Calendar endCalendar = new GregorianCalendar(year, month, dayOfMonth);
        final Calendar classStartCalendar = Calendar.getInstance();
        classStartCalendar.setTime(classType.getStartDate());

        int day2 = endCalendar.get(Calendar.DAY_OF_YEAR);
        int year2 = endCalendar.get(Calendar.YEAR);
        int day1 = classStartCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = classStartCalendar.get(Calendar.YEAR);

        if (year1 < year2 || (year1 == year2 && day1 <= day2)) {
            endDate = endCalendar.getTime();
            String text = String.format("(%s)", dateFormat.format(endDate));
            reservationCells.get(3)
                    .setText(text);

            updateClassCount();
            reservationAdapter.notifyDataSetChanged();
        } else {
            final ApiException e = new ApiException(getString(R.string.class_signup_date_end_before_start));
            getDialogHelper().showErrorDialog(e);
        }
    }

    private void updateClassCount() {
        if (schedule != null) {
            // The session list is derived from every picker field together with the schedule, and
            // row 4 shows its size.
            List<Date> sessionDates = BookingPresenter.generateSessionDates(daysOfWeek, everyAmount, selectedDays, everyType, schedule, startDate, endDate);
            reservationCells.get(4)
                    .setText("" + sessionDates.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the spinner so no dialog outlives the paused screen, and cancels any pending
        // waitlist request in the presenter.
        getDialogHelper().dismissProgressDialog();
        classSignupPresenter.cancelPendingWaitlist();
    }

    /**
     * Progress is shown and hidden by explicit calls in this class, so the loading flag is not
     * used.
     */
    @Override
    public void setLoading(boolean loading) {
    }

    /**
     * Callers must make sure schedule is set, since its id and the session dates come from it. The
     * answer arrives through onClientsAdded or one of the error callbacks.
     */
    protected void bookClasses(Integer scheduleId) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

        // Recomputes the same dates shown in the count row, so the booking matches what the user
        // saw.
        final List<Date> sessionDates = BookingPresenter.generateSessionDates(daysOfWeek, everyAmount, selectedDays, everyType, schedule, startDate, endDate);
        classSignupPresenter.loadClasses(getApp().getCredentialsManager(), sessionDates, startDate, endDate, scheduleId, schedule.getId());
    }

    protected void loadClassSignup() {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

        // The result comes back through showSchedule or onLoadError, both of which hide this
        // spinner.
        classSignupPresenter.loadSchedule(classType);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final DialogFragment dialog = createDialog(i);
        if (dialog != null)
            DialogHelper.showFragment(getActivity(), dialog);
    }

    private void shareClass() {
        // Builds the share intent from the session settings and the class, then logs the share.
        Intent shareClassIntent = ShareHelper.createClassShareIntent(getActivity(), appSettings, classType);
        getActivity().startActivity(shareClassIntent);
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Sharing) | Class shared", new Object[0]);
    }

    private void showActivationDialog() {
        getDialogHelper().dismissProgressDialog();
        // The tag DIALOG_TAG_ACTIVATE_ACCOUNT is matched in onDialogButtonClick when the user taps
        // a button.
        DialogHelper.showActivationDialog(getFragmentManager(), getTag(), "DIALOG_TAG_ACTIVATE_ACCOUNT");
    }

    @Override
    public void onError(Exception error) {
        // Volley failures get the generic network dialog; any other exception is shown through the
        // error dialog.
        if (error instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        }
    }

    @Override
    public void onComplete() {
        getDialogHelper().dismissProgressDialog();
        // The tag DIALOG_TAG_REQUIRED_FIELDS lets onDialogButtonClick open the account screen on a
        // positive tap.
        DialogHelper.showMissingRequiredFieldsDialog(this.getFragmentManager(), getTag(), "DIALOG_TAG_REQUIRED_FIELDS");
    }

    @Override
    public void onAccountRequired() {
        getDialogHelper().dismissProgressDialog();
        // The tag DIALOG_TAG_BILLING_INFO lets onDialogButtonClick open the credit card screen on
        // a positive tap.
        DialogHelper.showMissingBillingInfoDialog(this.getFragmentManager(), getTag(), "DIALOG_TAG_BILLING_INFO");
    }

    @Override
    public void onLoadError(Exception error) {
        // Schedule load failures and cancel failures both show the same network dialog after
        // hiding the spinner.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onCancelError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onClientsAdded(Integer[] classIds, boolean isWaitList, final AddClientsToClassesResponse response) {
        getDialogHelper().dismissProgressDialog();

        final Map<String, String> analyticsData = new HashMap<>();

        analyticsData.put("clientID", String.valueOf(SessionManager.getUser().getId()));
        analyticsData.put("classIDs", TextUtils.join(",", classIds));
        analyticsData.put("isWaitList", String.valueOf(false));
        analyticsData.put("API response Status", response.getStatus());

        // Copies the response list into a new ArrayList so sorting it does not reorder the
        // response's own list.
        final ArrayList<ClassData> classDataList = new ArrayList<>(response.getClasses());
        // After sorting by date, index 0 is the earliest booked class. It supplies the visit, the
        // review alarm and the class id used there.
        if (response.isSuccess()) {

            // sort the array by date
            Collections.sort(classDataList, GetClassesResponse.getClassDataComparatorByDate());
            
            // Add visits to local (existing) class type object
            ClassData firstVisit = classDataList.get(0);

            // The new visit replaces any visits on the local class object, so the previous screen
            // can show the class as booked.
            Visit visit = new Visit();
            visit.setId(firstVisit.getId());
            visit.setClassName(firstVisit.getClassDescription().getName());
            visit.setStartTimeString(DateFormats.formatTime(firstVisit.getStartDateTime()));
            visit.setEndTimeString(DateFormats.formatTime(firstVisit.getEndDateTime()));

            // Schedule a class review notification if enabled
            if (appSettings.isReviewNotificationEnabled()) {
                // Uses the selected gym's name, or the app name when no gym is selected.
                String siteName = getApp().getSelectedGym() != null ? getApp().getSelectedGym().getName() : getString(R.string.app_name);
                // The review alarm is keyed by the earliest class id and fires at that class's end
                // time.
                AlarmScheduler.scheduleClassReview(getContext(),
                        firstVisit.getId().intValue(),
                        appSettings.getMasterLocationId(),
                        siteName,
                        firstVisit.getEndDateTime());
            }

            classType.setVisits(new Visit[]{visit});
            // The status id is set to 2. Only classes with a positive capacity have their
            // registration count raised by one.
            classType.getStatus().setId(2);

            if (classType.getCapacity() > 0) {
                classType.setNumberRegistered(classType.getNumberRegistered() + 1);
            }

            FragmentActivity activity = getActivity();
            // The geofence registration broadcast is sent only when location permission is held.
            if (activity != null && AppPermissions.Companion.hasLocationPermission(activity)) {
                Intent service = new Intent(getContext(), GeofenceRegistrationReceiver.class);
                service.setAction(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                getActivity().sendBroadcast(service);
            }
        } else {
            // On failure no local state changes; the merged error text is added to the analytics
            // data.
            analyticsData.put("ErrorMessage", response.getMergedErrorMessages());
        }

        // A positive tap adds the classes with an added action to the calendar. Any other button
        // pops back and refreshes, and the share action calls shareClass.
        BookingSummaryDialogFragment summaryDialogFragment = BookingSummaryDialogFragment.newInstance(R.string.booking_summary, classDataList, new DialogInterface.OnClickListener() {
            @SuppressWarnings({"ConstantConditions"})
            @Override public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    ((MainNavigationActivity) getActivity())
                            .popBackStackAndRefresh();
                } else {
                    ArrayList<ClassData> result = new ArrayList<>();
                    for (ClassData classData : classDataList) {
                        // Add the booked classes to the calendar
                        if (classData.hasAddedAction()) {
                            result.add(classData);
                        }
                    }
                    requestCalendarPermissionAndAdd(result);
                }
            }
        }, new StyledDialog.ViewBinder() {
            @Override
            public void onShare(DialogInterface dialog) {
                shareClass();
            }
        });
        DialogHelper.showFragment(getActivity(), summaryDialogFragment);
        // The event is sent right after the summary dialog is shown.
        AnalyticsTracker.getInstance().trackEvent("AddClientsToClasses", analyticsData);
    }

    @Override
    public void showSchedule(ClassSchedule schedule) {
        this.schedule = schedule;

        this.daysOfWeek = new String[0];
        this.selectedDays = new boolean[daysOfWeek.length];

        this.daysOfWeek = new String[0];
        // get the unique days of the week that have classes using a set.
        Set<String> uniqueDays = schedule.getDaysOfWeekString().keySet();
        daysOfWeek = new String[uniqueDays.size()];
        selectedDays = new boolean[daysOfWeek.length];
        daysOfWeek = uniqueDays.toArray(daysOfWeek);

        // select the day of the week on which the class takes place.
        for (int i = 0; i < daysOfWeek.length; i++) {
            // %ta gives the abbreviated weekday name of the class start date in the default
            // locale. A case-insensitive match with a schedule day selects that day.
            String nameDay = String.format("%ta", classType.getStartDate());
            if (nameDay.equalsIgnoreCase(daysOfWeek[i])) {
                this.selectedDays[i] = true;
            }
        }

        // the schedule is loaded, so it is not loaded again on resume
        shouldLoadSchedule = false;

        // Now that schedule is set, this gives the first real session count in row 4.
        updateClassCount();

        // hide progress dialog after showing schedule to user
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * These result callbacks need no action on this screen and are left empty.
     */
    @Override
    public void onCancelled() {}

    @Override
    public void onCancelClassError(Exception error) {}

    @Override
    public void onSignInError(Exception error) {}

    @Override
    public void onVerifyRequired() {
        // Dismisses the spinner and asks the user to activate the account.
        showActivationDialog();
    }

    @Override
    public void onReload() {
        // Starts a new load through the presenter.
        classSignupPresenter.beginLoad();
    }

    @Override
    public void onWaitlisted(long classId) {
    }

    @Override
    public void onBooked(long classId) {
    }

    @Override
    public void onVisitSignedIn(Visit visit) {
    }

    @Override
    public void onPaymentStatusLoaded(ClassTypeObject[] classes) {
    }

    /**
     * Without write calendar permission, the list is parked in the arguments under the key read by
     * onRequestPermissionsResult and the request uses code 273. With the permission, the classes
     * are converted and added immediately.
     */
    private void requestCalendarPermissionAndAdd(ArrayList<ClassData> classData) {
        final FragmentActivity activity = getActivity();
        if (activity != null && !AppPermissions.Companion.hasWriteCalendarPermission(activity)) {
            Bundle args = getArguments();
            // Creates an arguments bundle if none exists, so the list can be stored before
            // permission is requested.
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", classData);
            if (shouldShowRequestPermissionRationale(AppPermissions.Companion.calendarPermission())) {
                final String title = getString(R.string.permissions_request_title);
                final String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(AppPermissions.Companion.calendarPermissions(), 273);
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(AppPermissions.Companion.calendarPermissions(), 273);
            }
        } else {
            // We have permission so we can add it.
            ArrayList<ClassTypeObject> classList = new ArrayList<>();
            // Converts each booked ClassData with StaffConverter, keeping the list order.
            for(int i = 0; i < classData.size(); i++) {
                ClassTypeObject classType = StaffConverter.convert(classData.get(i));
                classList.add(classType);
            }
            // Once the calendar step's dialog is clicked, the fragment pops back and the previous
            // screen refreshes.
            CalendarUtils.addClassesToCalendar(activity, classList,
                    new DialogInterface.OnClickListener() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainNavigationActivity) getActivity())
                                    .popBackStackAndRefresh();
                        }
                    });
        }
    }

    @Override
    public Map<String, Object> saveState() {
        // The presenter is stored under its simple class name, the same key restoreState reads
        // with BookingPresenter.class.
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put(classSignupPresenter.getClass().getSimpleName(), classSignupPresenter);
        return objectHashMap;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> objectHashMap) {
        // Replaces the current presenter with the retained one; the cast assumes the map value
        // under that key is a BookingPresenter.
        classSignupPresenter = (BookingPresenter) objectHashMap.get(BookingPresenter.class.getSimpleName());
    }

    /**
     * Dialog listener for the required fields, billing information and activate account dialogs shown when
     * booking is halted.
     * @param dialog The dialog clicked
     * @param tag    The tag that is associated with the dialog that was clicked
     * @param which    The button that was clicked
     */
    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int which) {
        // Any button other than positive is logged and ignored. A positive tap opens the account
        // update screen when the host is MainNavigationActivity.
        if ("DIALOG_TAG_REQUIRED_FIELDS".equals(tag)) {
            // Ignore accidental click
            if (which != MessageDialogFragment.BUTTON_POSITIVE) {
                AppLog.log("Dialog tapped on button %d", which);
                return;
            }
            // Show the required fields
            if (getActivity() instanceof MainNavigationActivity) {
                ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateAccountFragment());
            }

        } else if ("DIALOG_TAG_BILLING_INFO".equals(tag)) {
            // Ignore accidental click
            if (which != MessageDialogFragment.BUTTON_POSITIVE) {
                AppLog.log("Dialog tapped on button %d", which);
                return;
            }
            // Show the billing information
            if (getActivity() instanceof MainNavigationActivity) {
                ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateCreditCardFragment());
            }
        } else  if ("DIALOG_TAG_ACTIVATE_ACCOUNT".equals(tag)) {
            // Only the negative button acts here. It looks up the username through the presenter
            // and then shows the resend activation dialog, or an error if the lookup fails.
            if (which == MessageDialogFragment.BUTTON_NEGATIVE) {
                getDialogHelper().showLoadingDialog();
                classSignupPresenter.startRequest(new LoginController.UsernameListener() {
                    @Override
                    public void onUsername(String username) {
                        getDialogHelper().dismissProgressDialog();
                        DialogHelper.showResendActivationDialog(getFragmentManager(), getContext(),
                                username, getTag());
                    }

                    @Override
                    public void onError(Exception error) {
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });
            }
        }
    }
}
