/*
 * Shows a 0 to 5 rating as five Iconify star icons inflated from a layout. Each star is either
 * filled or outlined, and its color comes from a theme attribute that is resolved again on every
 * call to setStarRating.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * A 5 star display tool
 */
public class StarBar extends LinearLayout {

    /**
     * Bound in initialize to the five icons of the layout, in order from the first star to the
     * fifth.
     */
    IconTextView star1;
    IconTextView star2;
    IconTextView star3;
    IconTextView star4;
    IconTextView star5;

    /**
     * Both shorter constructors chain into the three-argument one, so initialize runs exactly once
     * on every construction path.
     */
    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_star_bar, this, true);
        star1 = (IconTextView) findViewById(R.id.star1);
        star2 = (IconTextView) findViewById(R.id.star2);
        star3 = (IconTextView) findViewById(R.id.star3);
        star4 = (IconTextView) findViewById(R.id.star4);
        star5 = (IconTextView) findViewById(R.id.star5);
    }

    /**
     * Set the number of stars to show, outline stars are shown for the remaining amount
     * @param numStars out of 5
     */
    public void setStarRating(int numStars) {
        // Read from the current theme on every call, so a theme change is picked up the next time
        // the rating is set.
        final int themeFullFillColor = ColorUtils.resolveThemeColor(getContext(), R.attr.starFullFill);
        final int themeHollowColor = ColorUtils.resolveThemeColor(getContext(), R.attr.starHollowStroke);
        // The braces make the key Iconify markup, which IconTextView replaces with the matching
        // icon glyph.
        final String MAN_STAR_FULL = "{" + FontAwesomeIcons.fa_star.key() + "}";
        final String MAN_STAR_HOLLOW = "{" + FontAwesomeIcons.fa_star_o.key() + "}";
        // Star n is filled when numStars is greater than n - 1. With 3, stars one to three are
        // filled and four and five are outlined; 0 or less outlines all five, and 6 or more fills
        // all five.
        star1.setText(String.valueOf(numStars > 0 ? MAN_STAR_FULL : MAN_STAR_HOLLOW));
        star1.setTextColor(numStars > 0 ? themeFullFillColor : themeHollowColor);
        star2.setText(String.valueOf(numStars > 1 ? MAN_STAR_FULL : MAN_STAR_HOLLOW));
        star2.setTextColor(numStars > 1 ? themeFullFillColor : themeHollowColor);
        star3.setText(String.valueOf(numStars > 2 ? MAN_STAR_FULL : MAN_STAR_HOLLOW));
        star3.setTextColor(numStars > 2 ? themeFullFillColor : themeHollowColor);
        star4.setText(String.valueOf(numStars > 3 ? MAN_STAR_FULL : MAN_STAR_HOLLOW));
        star4.setTextColor(numStars > 3 ? themeFullFillColor : themeHollowColor);
        star5.setText(String.valueOf(numStars > 4 ? MAN_STAR_FULL : MAN_STAR_HOLLOW));
        star5.setTextColor(numStars > 4 ? themeFullFillColor : themeHollowColor);
    }
}
