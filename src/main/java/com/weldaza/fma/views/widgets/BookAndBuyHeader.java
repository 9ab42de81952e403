/*
 * Header that shows location, item name, staff and a time/date line for one of three bookable
 * items: a class, an appointment or an enrollment. The layout is inflated in the constructor
 * unless the lazy styled attribute is set; in that case inflate() must run before any initWith
 * method. initWithClass throws when the layout is not inflated, while the appointment and
 * enrollment versions silently do nothing. Each initWith method writes into the four text views
 * found during inflation.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.DateFormats;
import com.galrelor.connect.utils.DateFormatUtils;
import com.galrelor.domain.ClassTypeObject;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookAndBuyHeader extends FrameLayout {

    /**
     * True while the layout is not yet inflated; the four text view fields are still null in that
     * state.
     */
    private boolean isLazyInflate = false;

    private TextView locationNameView;
    private TextView itemNameView;
    private TextView staffNameView;
    private TextView itemDateTimeView;

    public BookAndBuyHeader(Context context) {
        super(context);
        init(null);
    }

    public BookAndBuyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BookAndBuyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookAndBuyHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Reads the first attribute of the BookAndBuyHeader styleable as the lazy flag. With no
     * attributes, as in code-only construction, it returns false and inflation happens at once.
     */
    private boolean isLazyInflate(AttributeSet attrs) {
        boolean isLazyInflate = false;
        if (attrs != null) {
            final TypedArray arr = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.BookAndBuyHeader, 0, 0);

            try {
                isLazyInflate = arr.getBoolean(0, false);

            } finally {
                // The typed array is recycled in finally, so it is returned even if reading it
                // fails.
                arr.recycle();
            }
        }
        return isLazyInflate;
    }

    private void init(AttributeSet attrs) {
        this.isLazyInflate = isLazyInflate(attrs);

        if (!isLazyInflate) {
            inflateView();
        }
    }

    private void inflateView() {
        // The layout is attached as a child of this view, so the findViewById calls below search
        // inside it.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_book_and_buy_header, this, true);

        locationNameView = (TextView) findViewById(R.id.text_location_name);
        itemNameView = (TextView) findViewById(R.id.text_item_name);
        staffNameView = (TextView) findViewById(R.id.text_staff_name);
        itemDateTimeView = (TextView) findViewById(R.id.text_item_datetime);
    }

    /**
     * Once inflated, further calls do nothing, so the layout is never added twice.
     */
    public void inflate() {
        if (!inflated()) {
            isLazyInflate = false;
            inflateView();
        }
    }

    public boolean inflated() {
        return !isLazyInflate;
    }

    public void initWithClass(@NonNull ClassTypeObject classType) throws RuntimeException {
        Context context=getContext();
        if (isLazyInflate) {
            throw new RuntimeException("View not inflated, did you call inflate()?");
        }

        // Location text is set only when a location exists; otherwise earlier text stays. Staff
        // text, by contrast, is cleared.
        if (classType.getLocation() != null) {
            locationNameView.setText(
                    classType.getLocation().getStudioName());
        }

        itemNameView.setText(classType.getName());

        if (classType.getStaff() != null) {
            staffNameView.setText(context.getString(R.string.pos_item_header_staff_name, classType.getStaff().toString()));
        } else {
            staffNameView.setText("");
        }

        Date stDate = classType.getStartDate();
        Date enDate = classType.getEndDate();

        StringBuilder str = new StringBuilder();
        // Equal start and end dates mean the time is unknown, so the TBD string replaces the time
        // range.
        if (!stDate.equals(enDate)) {
            str.append(classType.getShortStartTime(context) + " - " + classType.getShortEndTime(context));
        } else {
            str.append(context.getString(R.string.enrollment_time_tbd));
        }

        // The date part is always taken from the start date, in upper case.
        str.append(" | ").append(DateFormatUtils.DISPLAY_DATE.format(stDate).toUpperCase());

        itemDateTimeView.setText(str.toString());
    }

    public void initWithAppointment(@NonNull Appointment appointment) throws RuntimeException {
        Context context = getContext();
        if (!isLazyInflate) {
            // When gym settings are missing or leave the hide flag unset, the appointment length
            // stays visible.
            GymSettings gymSettings = Application.getInstance().getCredentialsManager().getGymSettings();
            DateFormat timeFormat = DateFormats.getTimeFormat();
            boolean hideAppointmentLength = false;
            if (gymSettings != null){
                if (gymSettings.getHideAppointmentLength() != null){
                    hideAppointmentLength= gymSettings.getHideAppointmentLength();
                }
            }

            if (appointment.getLocation() != null) {
                locationNameView.setText(appointment.getLocation().getName());
            }

            if (appointment.getSessionType() != null) {
                itemNameView.setText(appointment.getSessionType().getName());
            } else {
                itemNameView.setText("");
            }

            if (appointment.getStaff() != null) {
                staffNameView.setText(context.getString(R.string.pos_item_header_staff_name, appointment.getStaff().getName()));
            } else {
                staffNameView.setText("");
            }

            // The end time is the start plus the session type's default length in minutes. Without
            // a session type, start and end are equal.
            Calendar startDateTime = Calendar.getInstance();
            startDateTime.setTime(appointment.getStartDateTime());
            Calendar endDateTime = Calendar.getInstance();
            endDateTime.setTime(appointment.getStartDateTime());
            if (appointment.getSessionType() != null) {
                endDateTime.add(Calendar.MINUTE, appointment.getSessionType().getDefaultTimeLength());
            }

            StringBuilder str = new StringBuilder();
            // For example, a 10:00 start with a 45-minute length shows "10:00 - 10:45". When start
            // and end are equal, or the gym hides the length, only the start time is shown.
            if (!startDateTime.equals(endDateTime) && !hideAppointmentLength) {
                str.append(timeFormat.format(startDateTime.getTime()) + " - " + timeFormat.format(endDateTime.getTime()));
            } else {
                str.append(timeFormat.format(startDateTime.getTime()));
            }

            str.append(" | ").append(DateFormatUtils.DISPLAY_DATE.format(startDateTime).toUpperCase());

            itemDateTimeView.setText(str.toString());
        }
    }

    public void initWithEnrollment(@NonNull ClassSchedule enrollment) throws RuntimeException {
        DateFormat timeFormat = DateFormats.getTimeFormat();
        Context context = getContext();

        if (!isLazyInflate) {
            if (enrollment.getLocation() != null) {
                locationNameView.setText(enrollment.getLocation().getName());
            }

            if (enrollment.getClassDescription() != null) {
                itemNameView.setText(enrollment.getClassDescription().getName());
            } else {
                itemNameView.setText("");
            }

            if (enrollment.getStaff() != null) {
                staffNameView.setText(context.getString(R.string.pos_item_header_staff_name, enrollment.getStaff().getName()));
            } else {
                staffNameView.setText("");
            }

            // Times and dates are held separately, so the time range and the date span are
            // formatted independently.
            Date startTime = enrollment.getStartTime();
            Date endTime = enrollment.getEndTime();
            Date startDate = enrollment.getStartDate();
            Date endDate = enrollment.getEndDate();

            StringBuilder str = new StringBuilder();
            // Equal start and end times mean the time is not set, so the TBD text replaces the
            // range.
            if (!startTime.equals(endTime)) {
                str.append(timeFormat.format(startTime) + " - " + timeFormat.format(endTime));
            } else {
                str.append(context.getString(R.string.enrollment_time_tbd));
            }

            str.append(" | ");

            // append on single date
            str.append(DateFormatUtils.DISPLAY_DATE.format(startDate).toUpperCase());

            // if start date != end date append end date to string
            if (!startDate.equals(endDate)) {
                str.append(" - ").append(DateFormatUtils.DISPLAY_DATE.format(endDate).toUpperCase());
            }

            itemDateTimeView.setText(str.toString());
        }
    }
}
