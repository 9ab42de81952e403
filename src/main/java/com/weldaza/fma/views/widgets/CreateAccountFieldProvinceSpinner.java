/*
 * A spinner field whose entries come from an array of provinces, each turned into a named, coded
 * item. When the array is empty, the spinner shows one placeholder entry instead and is disabled
 * so the placeholder can't be chosen as a real answer.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.adapters.FieldSpinnerAdapter;
import com.galrelor.domain.WorldRegionProvince;

import java.util.ArrayList;

public class CreateAccountFieldProvinceSpinner extends CreateAccountFieldSpinner
{
	public CreateAccountFieldProvinceSpinner (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	
	public CreateAccountFieldProvinceSpinner (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public CreateAccountFieldProvinceSpinner (Context context)
	{
		super (context);
	}
	
	/**
	 * Rebuilds the item list and adapter on each call, so it can be called again when the province
	 * list changes; provinces must not be null, since its length is read.
	 */
	public void setUpProvinces (WorldRegionProvince[] provinces)
	{
		items.clear ();
		
		// The adapter is built over the same items list that the branches below fill before it is
		// attached to the widget.
		ArrayAdapter<FieldSpinnerItem> spinnerAdapter = new FieldSpinnerAdapter (getContext (), R.layout.create_account_spinner_selected_row, items);
		
		if (provinces.length > 0)
		{
			ArrayList<FieldSpinnerItem> fieldItems = new ArrayList<FieldSpinnerItem> ();
			
			for (WorldRegionProvince province : provinces)
			{
				FieldSpinnerItem item = new FieldSpinnerItem ();
				
				item.setName (province.getName ());
				item.setCode (province.getCode ());
				
				fieldItems.add (item);
			}
			
			setItems (fieldItems);
			
			// The drop-down layout is set only when there are real provinces to pick from.
			spinnerAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		}
		else
		{
			FieldSpinnerItem item = new FieldSpinnerItem ();
			
			item.setName (getContext ().getString (R.string.create_account_label_no_province_to_select));
			// An empty code marks the placeholder as having no province value.
			item.setCode ("");
			
			items.add (item);
		}
		
		// For example, three provinces give three enabled entries, while none give the single
		// disabled placeholder.
		widget.setEnabled (provinces.length > 0);
		widget.setAdapter (spinnerAdapter);
	}
}
