/*
 * Numeric keypad view that inflates a fixed button layout and ties each of its 12 buttons to an
 * Android KeyEvent key code. Presses are not turned into text here; each press reports its key
 * code to a single callback the owner sets. The same key codes index a lookup table, so callers
 * can hide or show single keys, such as the dot or dash, by code.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.android.util.TaskCallback;

public class NumberEntryView extends RelativeLayout {

    /**
     * Indexed by KeyEvent key code, not by view id; filled once during init and used only by
     * showHideView.
     */
    private SparseArray<View> keyCodeToView = new SparseArray<>();
    /**
     * Read when a button is clicked, so it can be set or replaced at any time after construction.
     */
    private TaskCallback<Integer> numberPressedCallback;

    public NumberEntryView(Context context) {
        super(context);
        init(context);
    }

    public NumberEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumberEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_number_entry, this, true);
        setClickListener(R.id.num_entry_0, KeyEvent.KEYCODE_0);
        setClickListener(R.id.num_entry_1, KeyEvent.KEYCODE_1);
        setClickListener(R.id.num_entry_2, KeyEvent.KEYCODE_2);
        setClickListener(R.id.num_entry_3, KeyEvent.KEYCODE_3);
        setClickListener(R.id.num_entry_4, KeyEvent.KEYCODE_4);
        setClickListener(R.id.num_entry_5, KeyEvent.KEYCODE_5);
        setClickListener(R.id.num_entry_6, KeyEvent.KEYCODE_6);
        setClickListener(R.id.num_entry_7, KeyEvent.KEYCODE_7);
        setClickListener(R.id.num_entry_8, KeyEvent.KEYCODE_8);
        setClickListener(R.id.num_entry_9, KeyEvent.KEYCODE_9);
        setClickListener(R.id.num_entry_dot, KeyEvent.KEYCODE_PERIOD);

        setClickListener(R.id.num_entry_dash, KeyEvent.KEYCODE_MINUS);
    }

    /**
     * The layout must contain viewId; otherwise view is null and the setOnClickListener call
     * throws during construction.
     */
    private void setClickListener(@IdRes int viewId, final int keyCode) {
        View view = findViewById(viewId);
        keyCodeToView.put(keyCode, view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses made before a callback is set are dropped, not queued.
                if (numberPressedCallback != null) {
                    numberPressedCallback.onResult(keyCode);
                }
            }
        });
    }

    public void setNumberPressedCallback(TaskCallback<Integer> numberPressedCallback) {
        this.numberPressedCallback = numberPressedCallback;
    }

    /**
     * Key codes that were never registered are ignored. INVISIBLE, unlike GONE, keeps the key's
     * space so the other keys stay in place.
     */
    public void showHideView(int keyCode, boolean shouldShow) {
        if (keyCodeToView.get(keyCode) != null) {
            keyCodeToView.get(keyCode).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
