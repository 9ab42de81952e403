/*
 * Base dialog fragment that gives a title-free, transparent window filling the screen, optional
 * sizing as a fraction of the screen, and a completion callback. show adds the fragment only when
 * no fragment with the same tag exists, and runs the callback if the fragment manager rejects the
 * transaction. onDismiss runs the callback unless dismissHandled is set, and then the optional
 * dismiss listener. A size set before the fragment is attached is stored and applied in
 * onActivityCreated. onStart and onStop report to ApplicationStateMonitor.
 */
package com.galrelor.android.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.galrelor.android.util.TaskCallback;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class ResizableDialogFragment extends AppCompatDialogFragment implements TraceFieldInterface {
    private DialogInterface.OnDismissListener onDismissListener = null;
    private TaskCallback cb;
    /**
     * Boxed Floats so null can mean that no size has been requested.
     */
    private Float width;
    private Float height;
    private boolean dismissHandled;

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            // A second show with the same tag is ignored and does not run the callback.
            if (fm.findFragmentByTag(tag) == null) {
                super.show(fm, tag);
            }
        } catch (IllegalStateException e) {
            // When the fragment manager throws IllegalStateException, the dialog never appears,
            // but the callback still runs.
            notifyCallback();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!dismissHandled) {
            notifyCallback();
        }
        final DialogInterface.OnDismissListener listener = onDismissListener;
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        // super.onDismiss is only reached while the fragment is attached to a fragment manager.
        if (getFragmentManager() != null) {
            super.onDismiss(dialog);
        }
    }

    public void notifyCallback() {
        if (cb != null) {
            cb.onComplete();
        }
    }

    public ResizableDialogFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The size is applied only when both dimensions were set before attachment.
        if (width != null && height != null) {
            setSize(width, height);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Without setSize, the window covers the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    // Non-negative values are fractions of the screen size; negative values are passed on as layout constants.
    public void setSize (float width, float height) {
        this.width = width;
        this.height = height;
        // Before attachment the values are only stored, and onActivityCreated applies them later.
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Worked example: width 0.9 on a 1080 px wide screen gives 972, while -1 passes through
        // unchanged as MATCH_PARENT.
        int pixelWidth = (int) ((width < 0) ? width : (width * metrics.widthPixels));
        int pixelHeight = (int) ((height < 0) ? height : (height * metrics.heightPixels));
        getDialog().getWindow().setLayout(pixelWidth, pixelHeight);
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Tracing is not used by this fragment.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so each start is matched by a stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
