/*
 * Fills the views of a class-detail screen from one of three models: a single class occurrence, an
 * appointment-style schedule item, or a recurring class schedule. The constructor looks up every
 * view once from the container and caches it in a field. Each bind method then writes the name,
 * date, time, a duration or capacity line and the instructor block into those same views, so the
 * most recent bind call decides what is shown. Both kinds of staff reach one private instructor
 * binder, and nullable gym settings decide which optional parts appear.
 */
package com.weldaza.fma.views.classdetail;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.connect.utils.StaffConverter;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ClassDetailBinder {

    /**
     * Used for string and plural resources, for the context when resolving colours, and for the
     * hosting activity when the instructor photo is tapped.
     */
    private Fragment fragment;

    private ViewGroup profileInfo;
    private ViewGroup instructorInfo;
    private TextView instructorName;
    private CircleImageView instructorPhoto;
    private TextView classNameText;
    private TextView classDateText;
    private TextView classTimeText;
    /**
     * Holds the joined duration and capacity line for single classes, and only the duration for
     * schedule items and recurring schedules.
     */
    private TextView spacesLeftText;
    private TextView roomText;
    private TextView classTypeText;

    private ViewGroup checkInBox;
    private IconTextView checkInIcon;

    /**
     * Reads the fragment's context, so it must run while the fragment is attached; each cast
     * assumes the layout uses these view types for these ids.
     */
    public ClassDetailBinder(Fragment fragment, View container) {
        this.fragment = fragment;

        profileInfo = (ViewGroup) container.findViewById(R.id.profile_info);
        instructorInfo = (ViewGroup) container.findViewById(R.id.instructor_info);
        instructorName = (TextView) container.findViewById(R.id.class_instructor);
        instructorPhoto = (CircleImageView) container.findViewById(R.id.instructor_pic);
        classNameText = (TextView) container.findViewById(R.id.className);
        classDateText = (TextView) container.findViewById(R.id.classDate);
        classTimeText = (TextView) container.findViewById(R.id.classTime);
        spacesLeftText = (TextView) container.findViewById(R.id.classLengthSpacesLeft);
        roomText = (TextView) container.findViewById(R.id.classRoom);
        classTypeText = (TextView) container.findViewById(R.id.classType);
        checkInBox = (ViewGroup) container.findViewById(R.id.checkInBox);
        checkInIcon = (IconTextView) container.findViewById(R.id.checkInIcon);
        // The check-in icon colour is set once here from the adjusted success colour, not on each
        // bind.
        checkInIcon.setTextColor(ColorUtils.adjustColor(ContextCompat.getColor(fragment.getContext(),
                R.color.successAction)));
    }

    /**
     * Rebuilds only the duration and capacity line, so it can run after a full bind when booking
     * counts change; a null class leaves the line as it was.
     */
    public void updateSpacesLeft(ClassTypeObject clazz, GymSettings gymSettings,
            boolean subsInRed) {
        if (clazz == null) {
            return;
        }
        ArrayList<String> values = new ArrayList<>();
        if (gymSettings.isClassDurationAvailable()) {
            long start = clazz.getStartDate().getTime();
            long end = clazz.getEndDate().getTime();
            long diffInMillis = end - start;
            // Integer division truncates to whole minutes: 10:00 to 11:15 is 4,500,000 ms, which
            // gives 75; 89 seconds gives 1.
            long diffInMinutes = (diffInMillis / (1000 * 60));
            if (diffInMillis > 0) {
                values.add(fragment.getString(R.string.classDuration, diffInMinutes));
            }
        }

        // A null setting is treated the same as false, so capacity stays hidden unless the setting
        // is explicitly true.
        boolean isCapacityHidden = !Boolean.TRUE.equals(gymSettings.isSpaceInClassAvailable());
        // A capacity of zero or less yields no count. A capacity of 20 with 23 registered gives
        // -3, which the next line clamps to 0.
        int spacesLeft = clazz.getCapacity() > 0 ? clazz.getCapacity() - clazz.getNumberRegistered() : 0;
        if (spacesLeft < 0) {spacesLeft = 0;}

        if (clazz.isWaitlistable()) {
            values.add(fragment.getString(R.string.class_wait_list));
        }

        if (clazz.isFull()) {
            values.add(fragment.getString(R.string.class_full));
        }

        if (!isCapacityHidden && spacesLeft > 0) {
            values.add(fragment.getResources().getQuantityString(R.plurals.pluralSpaceAvailable, spacesLeft, spacesLeft));
        }

        // Parts are joined in the order added, for example "75 min | Wait list | 3 spaces", and an
        // empty list gives an empty line.
        String spacesRemainingText = StringUtils.join(values.toArray(new String[values.size()]), " | ");
        spacesLeftText.setText(spacesRemainingText);
    }

    public void bindClassTypeDetails(ClassTypeObject clazz, GymSettings gymSettings,
            boolean subsInRed) {
        // These settings are nullable Booleans; defaulting null to false avoids an unboxing
        // NullPointerException.
        boolean isAllowMobileSignup = gymSettings.isAllowMobileSignup() != null ? gymSettings.isAllowMobileSignup() : false;
        boolean isShowClassTypeInDetail = gymSettings.getShowClassTypeInDetail() != null ? gymSettings.getShowClassTypeInDetail() : false;
        clazz.getStatus();
        boolean shouldHideRoom = gymSettings.getHideClassRoomInformation() != null ?
                gymSettings.getHideClassRoomInformation() : false;

        boolean isCancelled = clazz.isCancelled();
        Staff staff = clazz.getStaff();
        classNameText.setText(clazz.getName());

        // Passes the class's domain staff directly, so no conversion step is needed here, unlike
        // the schedule binds.
        bindInstructor(staff, gymSettings.isInstructorNameAvailable(), false, isCancelled, subsInRed);

        ArrayList<String> values = new ArrayList<>();
        if (gymSettings.isClassDurationAvailable()) {
            long start = clazz.getStartDate().getTime();
            long end = clazz.getEndDate().getTime();
            long diffInMillis = end - start;
            long diffInMinutes = (diffInMillis / (1000 * 60));
            if (diffInMillis > 0) {
                values.add(fragment.getString(R.string.classDuration, diffInMinutes));
            }
        }

        boolean isCapacityHidden = Boolean.TRUE.equals(gymSettings.isSpaceInClassAvailable()) ? false : true;
        int totalCapacity = clazz.getCapacity();
        int numBooked = clazz.getNumberRegistered();
        // Counts are suppressed when the setting hides capacity or when the class has a total
        // capacity of zero.
        boolean isCapacityNotDisplayed = isCapacityHidden? true: totalCapacity == 0;
        int spacesLeft = totalCapacity - numBooked;

        if (spacesLeft < 0) {spacesLeft = 0;}
        // Only one status is shown, chosen in order. With 20 places and 18 booked, "2 spaces"
        // appears. With 20 booked, a waitlistable class the user has not booked shows the wait
        // list. Otherwise the class shows as full. The full branch does not check display
        // settings, so with capacity hidden, 10 places and 10 booked it still reads full.
        if (!isCapacityNotDisplayed && spacesLeft > 0){
            values.add(fragment.getResources().getQuantityString(R.plurals.pluralSpaceAvailable, spacesLeft, spacesLeft));
        } else if (!isCapacityNotDisplayed && clazz.isWaitlistable() && !clazz.isBooked()) {
            values.add(fragment.getString(R.string.class_wait_list));
        } else if (totalCapacity > 0 && spacesLeft == 0){
            values.add(fragment.getString(R.string.class_full));
        }

        String spacesRemainingText = StringUtils.join(values.toArray(new String[values.size()]), " | ");
        spacesLeftText.setText(spacesRemainingText);

        // The date pattern is fixed, for example "Monday / March 04", while the time follows the
        // shared time format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE / MMMM dd");
        DateFormat timeFormat = DateFormats.getTimeFormat();

        classDateText.setText(simpleDateFormat.format(clazz.getStartDate()));

        // A class whose time is to be decided shows the placeholder string instead of its start
        // time.
        if(clazz.isClassTimeTBD()) {
            classTimeText.setText(R.string.enrollment_time_tbd);
        } else {
            classTimeText.setText(timeFormat.format(clazz.getStartDate()));
        }

        // The room line appears only when the setting allows it and the room has a non-empty name.
        boolean hasRoom = !shouldHideRoom && clazz.getRoom() != null
                && !StringUtils.isEmpty(clazz.getRoom().getName());
        if (hasRoom) {
            roomText.setVisibility(View.VISIBLE);
            // The room name is parsed as HTML and passed as the argument to the localized room
            // string, so markup in the name is rendered rather than shown as text.
            Spanned roomHtml = Html.fromHtml(clazz.getRoom().getName());
            roomText.setText(fragment.getString(R.string.class_room, roomHtml));
        } else {
            roomText.setVisibility(View.GONE);
        }

        // Only the first visit is checked; with no visits array, or an empty one, the check-in box
        // is hidden.
        boolean shouldBeCheckedIn = clazz.getVisits() != null && clazz.getVisits().length > 0 && clazz.getVisits()[0].isSignedIn();
        if (shouldBeCheckedIn) {
            checkInBox.setVisibility(View.VISIBLE);
        } else {
            checkInBox.setVisibility(View.GONE);
        }

        classTypeText.setVisibility(View.GONE);
    }

    /**
     * Photo colours and the default image are reset on every call, because the same views are
     * reused across binds.
     */
    private void bindInstructor(Staff staff, boolean instructorNameAvailable,
            boolean viewingSchedule,
            boolean isCancelled, boolean subsInRed) {

        instructorPhoto.setFillColorResource(R.color.classDetailTextColor);
        instructorPhoto.setBorderColorResource(R.color.classDetailTextColor);
        instructorPhoto.setDefaultImageResId(R.drawable.staff_profile);

        // The instructor block is shown only for a non-null, unmasked staff member when the gym
        // shows instructor names.
        if (staff != null && !staff.isMasked() && instructorNameAvailable) {
            instructorInfo.setVisibility(View.VISIBLE);
            String reference = staff.getImageUrl();
            // When the staff has no image URL, no URL is set, and the default image set above is
            // what the view falls back to.
            if (reference != null) {
                instructorPhoto.setImageUrl(reference, ApiProvider.getInstance().getImageLoader());
            }

            // A cancelled class shows the cancelled message in place of the name and leaves the
            // text colour as it was.
            if (isCancelled) {
                instructorName.setText(R.string.class_cancelled);
            } else {
                // Red is used only when viewingSchedule and subsInRed are both true; otherwise the
                // standard detail colour is applied.
                if (viewingSchedule && subsInRed) {
                    instructorName.setTextColor(Color.RED);
                } else {
                    instructorName.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.classDetailTextColor));
                }
                String instructorNameString = staff.getName();
                instructorName.setText(instructorNameString != null ? Html
                        .fromHtml(instructorNameString) : "");
            }

            // The listener captures this staff and assumes the hosting activity is a
            // MainNavigationActivity, since it casts to it.
            instructorPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainNavigationActivity) fragment.getActivity())
                            .showFragment(Navigator.staffInfoFragment(staff));
                }
            });
        } else {
            // Clearing the name and the listener stops a hidden block from showing or opening the
            // previous instructor.
            instructorInfo.setVisibility(View.GONE);
            instructorName.setText("");
            instructorPhoto.setOnClickListener(null);
        }
    }

    /**
     * Converts the model staff to a domain staff and binds it.
     */
    private void bindInstructor(com.weldaza.fma.model.Staff model, boolean instructorNameAvailable,
            boolean viewingSchedule,
            boolean isCancelled, boolean subsInRed) {
        // Converts the model staff so that schedule items and recurring schedules share the
        // domain-staff binding path.
        Staff staff = StaffConverter.convert(model);
        bindInstructor(staff, instructorNameAvailable, viewingSchedule, isCancelled, subsInRed);
    }

    public void setInfoEnabled(boolean isEnabled) {
        profileInfo.setEnabled(isEnabled);
    }

    /**
     * The time range comes from the startDate and endDate parameters, but the day comes from the
     * item's own start date-time. A null end renders as "10:00 AM - ".
     */
    public void bindScheduleItem(ScheduleItem item, GymSettings gymSettings, Date startDate,
            Date endDate) {
        com.weldaza.fma.model.Staff staff = item.getStaff();
        boolean hideAppointmentLength = gymSettings.getHideAppointmentLength() != null
                ? gymSettings.getHideAppointmentLength() : false;

        bindInstructor(staff, gymSettings.isInstructorNameAvailable(), false, false, false);

        classNameText.setText(item.getSessionType().getName());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE / MMMM dd");
        DateFormat timeFormat = DateFormats.getTimeFormat();

        classDateText.setText(simpleDateFormat.format(item.getStartDateTime()));
        classTimeText.setText(String
                .format("%s - %s", timeFormat.format(startDate), endDate != null ? timeFormat.format(endDate) : ""));

        roomText.setVisibility(View.GONE);
        classTypeText.setVisibility(View.GONE);

        spacesLeftText.setVisibility(hideAppointmentLength ? View.GONE : View.VISIBLE);

        // The session type's default length is preferred. Only when that is missing or zero, and
        // an end exists, is the length derived from start and end; for example 30 minutes gives
        // 1,800,000 ms, which is 30.
        if (!hideAppointmentLength) {
            int duration = 0;
            SessionType sessionType = item.getSessionType();
            duration =
                    (sessionType != null && sessionType.getDefaultTimeLength() != null) ? sessionType.getDefaultTimeLength() : 0;
            if (duration == 0 && item.getEndDateTime() != null) {
                long start = item.getStartDateTime().getTime();
                long end = item.getEndDateTime().getTime();
                duration = (int) ((end - start) / (1000 * 60));
            }
            spacesLeftText.setText(fragment.getString(R.string.classDuration, duration));
        }
    }

    /**
     * Shows the span of the recurring schedule as two short locale dates, a daily time range and
     * the weekdays.
     */
    public void bindClassSchedule(ClassSchedule schedule, GymSettings gymSettings) {
        com.weldaza.fma.model.Staff staff = schedule.getStaff();
        ClassDescription classDescription = schedule.getClassDescription();

        bindInstructor(staff, gymSettings.isInstructorNameAvailable(), false, false, false);

        if (classDescription != null) {
            classNameText.setText(classDescription.getName());
        } else {
            classNameText.setText("");
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormat = DateFormats.getTimeFormat();
        // A missing start time shows the to-be-decided text, and a missing end time leaves the
        // right side of the range empty.
        String startTime = schedule.getStartTime() != null
                ? timeFormat.format(schedule.getStartTime())
                : fragment.getString(R.string.enrollment_time_tbd);
        String endTime = schedule.getEndTime() != null ? timeFormat
                .format(schedule.getEndTime()) : "";
        String timeToDisplay = String.format("%s - %s", startTime, endTime);
        classDateText.setText(String.format("%s - %s",
                dateFormat.format(schedule.getStartDate()),
                dateFormat.format(schedule.getEndDate())));
        classTimeText.setText(timeToDisplay);

        // The weekday text is written into the room view; this method does not set that view's
        // visibility.
        bindDaysOfWeek(schedule);

        if (gymSettings.isClassDurationAvailable()) {
            long start = schedule.getStartTime() != null ? schedule.getStartTime().getTime() : 0;
            long end = schedule.getEndTime() != null ? schedule.getEndTime().getTime() : 0;
            long diffInMillis = end - start;
            long diffInMinutes = (diffInMillis / (1000 * 60));
            // A non-positive minute difference produces an empty duration while the line stays
            // visible.
            String duration = diffInMinutes > 0 ? fragment
                    .getString(R.string.classDuration, diffInMinutes) : "";
            spacesLeftText.setVisibility(View.VISIBLE);
            spacesLeftText.setText(duration);
        } else {
            spacesLeftText.setVisibility(View.GONE);
            spacesLeftText.setText("");
        }

        classTypeText.setVisibility(View.GONE);
    }

    /**
     * Joins the keys of the schedule's day map with " - ", in whatever order that map iterates its
     * keys, for example "Mon - Wed - Fri".
     */
    protected void bindDaysOfWeek(ClassSchedule schedule) {
        Set<String> days = schedule.getDaysOfWeekString().keySet();
        String[] daysOfWeek = days.toArray(new String[days.size()]);
        String daysOfWeekText = StringUtils.join(daysOfWeek, " - ");
        roomText.setText(daysOfWeekText);
    }
}
