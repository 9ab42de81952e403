/*
 * Builder-style dialog fragment that shows an optional title, message, custom content layout and
 * up to two buttons. Setters store a string or a resource id and return the fragment typed as T,
 * so subclasses can chain them. onViewCreated finds the views, restores saved state, and resolves
 * the texts and the visibility of each view and spacer. It then wires the button clicks, attaches
 * the custom content, and optionally lays the buttons out in a row. On save, the resolved strings
 * and any spans on the title and message go into the bundle so recreation rebuilds the same
 * dialog.
 */
package com.galrelor.android.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.Space;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelor.android.views.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Deprecated
public class MaterialDialog<T extends MaterialDialog> extends ResizableDialogFragment {
    /**
     * TAG is the prefix of every bundle key below.
     */
    protected static final String TAG = "b";
    private static final String KEY_TAG = TAG + ".SIS_TAG";
    private static final String KEY_TITLE = TAG + ".SIS_TITLE";
    private static final String KEY_MESSAGE = TAG + ".SIS_MESSAGE";
    private static final String KEY_POSITIVE_TEXT = TAG + ".SIS_POSITIVE_BUTTON_TEXT";
    private static final String KEY_NEGATIVE_TEXT = TAG + ".SIS_NEGATIVE_BUTTON_TEXT";
    private static final String KEY_HORIZONTAL = TAG + ".SIS_HORIZONTAL_STYLE";
    private static final String KEY_CANCEL_ON_TOUCH_OUTSIDE = TAG + ".SIS_CANCEL_ON_TOUCH_OUTSIDE";
    private static final String KEY_VISIBILITY = TAG + ".SIS_VISIBILITY";
    private static final String KEY_SPAN_OBJECTS = TAG + ".SIS_SPAN_OBJECTS";
    private static final String KEY_SPAN_FLAGS = TAG + ".SIS_SPAN_FLAGS";
    private static final String KEY_SPAN_END = TAG + ".SIS_SPAN_END";
    private static final String KEY_SPAN_START = TAG + ".SIS_SPAN_START";
    private static final String KEY_SPAN_TITLE = TAG + ".SIS_SPAN_TITLE";
    private static final String KEY_SPAN_MESSAGE = TAG + ".SIS_SPAN_MESSAGE";
    private static final String KEY_LAYOUT_RES = TAG + ".SIS_LAYOUT_RES";
    private boolean cancelOnTouchOutside;
    private boolean horizontal;
    /**
     * A null listener makes its button dismiss the dialog shortly after the click.
     */
    @Nullable
    private ButtonClickListener<T> positiveListener;
    @Nullable
    private ButtonClickListener<T> negativeListener;
    protected FrameLayout contentContainer;
    protected LinearLayout buttonLayout;
    protected TextView titleView;
    protected TextView messageView;
    protected View customView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected Space headerSpace;
    protected Space messageSpace;
    protected Space buttonSpace;
    private String tag;
    @Nullable
    private String title;
    @StringRes
    private int titleRes;
    /**
     * When non-null, a styled text is shown in place of the plain title or message string.
     */
    private SpannableString styledTitle;
    @Nullable
    private String message;
    @StringRes
    private int messageRes;
    private SpannableString styledMessage;
    @LayoutRes
    private int layoutRes;
    @Nullable
    private String positiveText;
    @StringRes
    private int positiveRes;
    @Nullable
    private String negativeText;
    @StringRes
    private int negativeRes;
    /**
     * The visibility applied to the content container when a custom view exists; the default 0
     * equals View.VISIBLE.
     */
    protected int visibility;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_material_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.text_message);
        titleView = (TextView) view.findViewById(R.id.text_header);
        contentContainer = (FrameLayout) view.findViewById(R.id.content);
        buttonLayout = (LinearLayout) view.findViewById(R.id.layout_buttons);
        positiveButton = (TextView) view.findViewById(R.id.button_positive);
        negativeButton = (TextView) view.findViewById(R.id.button_negative);
        headerSpace = (Space) view.findViewById(R.id.header_space);
        messageSpace = (Space) view.findViewById(R.id.message_space);
        buttonSpace = (Space) view.findViewById(R.id.button_space);
        // restoreState must run before updateViews so restored text is displayed.
        // makeButtonsHorizontal comes last because it rearranges buttons that updateViews has
        // already configured.
        restoreState(savedInstanceState);
        updateViews();
        setClickListeners();
        updateCustomView();
        if (horizontal) {
            makeButtonsHorizontal();
        }
    }

    public String getDialogTag() {
        return tag;
    }

    /**
     * The tag is used as the fragment tag in showDialog and is saved with the state.
     */
    public T setDialogTag(String tag) {
        this.tag = tag;
        return self();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TAG, tag);
        // Empty strings are not written, so they come back as null. Resource ids are not saved at
        // all; this works because updateViews has already copied the resolved strings into these
        // fields.
        if (!TextUtils.isEmpty(title)) {
            outState.putString(KEY_TITLE, title);
        }
        if (!TextUtils.isEmpty(message)) {
            outState.putString(KEY_MESSAGE, message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            outState.putString(KEY_POSITIVE_TEXT, positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            outState.putString(KEY_NEGATIVE_TEXT, negativeText);
        }
        outState.putBoolean(KEY_HORIZONTAL, horizontal);
        outState.putInt(KEY_VISIBILITY, visibility);
        outState.putBoolean(KEY_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        // layoutRes is saved so that onViewCreated inflates the custom layout again after
        // recreation. A view passed to setCustomView is not saved.
        outState.putInt(KEY_LAYOUT_RES, layoutRes);
        if (styledTitle != null) {
            outState.putBundle(KEY_SPAN_TITLE, spansToBundle(styledTitle));
        }
        if (styledMessage != null) {
            outState.putBundle(KEY_SPAN_MESSAGE, spansToBundle(styledMessage));
        }
    }

    @Nullable
    private Bundle spansToBundle(SpannableString sequence) {
        Bundle b = null;
        if (sequence != null) {
            b = new Bundle();
            ParcelableSpan[] spanObjects = sequence.getSpans(0, sequence.length(), ParcelableSpan.class);
            int[] starts = new int[spanObjects.length];
            int[] ends = new int[spanObjects.length];
            int[] flags = new int[spanObjects.length];
            for (int i = 0; i < spanObjects.length; i++) {
                starts[i] = sequence.getSpanStart(spanObjects[i]);
                ends[i] = sequence.getSpanEnd(spanObjects[i]);
                flags[i] = sequence.getSpanFlags(spanObjects[i]);
            }
            b.putParcelableArray(KEY_SPAN_OBJECTS, spanObjects);
            b.putIntArray(KEY_SPAN_START, starts);
            b.putIntArray(KEY_SPAN_END, ends);
            b.putIntArray(KEY_SPAN_FLAGS, flags);
        }
        return b;
    }

    @Nullable
    private SpannableString spansFromBundle(Bundle bundle, String text) {
        SpannableString sequence = null;
        if (bundle != null) {
            sequence = new SpannableString(text);
            Parcelable[] parcels = bundle.getParcelableArray(KEY_SPAN_OBJECTS);
            // getParcelableArray returns a Parcelable[], which cannot be cast directly, so it is
            // copied into a typed ParcelableSpan[].
            ParcelableSpan[] spanObjects = parcels == null ? null : Arrays.copyOf(parcels, parcels.length, ParcelableSpan[].class);
            if (spanObjects == null) spanObjects = new ParcelableSpan[]{};
            int[] starts = bundle.getIntArray(KEY_SPAN_START);
            if (starts == null) starts = new int[]{};
            int[] ends = bundle.getIntArray(KEY_SPAN_END);
            if (ends == null) ends = new int[]{};
            int[] flags = bundle.getIntArray(KEY_SPAN_FLAGS);
            if (flags == null) flags = new int[]{};
            for (int i = 0; i < spanObjects.length; i++) {
                sequence.setSpan(spanObjects[i], starts[i], ends[i], flags[i]);
            }
        }
        return sequence;
    }

    @CallSuper
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tag = savedInstanceState.getString(KEY_TAG);
            title = savedInstanceState.getString(KEY_TITLE);
            if (savedInstanceState.containsKey(KEY_SPAN_TITLE)) {
                // Spans are reapplied over the restored plain title, so their start and end
                // offsets refer to the same text that was saved.
                styledTitle = spansFromBundle(savedInstanceState.getBundle(KEY_SPAN_TITLE), title);
            }
            message = savedInstanceState.getString(KEY_MESSAGE);
            if (savedInstanceState.containsKey(KEY_SPAN_MESSAGE)) {
                styledMessage = spansFromBundle(savedInstanceState.getBundle(KEY_SPAN_MESSAGE), message);
            }
            positiveText = savedInstanceState.getString(KEY_POSITIVE_TEXT);
            negativeText = savedInstanceState.getString(KEY_NEGATIVE_TEXT);
            horizontal = savedInstanceState.getBoolean(KEY_HORIZONTAL);
            visibility = savedInstanceState.getInt(KEY_VISIBILITY);
            cancelOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCEL_ON_TOUCH_OUTSIDE);
            layoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES, layoutRes);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, because the style is read when the
        // dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.MBMaterialDialog);
        Dialog result = super.onCreateDialog(savedInstanceState);
        result.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return result;
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The inherited show does nothing when a fragment with this tag is already added.
        super.show(fragmentManager, getDialogTag());
    }

    public interface ButtonClickListener<T extends MaterialDialog> {
        void onButtonClick(T dialog, View v);
    }

    public void dismissSoon() {
        dismissAfter(TimeUnit.MILLISECONDS, 96); // 6 frames
    }

    /**
     * The dismissal is posted to the main looper, so this can be called from any thread.
     */
    public void dismissAfter(TimeUnit timeUnit, long duration) {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, timeUnit.toMillis(duration));
    }

    /**
     * The same rule is applied to each text: an explicit non-empty string wins, and the resource
     * id is used only when the string is empty and the id is non-zero. The resolved value is
     * written back to the field so onSaveInstanceState stores a string. Worked example: title null
     * and titleRes set gives getString(titleRes), which is shown and kept in title.
     */
    private void updateViews() {
        CharSequence titleText = (TextUtils.isEmpty(title) && titleRes != 0) ? getString(titleRes) : title;
        // Only a null text hides its view; an empty string leaves it visible.
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        titleView.setText(styledTitle != null ? styledTitle : titleText);
        String tmpStr = titleView.getText().toString();
        // The text is read back from the view so a styled title is saved as its plain characters.
        this.title = TextUtils.isEmpty(tmpStr) ? null : tmpStr;

        CharSequence messageText = (TextUtils.isEmpty(message) && messageRes != 0) ? getString(messageRes) : message;
        messageView.setVisibility(messageText == null ? View.GONE : View.VISIBLE);

        // The spacer under the header only appears when both a title and a message are shown.
        headerSpace.setVisibility(messageView.getVisibility() == View.VISIBLE && titleView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        messageView.setText(styledMessage != null ? styledMessage : messageText);
        tmpStr = messageView.getText().toString();
        this.message = TextUtils.isEmpty(tmpStr) ? null : tmpStr;

        String posText = (TextUtils.isEmpty(positiveText) && positiveRes != 0) ? getString(positiveRes) : positiveText;
        positiveButton.setVisibility(posText == null ? View.GONE : View.VISIBLE);
        positiveButton.setText(posText);
        this.positiveText = posText;

        String negText = (TextUtils.isEmpty(negativeText) && negativeRes != 0) ? getString(negativeRes) : negativeText;
        negativeButton.setVisibility(negText == null ? View.GONE : View.VISIBLE);
        negativeButton.setText(negText);
        this.negativeText = negText;

        // The gap between the buttons needs both buttons visible, and the row itself is hidden
        // when neither button is shown.
        buttonSpace.setVisibility(positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        buttonLayout.setVisibility(positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * The buttons are null before onViewCreated, so calls made earlier do nothing. The listener
     * fields are read at click time, not when the click listener is set.
     */
    private void setClickListeners() {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onButtonClick(self(), v);
                    } else {
                        dismissSoon();
                    }
                }
            });
        }

        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onButtonClick(self(), v);
                    } else {
                        dismissSoon();
                    }
                }
            });
        }
    }

    /**
     * A non-zero layoutRes inflates a new view that replaces any view set through setCustomView.
     * With no custom view the container is GONE; otherwise it takes the visibility field.
     * messageSpace then follows the container.
     */
    private void updateCustomView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (layoutRes != 0) {
            customView = inflater.inflate(layoutRes, contentContainer, false);
        }
        contentContainer.setVisibility(customView == null ? View.GONE : visibility);
        if (customView != null) {
            // A view already inside contentContainer is left alone; a view with another parent is
            // detached first, because adding a child that already has a parent throws
            // IllegalStateException.
            if (customView.getParent() == null || contentContainer != customView.getParent()) {
                if (customView.getParent() != null)
                    ((ViewGroup) customView.getParent()).removeView(customView);
                ViewGroup.LayoutParams params = customView.getLayoutParams();
                if (params == null) {
                    // A view with no layout params gets full width and its own height.
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                customView.setLayoutParams(params);
                contentContainer.addView(customView);
            }
        }
        messageSpace.setVisibility(contentContainer.getVisibility());
    }

    public T setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
        return self();
    }

    public T setMessage(String message) {
        this.message = message;
        return self();
    }

    public T setMessageRes(@StringRes int messageRes) {
        this.messageRes = messageRes;
        return self();
    }

    public T setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return self();
    }

    protected T setCustomView(View customView) {
        this.customView = customView;
        return self();
    }

    public T setPositiveRes(@StringRes int positiveRes) {
        this.positiveRes = positiveRes;
        return self();
    }

    public T setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return self();
    }

    public T setNegativeRes(@StringRes int negativeRes) {
        this.negativeRes = negativeRes;
        return self();
    }

    /**
     * The click listeners are installed again here so that a listener set after the view exists
     * takes effect.
     */
    public void setNegativeListener(@Nullable ButtonClickListener<T> negativeListener) {
        this.negativeListener = negativeListener;
        setClickListeners();
    }

    public void setPositiveListener(@Nullable ButtonClickListener<T> positiveListener) {
        this.positiveListener = positiveListener;
        setClickListeners();
    }

    public T setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        return self();
    }

    /**
     * Removing each child from the end and appending it reverses the order. Worked example:
     * children [A, B, C] become [A, C, B] at i = 1, then [C, B, A] at i = 0.
     */
    private T makeButtonsHorizontal() {
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = buttonLayout.getChildCount() - 1; i >= 0; i--) {
            View v = buttonLayout.getChildAt(i);
            buttonLayout.removeViewAt(i);
            buttonLayout.addView(v);
        }
        // In a row, the spacer gets a fixed width from resources, and each button wraps its text
        // and centres it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.material_dialog_button_space), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonSpace.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        positiveButton.setLayoutParams(lp);
        positiveButton.setGravity(Gravity.CENTER);
        lp = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        negativeButton.setLayoutParams(lp);
        negativeButton.setGravity(Gravity.CENTER);
        buttonLayout.invalidate();
        return self();
    }

    @SuppressWarnings("unchecked")
    public T self() {
        return (T) this;
    }
}
