/*
 * Drives a spinner from a tree of SelectionItems, where choosing an item loads that item's
 * children into the next spinner in a chain. When there is a hint and more than one real item, the
 * hint is inserted as entry 0; a single item is treated as chosen and can hide the spinner; an
 * empty list becomes a lone placeholder. The constructors install an internal listener that calls
 * onItemSelected and onNothingSelected here. The caller's listener is only stored and is called
 * afterwards, for real choices or for clears. setHint must be called before setSelectionItems,
 * because the hint is only read when the list is built.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import app.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Improved Spinner UI
 *
 */
public class SmartSpinner extends AppCompatSpinner {

    private String hint;

    /**
     * When true, the spinner hides itself once it holds exactly one real item.
     */
    private boolean visibleOnlyWithMultipleItems = false;
    /**
     * True only when the last list given to setSelectionItems held exactly one item.
     */
    private boolean shouldHideItem = false;
    /**
     * Counts the caller's items, not the hint entry, so two items give true even though the list
     * then holds three.
     */
    private boolean hasMultipleItems = false;
    /**
     * True when no real items were given and the list holds only the placeholder built from the
     * hint, so any selection counts as nothing selected.
     */
    private boolean emptyItems = true;

    private SmartSpinner nextSmartSpinner;

    /**
     * Holds the hint entry at index 0 when one was added, so positions passed to getItemName
     * include it.
     */
    private List<SelectionItem> selectionItems;
    /**
     * The caller's listener; the base spinner never holds it, and it only hears what
     * onItemSelected and onNothingSelected pass on.
     */
    private OnItemSelectedListener onItemSelectedListener;

    public SmartSpinner(Context context) {
        super(context);
        init();
    }

    public SmartSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Calls the super setter because the overridden setter below only stores the listener.
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner getNextSmartSpinner() {
        return nextSmartSpinner;
    }

    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }

    public List<SelectionItem> getSelectionItems() {
        return selectionItems;
    }

    public void setSelectionItems(List<SelectionItem> selectionItems) {
        // Example: a hint "Pick" with items [A, B] gives [Pick, A, B]; one item [A] stays [A];
        // null or [] gives [Pick].
        this.hasMultipleItems = selectionItems != null && selectionItems.size() > 1;
        this.shouldHideItem = false;

        // check to see if we have a hint and more than one item, the hint is
        // own item
        if (this.hint != null && hasMultipleItems) {
            List<SelectionItem> newSelectionItems = new ArrayList<>();
            newSelectionItems.add(new SelectionItem(this.hint, null, null));
            newSelectionItems.addAll(selectionItems);
            this.emptyItems = false;
            selectionItems = newSelectionItems;
        } else if (hasMultipleItems) {
            // multiple items without a hint are used as they are
            this.emptyItems = false;
        } else if (selectionItems != null && selectionItems.size() == 1) {
            // if we have only one item, then we make selection automatically
            this.shouldHideItem = true;
            this.emptyItems = false;
        } else {
            // empty selection items
            selectionItems = new ArrayList<>();
            selectionItems.add(new SelectionItem(this.hint, null, null));
            this.emptyItems = true;
        }
        this.selectionItems = selectionItems;
        // The list is never empty at this point, so configureAdapter always builds an adapter from
        // this call.
        setEnabled(true);
        configureAdapter(selectionItems);
    }

    public String getHint() {
        return hint;
    }

    public String getItemName(int position) {
        return selectionItems.get(position).getName();
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHint(int rstrId) {
        setHint(getContext().getString(rstrId));
    }

    /**
     * Check if the hint is correctly set
     *
     * @return true only if all the following conditions are true)
     *             <ul>
     *             <li>Hint exists
     *             <li>Selection items not null
     *             <li>Selection items size is more than 2 (original items && hint)
     *             </ul>
     */
    public boolean hasHint() {
        // Size over 2 matches the hinted case, where at least two real items plus the hint are
        // present.
        return hint != null && selectionItems != null && selectionItems.size() > 2;
    }

    /**
     * This will tell there is more one original item
     *
     * @return true if there is more than one selection items
     */
    public boolean hasMultipleItems() {
        return hasMultipleItems;
    }

    public boolean isVisibleOnlyWithMultipleItems() {
        return visibleOnlyWithMultipleItems;
    }

    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    private void configureAdapter(List<SelectionItem> selectionItems) {
        ArrayAdapter<SelectionItem> adapter = null;
        // A null or empty list sets a null adapter and clears the spinner.
        if (selectionItems != null && selectionItems.size() > 0) {
            adapter = new ArrayAdapter<>(getContext(), R.layout.init_location_selected_row, selectionItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        setAdapter(adapter);
    }

    private OnItemSelectedListener createOnItemSelectedListener() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SmartSpinner.this.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartSpinner.this.onNothingSelected(parent);
            }
        };
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        // save this for later.
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Selecting in code also refills the next spinner, so the chain follows without waiting
        // for the callback.
        updateNextSmartSpinner(position);
    }

    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.log("onItemSelected pos=%1$d : %2$s", position, hint);

        // hides itself when it holds a single item and visibleOnlyWithMultipleItems is set
        setVisibility(visibleOnlyWithMultipleItems && shouldHideItem ? View.GONE : View.VISIBLE);

        TextView textView = (TextView) view;
        if (textView != null) {
            // Gives the hint text 70% of the alpha of the row's default text color.
            textView.setHintTextColor(ColorUtils.withAlpha(textView.getTextColors().getDefaultColor(), 0.7f));
        }

        // Index 0 of a hinted list and the placeholder-only list are not real choices, so the
        // check icon is cleared and the chain below is reset.
        if ((hasHint() && position == 0) || emptyItems) {
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            onNothingSelected(parent);
        } else {
            // The check icon shows for a single item or for a hinted list; a multi-item list
            // without a hint gets none.
            if (textView != null && (!hasMultipleItems || hint != null && selectionItems.size() > 1)) {
                // show the check icon for a single option or when a hint is present
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconDrawable(getContext(), FontAwesomeIcons.fa_check_circle_o).colorRes(R.color.menuPrimaryText).sizeDp(25), null);
            }
            // The next spinner is refilled before the caller's listener runs, so the listener sees
            // the chain below already updated.
            updateNextSmartSpinner(position);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        }
    }

    private void updateNextSmartSpinner(int position) {
        AppLog.log("checking for nextSmartSpinner: %s", hint);
        if (nextSmartSpinner != null) {
            // Reads from the adapter, whose positions match selectionItems, including the hint
            // entry.
            SelectionItem item = (SelectionItem) getAdapter().getItem(position);
            // Leaf items such as gyms have no children, so the next spinner gets null and falls
            // back to the placeholder.
            List<SelectionItem> items = item != null ? item.getChildren() : null;
            nextSmartSpinner.setVisibility(View.VISIBLE);
            nextSmartSpinner.setSelectionItems(items);
            AppLog.log("nextSmartSpinner updated");
        }
    }

    protected void onNothingSelected(AdapterView<?> parent) {
        AppLog.log("onNothingSelected: %s", hint);
        // if nothing selected, we recur down the SmartSpinner list
        if (nextSmartSpinner != null) {
            // Passing null leaves the next spinner with only its placeholder; the recursive call
            // then clears every spinner further down the chain, and each one tells its own
            // listener.
            nextSmartSpinner.setSelectionItems(null);
            nextSmartSpinner.onNothingSelected(parent);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
