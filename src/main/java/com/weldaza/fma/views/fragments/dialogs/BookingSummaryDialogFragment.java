package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.ExpandableListView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.adapters.ClassMessageAdapter;
import com.weldaza.fma.views.dialogs.StyledDialog;

import java.util.ArrayList;

/**
 * The result of booking several classes: each class the studio added the client to (AddClientsToClasses' Action) with
 * a check mark, the others with the reasons they were not booked.
 * When some were booked the user can add them to the calendar (positive button); closing gives the negative
 * button. Both go to the listener; the share button goes to the view binder.
 */
public class BookingSummaryDialogFragment extends AppCompatDialogFragment {

    private int titleRes;
    private ArrayList<ClassData> classes;
    private DialogInterface.OnClickListener listener;
    private StyledDialog.ViewBinder viewBinder;

    public static BookingSummaryDialogFragment newInstance(int titleRes, ArrayList<ClassData> classes,
            DialogInterface.OnClickListener listener, StyledDialog.ViewBinder viewBinder) {
        BookingSummaryDialogFragment fragment = new BookingSummaryDialogFragment();
        fragment.titleRes = titleRes;
        fragment.classes = classes;
        fragment.listener = listener;
        fragment.viewBinder = viewBinder;
        // the listeners are not parcelable: keep them across configuration changes
        fragment.setRetainInstance(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean anyBooked = false;
        for (ClassData classData : classes) {
            anyBooked |= classData.hasAddedAction();
        }

        ExpandableListView classList = new ExpandableListView(getActivity());
        ClassMessageAdapter adapter = new ClassMessageAdapter(getActivity(), classes);
        classList.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            classList.expandGroup(i);
        }

        StyledDialog.Builder builder = new StyledDialog.Builder(getActivity())
                .setStyle(anyBooked ? StyledDialog.Style.SUCCESS_DIALOG : StyledDialog.Style.ERROR_DIALOG);
        builder.setTitle(titleRes)
                .setView(classList)
                .setNegativeButton(R.string.close, listener);
        if (anyBooked) {
            builder.setPositiveButton(R.string.class_add_to_calendar, listener);
        }
        if (viewBinder != null) {
            builder.setNeutralButton(R.string.booking_summary_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    viewBinder.onShare(dialog);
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
