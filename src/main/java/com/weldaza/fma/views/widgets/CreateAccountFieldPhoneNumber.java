/*
 * Phone-number field for account creation that cuts input at 20 characters, opens the phone keypad
 * and reformats the number as it is typed. The parent's widget setup runs first.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldPhoneNumber extends CreateAccountFieldText
{
	public CreateAccountFieldPhoneNumber (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldPhoneNumber (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldPhoneNumber (Context context)
	{
		super (context);
	}
	
	@Override
	protected void doSetupWidget ()
	{
		super.doSetupWidget ();
		
		widget.setFilters (new InputFilter[] { new InputFilter.LengthFilter (20) });
		widget.setInputType (InputType.TYPE_CLASS_PHONE);
		// The watcher rewrites the text in the device locale's phone style while the user types.
		widget.addTextChangedListener (new PhoneNumberFormattingTextWatcher ());
	}
}
