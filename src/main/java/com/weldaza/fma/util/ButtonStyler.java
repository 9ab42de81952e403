/*
 * Gives a button a background built from one color, with separate pressed and disabled variants
 * and a text color from ColorUtils. It loads the fma_button layer drawable, makes three
 * independent copies, recolors the layer with id background in each, and installs them in a
 * StateListDrawable.
 */
package com.weldaza.fma.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.widget.Button;

import com.weldaza.classesatqueenslandballet.R;

public class ButtonStyler {

    /**
     * The fma_button resource must resolve to a LayerDrawable whose background layer is a
     * GradientDrawable, or the casts below throw ClassCastException.
     */
    public static void applyButtonColor(Button button, @ColorInt int color) {
        final int textColor = ColorUtils.getTextColorFor(color);
        final int pressedColor = ColorUtils.getPressedColor(color, 0.7f);
        final int disabledColor = ColorUtils.getDisabledColor(color, 0.7f);

        button.setBackgroundResource(R.drawable.fma_button);

        // mutate and newDrawable from the constant state give each state its own drawable, so one
        // setColor does not recolor the other states or other users of the resource.
        Drawable background = button.getBackground().mutate().getCurrent();
        Drawable pressedDrawable = background.getConstantState().newDrawable().getCurrent().mutate();
        Drawable disabledDrawable = background.getConstantState().newDrawable().getCurrent().mutate();
        StateListDrawable stateful = new StateListDrawable();

        final GradientDrawable pressedBackground
                = (GradientDrawable) ((LayerDrawable) pressedDrawable).findDrawableByLayerId(R.id.background);
        final GradientDrawable defaultBackground
                = (GradientDrawable) ((LayerDrawable) background).findDrawableByLayerId(R.id.background);
        final GradientDrawable disabledBackground
                = (GradientDrawable) ((LayerDrawable) disabledDrawable).findDrawableByLayerId(R.id.background);

        defaultBackground.setColor(color);
        pressedBackground.setColor(pressedColor);
        disabledBackground.setColor(disabledColor);

        // The first matching entry wins: disabled comes first so a disabled button never shows the
        // pressed color, and the enabled entry catches the rest.
        stateful.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
        stateful.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        stateful.addState(new int[] {android.R.attr.state_enabled}, background);

        button.setTextColor(textColor);
        button.setBackgroundDrawable(stateful);
    }
}
