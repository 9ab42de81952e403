/*
 * Text field for account creation that cuts input at 25 characters and asks for a person-name
 * keyboard that capitalises each word. The parent's widget setup runs first.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldName extends CreateAccountFieldText
{
	public CreateAccountFieldName (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldName (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldName (Context context)
	{
		super (context);
	}
	
	@Override
	protected void doSetupWidget ()
	{
		super.doSetupWidget ();
		
		// setFilters replaces the whole filter array, so this 25-character cap is the only filter
		// left on the widget.
		widget.setFilters (new InputFilter[] { new InputFilter.LengthFilter (25) });
		widget.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
	}
}
