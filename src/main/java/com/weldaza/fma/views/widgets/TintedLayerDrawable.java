/*
 * The three color setters each store one color and reapply the current state at once.
 * onStateChange then picks one of the colors and lays it over every layer with SRC_ATOP. Returning
 * true from isStateful is what makes views pass their state changes to this drawable. The other
 * three setters forward to these, and setDefaultTintColor sets the disabled color.
 */
package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;

/**
 * Layers tinted by the view's state: one color when enabled, one when pressed or selected
 * and one when disabled.
 */
public class TintedLayerDrawable extends LayerDrawable {

    private @ColorInt int defaultColor;
    private @ColorInt int pressedColor;
    private @ColorInt int disabledColor;

    public TintedLayerDrawable(Drawable[] layers) {
        super(layers);
    }

    public void setDefaultColor(@ColorInt int color) {
        defaultColor = color;
        onStateChange(getState());
    }

    public void setTintColor(@ColorInt int color) {
        setDefaultColor(color);
    }

    public void setPressedColor(@ColorInt int color) {
        pressedColor = color;
        onStateChange(getState());
    }

    public void setSelectedTintColor(@ColorInt int color) {
        setPressedColor(color);
    }

    public void setDisabledColor(@ColorInt int color) {
        disabledColor = color;
        onStateChange(getState());
    }

    public void setDefaultTintColor(@ColorInt int color) {
        setDisabledColor(color);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean enabled = false;
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected
                    || s == android.R.attr.state_activated) {
                pressed = true;
            }
        }
        // Pressed, selected or activated wins over everything. Otherwise an enabled state or an
        // empty state array uses the default color, and any other state uses the disabled one. For
        // example, {enabled, pressed} gives pressedColor and {focused} alone gives disabledColor.
        int color = pressed ? pressedColor : (enabled || state.length == 0 ? defaultColor : disabledColor);
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        super.onStateChange(state);
        // Always reports a change, so the drawable is redrawn with the new filter.
        return true;
    }
}
