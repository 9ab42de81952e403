/*
 * Drop-down field for account creation whose choices are FieldSpinnerItem entries, optionally led
 * by a hint entry at index 0. The setters fill the shared items list and rebuild the adapter. The
 * selection listener turns a pick into that item's code, or null for the hint, and passes it to
 * onWidgetValueChanged. setWidgetValue does the reverse and selects the item whose code matches.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.adapters.FieldSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner>
{
    public CreateAccountFieldSpinner (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
    }

    public CreateAccountFieldSpinner (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public CreateAccountFieldSpinner (Context context)
    {
        super (context);
    }

    /**
     * Set by the first onItemSelected call, which is otherwise ignored; only later selections are
     * reported.
     */
    private boolean initialDisplayFinished = false;

    /**
     * Set once a hint entry sits at index 0. Nothing here clears it, so position 0 keeps meaning
     * "no value".
     */
    private boolean hasHintItem = false;

    protected void setWidgetHintNoUpdate (String hint)
    {
        // Emptying the list first keeps the hint at index 0.
        items.clear ();

        FieldSpinnerItem item = new FieldSpinnerItem ();

        item.setName (hint);
        item.setCode (hint);

        items.add (item);

        hasHintItem = true;
    }

    @Override
    protected void setWidgetHint (String hint)
    {
        setWidgetHintNoUpdate (hint);

        updateSpinnerAdapter ();
    }

    protected List<FieldSpinnerItem> items = new ArrayList<FieldSpinnerItem> ();

    public List<FieldSpinnerItem> getItems ()
    {
        return items;
    }

    public void setItems (List<FieldSpinnerItem> items)
    {
        Resources res = getResources ();

        // With a hint resource, the list restarts from the hint item. Without one, the given items
        // are appended to whatever the list already holds.
        if (getInfo ().getHint () != 0) setWidgetHintNoUpdate (res.getString (getInfo ().getHint ()));

        this.items.addAll (items);

        updateSpinnerAdapter ();
    }

    public void setStringItems (List<String> items)
    {
        Resources res = getResources ();

        if (getInfo ().getHint () != 0) setWidgetHintNoUpdate (res.getString (getInfo ().getHint ()));

        if (items != null)
        {
            for (String value : items)
            {
                FieldSpinnerItem item = new FieldSpinnerItem ();

                item.setName (value);
                item.setCode (value);

                this.items.add (item);
            }
        }

        updateSpinnerAdapter ();
    }

    protected void updateSpinnerAdapter ()
    {
        // A new adapter is built over the current items on each call, so the setters call this
        // after changing the list.
        ArrayAdapter<FieldSpinnerItem> spinnerAdapter = new FieldSpinnerAdapter (getContext (), R.layout.create_account_spinner_selected_row, items);
        spinnerAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter (spinnerAdapter);
    }

    @Override
    protected void doSetupWidget ()
    {
        widget.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
        {
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
            {
                if (initialDisplayFinished) {
                    String value = null;
                    // Position 0 reports null when a hint is present, so picking the hint clears
                    // the value. For example, with hint, QLD and NSW, picking index 2 reports
                    // NSW's code.
                    if (position > 0 || !hasHintItem) value = ((FieldSpinnerItem) parent.getItemAtPosition (position)).getCode ();
                    onWidgetValueChanged (value);
                } else {
                    initialDisplayFinished = true;
                }
            }

            public void onNothingSelected (AdapterView<?> adapter)
            {
                onWidgetValueChanged (null);
            }
        });
    }

    @Override
    protected Spinner createWidget ()
    {
        LayoutInflater inflater = LayoutInflater.from (getContext ());

        // Passing false returns the inflated Spinner itself rather than this parent, so the cast
        // holds; the parent only supplies layout parameters.
        return (Spinner) inflater.inflate (R.layout.create_account_spinner_row, this, false);
    }

    @Override
    public void setWidgetValue (String value)
    {
        // Matching ignores case, and null becomes empty. If nothing matches, selIndex stays 0,
        // which selects the hint or the first item. For example, with hint, QLD and NSW, the value
        // "nsw" selects index 2.
        value = value != null ? value.toLowerCase () : "";

        int selIndex = 0;

        for (int i = 0; i < items.size (); i++)
        {
            if (items.get (i).getCode ().toLowerCase ().equals (value))
            {
                selIndex = i;

                break;
            }
        }

        widget.setSelection (selIndex);
    }

    /**
     * One choice: the name is what toString returns for display, and the code is the value that is
     * reported and matched.
     */
    public static class FieldSpinnerItem
    {
        private String name;
        private String code;

        public void setName (String name)
        {
            this.name = name;
        }

        public void setCode (String code)
        {
            this.code = code;
        }

        public String getCode()
        {
            return code;
        }

        @Override
        public String toString ()
        {
            return name;
        }
    }
}
