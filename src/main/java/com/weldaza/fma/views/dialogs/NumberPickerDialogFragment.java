/*
 * Maps a list of strings onto a NumberPicker whose numeric value is the index into values. The OK
 * handler turns that index back into the string, stores it as the new selectedItem and passes both
 * to the listener. The instance is retained, so its fields outlive a rotation.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Picks one of a list of values on a wheel; the value and its position go to the listener.
 */
public class NumberPickerDialogFragment extends AppCompatDialogFragment {

    public interface ValueSelectedListener {
        void onValueSelected(NumberPicker picker, String value, int position);
    }

    private int titleRes;
    private ArrayList<String> values;
    private String selectedItem;
    private ValueSelectedListener listener;

    public static NumberPickerDialogFragment newInstance(int titleRes, ArrayList<String> values, String selectedItem,
                                                         ValueSelectedListener listener) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        fragment.titleRes = titleRes;
        // Kept by reference, not copied. The picker shows the caller's list as it stands each time
        // the dialog is built.
        fragment.values = values;
        fragment.selectedItem = selectedItem;
        fragment.listener = listener;
        // the listener is not parcelable: keep it across configuration changes
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Takes effect the next time onCreateDialog builds the picker.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        // The index range is 0 to size - 1. For an empty list the range collapses to 0, so the
        // picker still gets a valid bound.
        picker.setMaxValue(Math.max(0, values.size() - 1));
        if (!values.isEmpty()) {
            picker.setDisplayedValues(values.toArray(new String[values.size()]));
        }
        // Opens on the index of the selected value, or on the first value when it is absent. For
        // [a, b, c] with b selected the picker starts at 1; with d selected it starts at 0.
        picker.setValue(Math.max(0, values.indexOf(selectedItem)));
        // Stops scrolling at the ends instead of wrapping from the last value back to the first.
        picker.setWrapSelectorWheel(false);

        StyledDialog.Builder builder = new StyledDialog.Builder(getActivity());
        builder.setTitle(titleRes)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null);
        // An empty list gets no OK button, so the handler never indexes into a list with no
        // values.
        if (!values.isEmpty()) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int position = picker.getValue();
                    // Remembering the pick makes a reopened dialog start on it.
                    selectedItem = values.get(position);
                    if (listener != null) {
                        listener.onValueSelected(picker, selectedItem, position);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // a retained dialog fragment would otherwise lose its dialog on rotation
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
