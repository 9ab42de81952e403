package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

public class LockableParallaxScrollView extends ParallaxScrollView {
	private boolean mScrollable = true;

	public LockableParallaxScrollView(Context context) {
		super(context);
	}

	public LockableParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableParallaxScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			if (mScrollable)
				return super.onTouchEvent(ev);
			// only continue to handle the touch event if scrolling enabled
			return mScrollable; // mScrollable is always false at this point
		default:
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		if (!mScrollable)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}
}
