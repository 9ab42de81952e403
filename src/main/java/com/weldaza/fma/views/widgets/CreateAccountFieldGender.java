/*
 * A radio-group field for the create-account form: the inflated group reports the checked button's
 * String tag to the shared field base, and incoming values select one of two buttons.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.weldaza.classesatqueenslandballet.R;

public class CreateAccountFieldGender extends CreateAccountFieldView<RadioGroup>
{
	public CreateAccountFieldGender (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldGender (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldGender (Context context)
	{
		super (context);
	}
	
	/**
	 * A radio group shows no hint, so any hint from the field info is ignored here.
	 */
	@Override
	protected void setWidgetHint (String hint)
	{
		//Does Nothing
	}
	
	@Override
	protected void doSetupWidget ()
	{
		// The checked button's tag is the value stored in the field info, so every button in the
		// row layout needs a String tag.
		widget.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener ()
		{
			public void onCheckedChanged (RadioGroup group, int checkedId)
			{
				View radioButton = group.findViewById (checkedId);
				
				onWidgetValueChanged ((String) radioButton.getTag ());
			}
		});
	}
	
	@Override
	protected RadioGroup createWidget ()
	{
		LayoutInflater inflater = LayoutInflater.from (getContext ());
		
		return (RadioGroup) inflater.inflate (R.layout.create_account_gender_row, null);
	}
	
	@Override
	public void setWidgetValue (String value)
	{
		// Matching ignores case and any other non-null value picks female, e.g. "MALE" checks male
		// and "other" checks female; null keeps the current selection.
		if (value != null) widget.check ("male".equals (value.toLowerCase ()) ? R.id.male : R.id.female);
	}
}
