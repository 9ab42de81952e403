/*
 * All state is kept in fields of a retained instance, not in arguments. The checked array runs
 * parallel to items and is the only record of the selection. The list click handlers edit it, and
 * the OK handler reads it to build the result.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick items of a list by name (one or several, by the list choice mode) and hands the picked ones
 * to a listener when the dialog is confirmed.
 */
public class MultiChoiceDialogFragment<T extends MultiChoiceDialogFragment.Selectable> extends AppCompatDialogFragment {

    /** An item the dialog can list. */
    public interface Selectable {
        String getName();
    }

    public interface SelectionListener<T> {
        void onItemsSelected(List<T> items);
    }

    private String title;
    private List<T> items;
    /**
     * checked[i] tells whether items.get(i) is selected. Both are sized from the same list in
     * newInstance and never replaced, so their lengths match.
     */
    private boolean[] checked;
    private int choiceMode;
    private SelectionListener<T> listener;

    /**
     * @param choiceMode AbsListView.CHOICE_MODE_MULTIPLE, or CHOICE_MODE_SINGLE for one item
     */
    public static <T extends Selectable> MultiChoiceDialogFragment<T> newInstance(String title, List<T> items,
            List<T> selectedItems, int choiceMode, SelectionListener<T> listener) {
        MultiChoiceDialogFragment<T> fragment = new MultiChoiceDialogFragment<>();
        fragment.title = title;
        // Copied, so later changes to the caller's list cannot shift the indexes out of line with
        // checked.
        fragment.items = new ArrayList<>(items);
        fragment.checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Matching uses equals through contains. A null selectedItems selects nothing.
            fragment.checked[i] = selectedItems != null && selectedItems.contains(items.get(i));
        }
        fragment.choiceMode = choiceMode;
        fragment.listener = listener;
        // the items and the listener are not parcelable: keep them across configuration changes
        fragment.setRetainInstance(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);
        // Any mode other than CHOICE_MODE_MULTIPLE is treated as single choice.
        if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
        } else {
            int selected = -1;
            // Finds the first checked index. For {false, true, true} the loop stops at 1. With
            // nothing checked it stays -1, so no row starts selected.
            for (int i = 0; i < checked.length && selected < 0; i++) {
                selected = checked[i] ? i : -1;
            }
            builder.setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing everything first keeps at most one entry true in single mode.
                    Arrays.fill(checked, false);
                    checked[which] = true;
                }
            });
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Items are collected in list order. The result can be empty when nothing is
                    // checked, and the listener is still called with it.
                    List<T> selectedItems = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selectedItems.add(items.get(i));
                        }
                    }
                    listener.onItemsSelected(selectedItems);
                }
            }
        });
        // Cancel only closes the dialog. The checked array keeps any edits made so far on this
        // instance.
        builder.setNegativeButton(android.R.string.cancel, null);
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
