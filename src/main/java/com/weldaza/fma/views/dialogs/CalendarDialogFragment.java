/*
 * Keeps the starting date in fragment arguments, which survive recreation, while the listener
 * lives only in a field. CalendarDialog reports each pick to an inner listener, which passes it on
 * when a listener is present.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

/**
 * Shows a CalendarDialog opened on a day; the day picked goes to the listener, which the caller sets again after
 * a configuration change.
 */
public class CalendarDialogFragment extends AppCompatDialogFragment {

    private static final String ARG_YEAR = "CalendarDialogFragment.ARG_YEAR";
    private static final String ARG_MONTH = "CalendarDialogFragment.ARG_MONTH";
    private static final String ARG_DAY = "CalendarDialogFragment.ARG_DAY";

    /**
     * Not saved with the fragment. After recreation it is null until setListener is called, and
     * any pick made in the meantime is dropped by the null check below.
     */
    private CalendarDialog.CalendarDialogListener listener;

    public static CalendarDialogFragment newInstance(CalendarDialog.CalendarDialogListener listener, int year, int month,
                                                     int dayOfMonth) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, dayOfMonth);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public void setListener(CalendarDialog.CalendarDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The year, month and day go to CalendarDialog exactly as newInstance received them; the
        // month is not converted.
        return new CalendarDialog(getActivity(), new CalendarDialog.OnDatePickedListener() {
            @Override
            public void onDatePicked(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(view, year, monthOfYear, dayOfMonth);
                }
            }
        }, args.getInt(ARG_YEAR), args.getInt(ARG_MONTH), args.getInt(ARG_DAY));
    }
}
