/*
 * Date field that opens a date picker through a DialogHelper when tapped. The chosen date is
 * stored as a yyyy-MM-dd value and shown in the device's short date format. setDialogHelper must
 * be called before the field is tapped, otherwise getDialogHelper throws. The picker starts at the
 * last picked date or the one given by setDefaultDate. updateDialogListener attaches a new
 * listener to a picker the helper can still find, so that dialog reports back to this field.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.dialogs.ExpirationDatePickerFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class displays and allows for the selection of a birth date
 *
 */
public class CreateAccountFieldDate extends CreateAccountFieldView<TextView>{

	private DialogHelper dialogHelper;
	/**
	 * Starting date for the picker; each picked date replaces it.
	 */
	private Calendar defaultDate;


	public CreateAccountFieldDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldDate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldDate(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
		widget.setHint(hint);
	}	
	
	public DialogHelper getDialogHelper(){
		
		if(null == dialogHelper)
			throw new IllegalStateException("The DialogHelper is not set. This widget is not Usable");
		
		return dialogHelper;		
	}
	
	public void setDialogHelper(DialogHelper dialogHelper){
		this.dialogHelper = dialogHelper;		
	}
	
	@Override
	protected void doSetupWidget() {		
		
		widget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The picker shows day, month and year and starts at defaultDate, which may be
				// null if none was set or picked.
				getDialogHelper().showDatePicker(R.string.create_account_birth_date_dialog_title,
												 90, 0,
												 defaultDate,
												 ExpirationDatePickerFragment.SHOW_MONTH | ExpirationDatePickerFragment.SHOW_YEAR | ExpirationDatePickerFragment.SHOW_DAY,
												 getDateListener());
			}
		});
	}

	protected DatePickerDialog.OnDateSetListener  getDateListener() {
		return new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						java.text.DateFormat dateFormat = java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT);
						// The stored value uses a fixed US-locale pattern so it reads the same on
						// any device, while the visible text follows the device's short date
						// style.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						Calendar cal = Calendar.getInstance();
						
						// Calendar.set keeps the current time of day. monthOfYear is zero-based,
						// as the picker supplies it, so 2001, 0, 15 becomes 2001-01-15.
						cal.set(year, monthOfYear, dayOfMonth);						
						defaultDate=cal;
						onWidgetValueChanged(formatter.format(cal.getTime()));
						widget.setText(dateFormat.format(cal.getTime()));
					}
				};
	}
	
	public void updateDialogListener(){

		DialogFragment findExpDateDialog = getDialogHelper().findExpDateDialog();
		
		// Only a picker of this fragment type can take the new listener; any other dialog is left
		// alone.
		if(null != findExpDateDialog && findExpDateDialog instanceof ExpirationDatePickerFragment){
			((ExpirationDatePickerFragment) findExpDateDialog).setOnDateSetListener(getDateListener());			
		}
	}

	@Override
	protected TextView createWidget() {
		// Inflated with no parent, so the XML root's layout attributes are not resolved here.
		return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.create_account_date_row, null);
	}


	@Override
	public void setWidgetValue(String widgetValue)
	{
		java.text.DateFormat dateFormat = java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		try
		{
			// A null or badly formatted value throws inside the try, which leaves the shown text
			// unchanged. Setting a value does not move the picker's starting date.
			Date date = formatter.parse(widgetValue);
			widget.setText(dateFormat.format(date));
		} catch (Exception ex){
			// do nothing
		}
	}

    /**
    * Sets the default date to show if the user didn't select a date
    */
    public void setDefaultDate(Calendar date){
    	this.defaultDate=date;
    }


}
