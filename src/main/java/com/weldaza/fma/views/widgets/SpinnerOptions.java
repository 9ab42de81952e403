/*
 * Spinner subclass whose setSelection(int) directly invokes the registered item-selected listener
 * instead of leaving it to the base class. The listener therefore fires on every call, even when
 * the same position is chosen again.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerOptions extends Spinner {

    public SpinnerOptions(Context context) {
        super(context);
    }

    public SpinnerOptions(Context context, int mode) {
        super(context, mode);
    }

    public SpinnerOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @TargetApi(21)
    public SpinnerOptions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    @Override
    public void setSelection(int position) {
        // With no listener registered, the call only triggers a relayout and redraw.
        final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // The id comes from the adapter at the requested position, so the adapter must cover
            // that position.
            final long itemId = getItemIdAtPosition(position);
            listener.onItemSelected(this, getSelectedView(), position, itemId);
        }
        // Relayout and redraw are requested even when no listener ran.
        requestLayout();
        invalidate();
    }
}
