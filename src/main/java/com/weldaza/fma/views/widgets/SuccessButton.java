/*
 * Button that always uses the app's success color as its background tint and a text color derived
 * from it. The colors are applied in init after the superclass constructor runs, so they replace
 * any tint or text color given in XML.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;

public class SuccessButton extends AppCompatButton {
    public SuccessButton(Context context) {
        super(context);
        init(context);
    }

    public SuccessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuccessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int color = ContextCompat.getColor(context, R.color.successAction);
        // Going through ViewCompat applies the tint on older platforms through AppCompat's tint
        // support as well.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
        // The text color comes from ColorUtils based on the same success color, so it changes
        // automatically if that color resource changes.
        setTextColor(ColorUtils.contrastingTextColor(color));
    }
}
