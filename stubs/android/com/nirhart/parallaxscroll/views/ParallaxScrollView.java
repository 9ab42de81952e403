package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stands in for nirhart's ParallaxScroll library (com.nirhart:parallaxscroll), which no registry serves:
 * a ScrollView that moves its first child's first view at a parallax factor while scrolling.
 */
public class ParallaxScrollView extends ScrollView {
    private static final float PARALLAX_FACTOR = 1.9f;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0 && getChildAt(0) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) getChildAt(0)).getChildCount() > 0) {
            ((android.view.ViewGroup) getChildAt(0)).getChildAt(0).setTranslationY(t / PARALLAX_FACTOR);
        }
    }
}
