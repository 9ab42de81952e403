/*
 * Keeps the day names and the picked flags in the fragment's arguments, so they survive
 * recreation; the listener is only a field. onCreateDialog works on a copy of the flags. Ticking a
 * box changes only that copy and cancel drops it. OK writes the copy back to the arguments and
 * hands the listener a further copy.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;

import com.weldaza.fma.views.dialogs.StyledDialog;

/**
 * Picks the days of the week a reservation repeats on. The listener gets the days and which of them are picked;
 * the caller sets it again after a configuration change.
 */
public class DaysDialogFragment extends AppCompatDialogFragment {

    public interface DaysListener {
        void onDaysSelected(String[] daysOfWeek, boolean[] selectedDays);
    }

    private static final String ARG_TITLE = "DaysDialogFragment.ARG_TITLE";
    private static final String ARG_DAYS = "DaysDialogFragment.ARG_DAYS";
    private static final String ARG_SELECTED_DAYS = "DaysDialogFragment.ARG_SELECTED_DAYS";

    private DaysListener listener;

    public static DaysDialogFragment newInstance(int titleRes, String[] daysOfWeek, boolean[] selectedDays, DaysListener listener) {
        DaysDialogFragment fragment = new DaysDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putStringArray(ARG_DAYS, daysOfWeek);
        // Cloned so that later changes to the caller's array do not alter what the dialog opens
        // on.
        args.putBooleanArray(ARG_SELECTED_DAYS, selectedDays.clone());
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public void setListener(DaysListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String[] days = args.getStringArray(ARG_DAYS);
        // A copy, so ticking boxes and then cancelling leaves the stored choice as it was.
        final boolean[] checked = args.getBooleanArray(ARG_SELECTED_DAYS).clone();

        return new StyledDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setMultiChoiceItems(days, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the index of the tapped day, and the same index is used in both
                        // days and checked.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // shown again, the dialog opens on the choice made
                        args.putBooleanArray(ARG_SELECTED_DAYS, checked.clone());
                        if (listener != null) {
                            // The listener gets its own copy, so changing it cannot reach the
                            // stored choice or the open dialog.
                            listener.onDaysSelected(days, checked.clone());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
