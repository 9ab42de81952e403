/*
 * Shows a small dialog with an optional message and tinted icon, and closes it on the main thread
 * once its duration has passed. The chained setters store everything in the arguments bundle, and
 * onCreateDialog reads that bundle to build one centred TextView inside a StyledDialog. onStart
 * arms the timer and onStop disarms it, so the countdown runs only while the fragment is started.
 * The optional listener hears about every dismissal, whether by timer or otherwise.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * A short confirmation (an icon and a message) that closes itself after its duration.
 */
public class SelfDismissDialog extends AppCompatDialogFragment {

    /**
     * These are argument keys. An unset int reads back as 0, which onCreateDialog takes to mean no
     * message, no icon or no tint.
     */
    private static final String ARG_MESSAGE = "SelfDismissDialog.ARG_MESSAGE";
    private static final String ARG_ICON = "SelfDismissDialog.ARG_ICON";
    private static final String ARG_ICON_COLOR = "SelfDismissDialog.ARG_ICON_COLOR";
    private static final String ARG_DURATION = "SelfDismissDialog.ARG_DURATION";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The isAdded check is there because the task may fire after the fragment has left its
     * activity. dismissAllowingStateLoss lets the dialog close even after the activity's state was
     * saved.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * An empty arguments bundle is set here so the setters can write into it before the dialog is
     * shown, and the values return with the fragment's arguments when it is recreated.
     */
    public SelfDismissDialog() {
        setArguments(new Bundle());
    }

    public SelfDismissDialog setMessageRes(@StringRes int messageRes) {
        getArguments().putInt(ARG_MESSAGE, messageRes);
        return this;
    }

    public SelfDismissDialog setIcon(@DrawableRes int iconRes, @ColorRes int colorRes) {
        getArguments().putInt(ARG_ICON, iconRes);
        getArguments().putInt(ARG_ICON_COLOR, colorRes);
        return this;
    }

    public SelfDismissDialog setDuration(long duration, TimeUnit unit) {
        // The duration is stored in milliseconds: setDuration(2, TimeUnit.SECONDS) stores 2000.
        getArguments().putLong(ARG_DURATION, unit.toMillis(duration));
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        TextView content = new TextView(getActivity());
        // This is 24dp in pixels. At density 2.0 the padding is 48px and the gap between icon and
        // text is 24px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setGravity(Gravity.CENTER);
        content.setCompoundDrawablePadding(padding / 2);
        if (args.getInt(ARG_MESSAGE) != 0) {
            content.setText(args.getInt(ARG_MESSAGE));
        }
        if (args.getInt(ARG_ICON) != 0) {
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same resource.
            Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), args.getInt(ARG_ICON))).mutate();
            if (args.getInt(ARG_ICON_COLOR) != 0) {
                DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(), args.getInt(ARG_ICON_COLOR)));
            }
            content.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        return new StyledDialog.Builder(getActivity())
                .setView(content)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no stored duration the dialog stays 3000 ms. Since onStop removes the task, each
        // restart runs the full duration again.
        handler.postDelayed(dismissTask, getArguments().getLong(ARG_DURATION, TimeUnit.SECONDS.toMillis(3)));
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(dismissTask);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
