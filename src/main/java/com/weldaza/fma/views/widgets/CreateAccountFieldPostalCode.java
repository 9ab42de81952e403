/*
 * Postal-code field for account creation that cuts input at 10 characters, after the parent's
 * widget setup has run.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldPostalCode extends CreateAccountFieldText
{
	public CreateAccountFieldPostalCode (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldPostalCode (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldPostalCode (Context context)
	{
		super (context);
	}
	
	@Override
	protected void doSetupWidget ()
	{
		super.doSetupWidget ();
		
		widget.setFilters (new InputFilter[] { new InputFilter.LengthFilter (10) });
		// Plain text class with no variation, so letters are accepted as well as digits.
		widget.setInputType (InputType.TYPE_CLASS_TEXT);
	}
}
