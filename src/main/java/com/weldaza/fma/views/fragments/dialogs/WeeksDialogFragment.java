/*
 * Keeps the two current choices as strings in the fragment's arguments. Each time the dialog is
 * built they are matched against the two string arrays, and each array is shown in its own
 * NumberPicker, side by side. OK reads the entries at the pickers' positions and stores them back
 * so a later showing starts from them. It then calls the listener with the type first and the
 * amount second, the reverse of newInstance's order.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.dialogs.StyledDialog;

import java.util.Arrays;

/**
 * Picks how often a reservation repeats: an amount (R.array.every_amount) and a unit (R.array.every_types), as
 * "every 2 weeks". The listener gets the picked entries; the caller sets it again after a configuration change.
 */
public class WeeksDialogFragment extends AppCompatDialogFragment {

    public interface WeeksListener {
        void onWeeksSelected(String everyType, String everyAmount);
    }

    private static final String ARG_TITLE = "WeeksDialogFragment.ARG_TITLE";
    private static final String ARG_EVERY_AMOUNT = "WeeksDialogFragment.ARG_EVERY_AMOUNT";
    private static final String ARG_EVERY_TYPE = "WeeksDialogFragment.ARG_EVERY_TYPE";

    private WeeksListener listener;

    public static WeeksDialogFragment newInstance(int titleRes, String everyAmount, String everyType, WeeksListener listener) {
        WeeksDialogFragment fragment = new WeeksDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_EVERY_AMOUNT, everyAmount);
        args.putString(ARG_EVERY_TYPE, everyType);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public void setListener(WeeksListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String[] amounts = getResources().getStringArray(R.array.every_amount);
        final String[] types = getResources().getStringArray(R.array.every_types);
        // The pickers open on the stored strings, which are found only when they equal an entry of
        // the array exactly.
        final NumberPicker amountPicker = createPicker(amounts, args.getString(ARG_EVERY_AMOUNT));
        final NumberPicker typePicker = createPicker(types, args.getString(ARG_EVERY_TYPE));

        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        pickers.addView(amountPicker);
        pickers.addView(typePicker);

        return new StyledDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A picker's value is an index into the same array it displays, since its
                        // range runs from 0 to that array's last index.
                        String everyAmount = amounts[amountPicker.getValue()];
                        String everyType = types[typePicker.getValue()];
                        // shown again, the dialog opens on the choice made
                        args.putString(ARG_EVERY_AMOUNT, everyAmount);
                        args.putString(ARG_EVERY_TYPE, everyType);
                        if (listener != null) {
                            listener.onWeeksSelected(everyType, everyAmount);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Builds a picker whose values 0 to length-1 index values and display its entries. A selected
     * string that is not in the array, or null, gives indexOf -1, which Math.max raises to 0. With
     * values {"1","2","3"}, "2" opens on index 1 and "5" opens on index 0.
     */
    private NumberPicker createPicker(String[] values, String selected) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(0, Arrays.asList(values).indexOf(selected)));
        // Set after the range, because setting the minimum or maximum can switch wrapping back on.
        // With wrapping off, the wheel stops at both ends.
        picker.setWrapSelectorWheel(false);
        return picker;
    }
}
