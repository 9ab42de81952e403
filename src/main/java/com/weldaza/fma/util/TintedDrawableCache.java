/*
 * Hands out drawables tinted with a color and remembers them in a two-level map from drawable
 * resource id to color to drawable. Both public getters feed getCachedDrawable: one resolves a
 * color resource first, and the other takes a color value directly.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.content.res.AppCompatResources;

/**
 * A class that supplies tinted drawables and keeps a cache of them.
 */

public class TintedDrawableCache {
    /**
     * Outer key is the drawable resource id; inner key is the color int, or null for untinted. The
     * map is created lazily by ensureCache.
     */
    private ArrayMap<Integer, ArrayMap<Integer, Drawable>> drawableCache;

    private void ensureCache() {
        drawableCache = drawableCache != null ? drawableCache : new ArrayMap<Integer, ArrayMap<Integer, Drawable>>();
    }

    public @Nullable Drawable getDrawable(Context context, @DrawableRes int resId, @ColorRes int colorRes) {
        // A colorRes of 0 becomes a null key, giving an untinted entry.
        Integer color = colorRes != 0 ? ContextCompat.getColor(context, colorRes) : null;
        return getCachedDrawable(context, resId, color);
    }

    public @Nullable Drawable getTintedDrawable(Context context, @DrawableRes int resId, @ColorInt int color) {
        return getCachedDrawable(context, resId, color);
    }

    private @Nullable Drawable getCachedDrawable(Context context, @DrawableRes int resId, @Nullable Integer color) {
        ensureCache();
        ArrayMap<Integer, Drawable> spinnerCache = drawableCache.get(resId);
        // The resource is loaded, wrapped and tinted on every call, even on a cache hit, where the
        // new copy is thrown away. If loading returns null, the method returns null whatever the
        // cache holds.
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            if (color != null) {
                // mutate() keeps the tint from spreading to other drawables built from the same
                // resource.
                DrawableCompat.setTint(drawable.mutate(), color);
            }

            if (spinnerCache == null) {
                spinnerCache = new ArrayMap<>();
                spinnerCache.put(color, drawable);
                drawableCache.put(resId, spinnerCache);

            } else {
                if (!spinnerCache.containsKey(color)) {
                    spinnerCache.put(color, drawable);
                }
            }

            // Returns the drawable stored on the first request for this id and color, not
            // necessarily the one just loaded.
            return spinnerCache.get(color).mutate();
        }

        return null;
    }
}
