/*
 * Hosts a CalendarView and keeps the shown day in pickedDate. The constructor and setDate move the
 * view to a day, each tap on a day updates pickedDate, and the OK button reports it. Cancel has no
 * listener, so only OK reaches onClick. Months are zero-based throughout, as in Calendar.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

/**
 * Picks a day on a month calendar; the day is handed to the listener when the user confirms it.
 */
public class CalendarDialog extends AlertDialog implements DialogInterface.OnClickListener,
        android.widget.CalendarView.OnDateChangeListener {

    public interface OnDatePickedListener {
        void onDatePicked(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    /** Receives the day picked in a CalendarDialogFragment. */
    public interface CalendarDialogListener {
        void onDateSet(CalendarView view, int year, int month, int dayOfMonth);
    }

    private final CalendarView calendarView;
    private final OnDatePickedListener listener;
    private final Calendar pickedDate = Calendar.getInstance();

    public CalendarDialog(Context context, OnDatePickedListener listener, int year, int month, int dayOfMonth) {
        super(context);
        this.listener = listener;
        calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener(this);
        setView(calendarView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setDate(year, month, dayOfMonth);
    }

    public void setDate(int year, int month, int dayOfMonth) {
        // clear() zeroes the time fields, so the milliseconds passed to the view are the start of
        // that day in the default time zone rather than the current time of day.
        pickedDate.clear();
        pickedDate.set(year, month, dayOfMonth);
        // The view moves there without animation, and the final true centers it on the day.
        calendarView.setDate(pickedDate.getTimeInMillis(), false, true);
    }

    @Override
    public void onSelectedDayChange(@NonNull android.widget.CalendarView view, int year, int month, int dayOfMonth) {
        // Only the date fields change, so the time cleared by setDate stays zero.
        pickedDate.set(year, month, dayOfMonth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDatePicked(calendarView, pickedDate.get(Calendar.YEAR), pickedDate.get(Calendar.MONTH),
                    pickedDate.get(Calendar.DAY_OF_MONTH));
        }
    }
}
