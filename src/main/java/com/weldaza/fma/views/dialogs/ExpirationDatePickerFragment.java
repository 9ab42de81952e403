/*
 * Builds a date dialog out of three number wheels for day, month and year, and hides any wheel
 * whose bit is not set in the show flags. newInstance stores the year offsets, start date,
 * listener and flags on a retained fragment. onCreateDialog reads those values and builds each
 * wheel through createPicker. The OK button passes the wheel values to the listener, with the
 * month turned back to zero-based.
 */
package com.weldaza.fma.views.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks a date from day, month and year wheels, each shown by its flag; the years run from
 * minYear years before this year to maxYear years after it.
 */
public class ExpirationDatePickerFragment extends AppCompatDialogFragment {

    /**
     * The flags are distinct bits so they can be combined with OR; for example, SHOW_MONTH |
     * SHOW_YEAR is 6 and hides only the day wheel.
     */
    public static final int SHOW_DAY = 1;
    public static final int SHOW_MONTH = 2;
    public static final int SHOW_YEAR = 4;

    private int titleRes;
    private int minYear;
    private int maxYear;
    private Calendar selectedDate;
    private DatePickerDialog.OnDateSetListener listener;
    private int showFlags;

    public static ExpirationDatePickerFragment newInstance(int titleRes, int minYear, int maxYear, Calendar selectedDate,
                                                           DatePickerDialog.OnDateSetListener listener, int showFlags) {
        ExpirationDatePickerFragment fragment = new ExpirationDatePickerFragment();
        fragment.titleRes = titleRes;
        fragment.minYear = minYear;
        fragment.maxYear = maxYear;
        // A null start date falls back to the current date and time, so onCreateDialog can always
        // read fields from selectedDate.
        fragment.selectedDate = selectedDate != null ? selectedDate : Calendar.getInstance();
        fragment.listener = listener;
        fragment.showFlags = showFlags;
        // the listener is not parcelable: keep it across configuration changes
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // The dismiss message is cleared only for a retained instance; a non-retained fragment
        // keeps the default teardown.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The day wheel always spans 1 to 31, whatever month is chosen.
        final NumberPicker day = createPicker(1, 31, selectedDate.get(Calendar.DAY_OF_MONTH), SHOW_DAY);
        // Calendar months are zero-based, so 1 is added here to show 1 to 12, and the OK handler
        // subtracts it again.
        final NumberPicker month = createPicker(1, 12, selectedDate.get(Calendar.MONTH) + 1, SHOW_MONTH);
        // Short month names replace the numbers 1 to 12 as the wheel's labels, but getValue still
        // returns the number.
        month.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        // With minYear 0 and maxYear 10 in year Y, the wheel runs from Y to Y + 10.
        final NumberPicker year = createPicker(thisYear - minYear, thisYear + maxYear, selectedDate.get(Calendar.YEAR), SHOW_YEAR);

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(day);
        pickers.addView(month);
        pickers.addView(year);

        return new StyledDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // No DatePicker exists, so the view argument is null; hidden wheels
                            // still report their clamped start value.
                            listener.onDateSet(null, year.getValue(), month.getValue() - 1, day.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker createPicker(int min, int max, int value, int flag) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamping keeps the start value inside the range; for example, a selected year below the
        // minimum shows the minimum year.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // GONE rather than INVISIBLE, so a hidden wheel takes no space in the horizontal row.
        picker.setVisibility((showFlags & flag) != 0 ? View.VISIBLE : View.GONE);
        return picker;
    }
}
