/*
 * Coordinator behavior that keeps the standard layout of a scrolling view below an app bar. It
 * also sets the bottom padding of a FrameLayout child to the bar's height plus its current top
 * offset, keeping the padding in step with the bar as it scrolls.
 */
package com.weldaza.fma.views.layouts.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EngageScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public EngageScrollingViewBehavior() {
        super();
    }

    public EngageScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The superclass positions the child below the bar first. Its return value is not used.
        super.onDependentViewChanged(parent, child, dependency);

        if (dependency instanceof AppBarLayout && child instanceof FrameLayout) {
            int height = dependency.getHeight();
            // For example, a 56px bar scrolled up by 20px has a top of -20, which gives 36px of
            // bottom padding.
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), height + dependency.getTop());
            return true;
        } else {
            return false;
        }
    }
}
