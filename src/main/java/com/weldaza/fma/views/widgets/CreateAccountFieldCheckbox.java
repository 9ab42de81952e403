/*
 * Create-account field backed by an AppCompat checkbox whose value is reported as "true" or
 * "false". Setup registers a listener that forwards each check change to onWidgetValueChanged. It
 * then reports "false" directly, so the field has a value before any interaction.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldaza.classesatqueenslandballet.R;

/**
 * This class displays a checkbox whose field value is the string form of its checked state,
 * "true" or "false".
 */
public class CreateAccountFieldCheckbox extends CreateAccountFieldView<CheckBox>{

	public CreateAccountFieldCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldCheckbox(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint){

		//Not Supported
	}

	@Override
	protected void doSetupWidget() {

		widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonChecked, boolean checked) {
                // Concatenating the boolean into a string gives exactly "true" or "false".
                onWidgetValueChanged("" + checked + "");
            }
        });

		// Reported by hand, because the listener only fires when the checked state actually
		// changes.
		onWidgetValueChanged("false");
	}

	@Override
	protected CheckBox createWidget() {
        // Inflated against this view but not attached, so the layout params from the XML are kept
        // for the returned checkbox.
        AppCompatCheckBox checkBox = (AppCompatCheckBox)LayoutInflater.from(getContext()).inflate(R.layout.create_account_checkbox, this, false);
        setAppCompatCheckBoxColors(checkBox);
        return checkBox;
        }


	@Override
	public void setWidgetValue(String widgetValue) {
		
		if(null != widgetValue){
			// Case is ignored through toLowerCase with the default locale, and any other text
			// unchecks the box. setChecked notifies the listener when the state changes, so the
			// new value is reported as well.
			widget.setChecked("true".equals(widgetValue.toLowerCase()));
		}else{
			widget.setChecked(false);
		}		
	}

    private ColorStateList getCheckboxColors() {

        // A minus sign before a state attribute means that state must be absent. Both states are
        // given the same colour, so the tint does not change when the box is checked.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[] {
                ContextCompat.getColor(getContext(), R.color.menuPrimaryText),
                ContextCompat.getColor(getContext(), R.color.menuPrimaryText)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        return myList;
    }

    public void setAppCompatCheckBoxColors(AppCompatCheckBox checkBox) {
        checkBox.setSupportButtonTintList(getCheckboxColors());
    }

}
