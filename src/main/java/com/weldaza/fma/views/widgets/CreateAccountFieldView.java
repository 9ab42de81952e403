/*
 * A base row for the create-account form: a fixed-width bold label on the left and a subclass-made
 * input widget filling the rest. Each constructor runs setup, which calls createWidget and then
 * doSetupWidget so a subclass can attach its change listener; that listener calls
 * onWidgetValueChanged, which copies the value into the attached CreateAccountFieldInfo. setInfo
 * supplies the label text and hint, and setFieldViewAsInvalid tints the widget's background to
 * flag a bad entry.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.util.ColorUtils;

public abstract class CreateAccountFieldView<T extends View> extends RelativeLayout
{
    public CreateAccountFieldView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        setup ();
    }

    public CreateAccountFieldView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        setup ();
    }

    public CreateAccountFieldView (Context context)
    {
        super (context);
        setup ();
    }

    protected TextView label;
    protected T widget;

    /**
     * Because setup runs inside the superclass constructor, createWidget and doSetupWidget run
     * before any subclass field initialisers.
     */
    private void setup()
    {
        label = new TextView (getContext ());
        label.setId (R.id.label);

        Resources res = getResources ();

        // 10dp becomes pixels for the current screen, e.g. 20px at density 2.0, giving 20px left
        // and right and 10px top and bottom.
        int padding = (int) (TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics ()));
        int halfPadding = padding / 2;

        setPadding (padding, halfPadding, padding, halfPadding);

        float width = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 70, res.getDisplayMetrics ());

        LayoutParams layoutParams = new LayoutParams ((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins (0, 0, (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics ()), 0);

        label.setLayoutParams (layoutParams);
        label.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTypeface (label.getTypeface (), Typeface.BOLD);
        // The label takes its pressed or focused state from the row, so the service_label colour
        // list follows the row's state.
        label.setDuplicateParentStateEnabled (true);

        ColorStateList colors = ContextCompat.getColorStateList (getContext (), R.color.service_label);

        label.setTextColor (colors);

        // The label is added with its id first so the widget can be placed to the right of it.
        addView (label);

        widget = createWidget ();
        widget.setId (R.id.widget);

        layoutParams = (LayoutParams) widget.getLayoutParams ();

        // Widgets inflated without a parent usually carry no layout params, so a full-width,
        // wrap-height default is made.
        if (layoutParams == null)
        {
            layoutParams = new LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        layoutParams.addRule (RelativeLayout.RIGHT_OF, R.id.label);
        layoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
        widget.setLayoutParams (layoutParams);

        addView (widget);

        doSetupWidget ();
    }

    protected abstract void doSetupWidget ();

    protected abstract T createWidget ();

    private CreateAccountFieldInfo info;

    public CreateAccountFieldInfo getInfo ()
    {
        return info;
    }

    public T getWidget ()
    {
        return widget;
    }

    public void setInfo (CreateAccountFieldInfo info)
    {
        this.info = info;

        if (info != null)
        {
            Resources res = getResources ();

            if (label != null)
            {
                label.setText (info.getLabel ());
            }

            // A hint resource id of 0 means there is no hint.
            if (info.getHint () != 0) setWidgetHint (res.getString (info.getHint ()));
        }
    }

    protected void onWidgetValueChanged (String value)
    {
        // Before setInfo is called, value changes are dropped.
        if (info != null) info.setValue (value);
    }

    protected abstract void setWidgetHint (String hint);

    public abstract void setWidgetValue (String value);

    public void setFieldViewAsInvalid (boolean invalid)
    {
        Drawable fieldBackground = widget.getBackground ();
        if (fieldBackground != null) {
            int fillColor = ColorUtils.withAlpha (ContextCompat.getColor (getContext (), R.color.cancelAction), 0.6f);
            // Passing false clears the tint, and a widget with no background is left unchanged.
            fieldBackground.setColorFilter (invalid ? new PorterDuffColorFilter (fillColor, PorterDuff.Mode.SRC_ATOP) : null);
        }
    }
}
