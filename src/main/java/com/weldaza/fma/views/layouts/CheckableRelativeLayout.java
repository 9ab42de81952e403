/*
 * Relative layout that stores its own checked flag and copies it onto an optional child checkbox
 * with the framework checkbox id. It also exposes the flag as the checked drawable state, so
 * background selectors can react to it.
 */
package com.weldaza.fma.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean isChecked;
	private static final int[] STATE_CHECKABLE = { android.R.attr.state_checked };

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		// Without a child checkbox, only the stored flag changes.
		final CheckBox checkbox = (CheckBox) findViewById(android.R.id.checkbox);
		if (checkbox != null) {
			checkbox.setChecked(isChecked);
		}
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so the checked state can be merged into the array without
		// overflowing it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked) {
			mergeDrawableStates(drawableState, STATE_CHECKABLE);
		}
		return drawableState;
	}
	
	/**
	 * Replaces the child checkbox's button with the platform radio drawable, so the row looks like
	 * a single-choice item.
	 */
	public void setRadio() {
		final CheckBox checkbox = (CheckBox) findViewById(android.R.id.checkbox);
		if (checkbox != null) {
			checkbox.setButtonDrawable(android.R.drawable.btn_radio);
		}
	}
}
