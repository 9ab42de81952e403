/*
 * A free-text field for the create-account form built on an inflated EditText. Every edit is
 * forwarded to the shared field base, so the field info always holds the current text, and hints
 * and input types are passed straight to the EditText.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.weldaza.classesatqueenslandballet.R;

public class CreateAccountFieldText extends CreateAccountFieldView<EditText>
{
	public CreateAccountFieldText (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldText (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldText (Context context)
	{
		super (context);
	}
	
	protected void setWidgetHint (String hint)
	{
		widget.setHint (hint);
	}
	
	@Override
	protected void doSetupWidget ()
	{
		widget.addTextChangedListener (new TextWatcher ()
		{
			public void onTextChanged (CharSequence s, int start, int before, int count)
			{
			}
			
			public void beforeTextChanged (CharSequence s, int start, int count, int after)
			{
			}
			
			// Forwarding the whole text after each change keeps the stored value in step with the
			// box, including text put there by setWidgetValue, since setText also fires the
			// watcher.
			public void afterTextChanged (Editable s)
			{
				onWidgetValueChanged (s.toString ());
			}
		});
	}
	
	@Override
	protected EditText createWidget ()
	{
		LayoutInflater inflater = LayoutInflater.from (getContext ());
		
		return (EditText) inflater.inflate (R.layout.create_account_text_row, null);
	}
	
	/**
	 * Takes an InputType flag set, such as one for email or password entry.
	 */
	public void setInputType (int type)
	{
		widget.setInputType (type);
	}
	
	@Override
	public void setWidgetValue (String value)
	{
		widget.setText (value);
	}
}
