package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Color arithmetic for the brand colors: alpha, shades and readable text colors.
 */
public class ColorUtils {

    /**
     * Returns the color with its alpha set to the given fraction of opaque.
     */
    public static @ColorInt int withAlpha(@ColorInt int color, float alpha) {
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns the color with its own alpha scaled by the factor.
     */
    public static @ColorInt int adjustAlpha(@ColorInt int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns the color as a shade of the given strength: its alpha scaled by the factor.
     */
    public static @ColorInt int scaleColor(@ColorInt int color, float factor) {
        return adjustAlpha(color, factor);
    }

    /**
     * Moves the color towards black, keeping the factor of each channel.
     */
    public static @ColorInt int darken(@ColorInt int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /**
     * Moves the color towards white, keeping the factor of each channel's distance to white.
     */
    public static @ColorInt int lighten(@ColorInt int color, float factor) {
        return Color.argb(Color.alpha(color), 255 - Math.round((255 - Color.red(color)) * factor),
                255 - Math.round((255 - Color.green(color)) * factor), 255 - Math.round((255 - Color.blue(color)) * factor));
    }

    public static @ColorInt int getPressedColor(@ColorInt int color, float factor) {
        return darken(color, factor);
    }

    public static @ColorInt int getDisabledColor(@ColorInt int color, float factor) {
        return lighten(color, factor);
    }

    /**
     * Lightens a dark color so that it stays readable on the dark detail backgrounds.
     */
    public static @ColorInt int adjustColor(@ColorInt int color) {
        return isDark(color) ? lighten(color, 0.6f) : color;
    }

    /**
     * Black or white, whichever reads better on the color.
     */
    public static @ColorInt int contrastingTextColor(@ColorInt int color) {
        return isDark(color) ? Color.WHITE : Color.BLACK;
    }

    public static @ColorInt int getTextColorFor(@ColorInt int color) {
        return contrastingTextColor(color);
    }

    /**
     * Resolves a color attribute of the context's theme.
     */
    public static @ColorInt int resolveThemeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static @ColorInt int getColorFromAttribute(Context context, @AttrRes int attr) {
        return resolveThemeColor(context, attr);
    }

    private static boolean isDark(@ColorInt int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }
}
