/*
 * Builds drawables from FontAwesome icons and from tinted resources: a lookup from a glyph
 * character to its icon, a two-state star for checkable views, and a resource copy with a color
 * tint.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.StateSet;

import com.weldaza.classesatqueenslandballet.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class IconDrawables {

    /**
     * Scans every icon and returns the first whose character matches, or null if none does.
     */
    public static FontAwesomeIcons findIconByCharacter(char character) {
        for (FontAwesomeIcons icon : FontAwesomeIcons.values()) {
            if (icon.character() == character)
                return icon;
        }

        return null;
    }

    public static StateListDrawable getStarDrawable(Context context, @DimenRes int sizeResId) {
        final StateListDrawable starDrawable = new StateListDrawable();
        starDrawable.addState(new int[]{android.R.attr.state_checked},
                new IconDrawable(context, FontAwesomeIcons.fa_star)
                        .sizeRes(sizeResId)
                        .color(ColorUtils.getColorFromAttribute(context, R.attr.starFullFill)));
        // WILD_CARD matches any state, so it must follow the checked entry or the hollow star
        // would always show.
        starDrawable.addState(StateSet.WILD_CARD,
                new IconDrawable(context, FontAwesomeIcons.fa_star_o)
                        .sizeRes(sizeResId)
                        .color(ColorUtils.getColorFromAttribute(context, R.attr.starHollowStroke)));
        return starDrawable;
    }

    public static Drawable getTintedResource(Context context, @DrawableRes int drawableResId, @ColorRes int colorResId) {
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId));
        // Mutating keeps the tint from reaching other drawables loaded from the same resource.
        drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));

        return drawable;
    }
}
