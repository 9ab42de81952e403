/*
 * Base for RecyclerView adapters that group items under titled sections, with optional collapsing
 * and a trailing loading row. Items pass through addItem, which asks the SectionNamer for a key
 * and stores them in the sections map; rebuildVisibleSections then derives visibleSections from
 * it, applying the expanded set and any subclass filter. Position lookups in getItemCount, getItem
 * and getItemViewType walk visibleSections in insertion order, treating each key as a header row
 * followed by its items, except that a NULL_HEADER_NAME section shows its items with no header.
 * Subclasses supply item layouts, item holders and item binding, while this class inflates and
 * binds header, loading and empty-footer rows.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A sectioned list adapter
 *
 * @param <T> The object being displayed.
 */
public abstract class SectionedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, LoadMoreAdapter {

    /**
     * getItemViewType returns only these four values, and ITEM_TYPE_ITEM is the type that reaches
     * getItemLayout and createItemViewHolder for every item row.
     */
    protected final static int ITEM_TYPE_EMPTY_FOOTER = -54;
    protected final static int ITEM_TYPE_LOADING_FOOTER = -56;
    protected final static int ITEM_TYPE_HEADER = -55;
    protected final static int ITEM_TYPE_ITEM = -59;
    /**
     * Key for all items when no SectionNamer is given; such a section has no header row, and
     * addItem rejects a namer that returns this key.
     */
    protected final static String NULL_HEADER_NAME = "NULL_HEADER";
    /**
     * Key of an empty entry that setLoadingMore puts into visibleSections only; because the map
     * keeps insertion order it follows every real section and becomes the last row.
     */
    protected final static String LOADING_MORE_HEADER_NAME = "LOADING_MORE_HEADER";
    /**
     * Static, so one monitor is shared by every instance of every subclass; it guards changes in
     * addItem, clearSections and rebuildVisibleSections.
     */
    private static Object lock = new Object();
    protected SelectionListener<T> listener;
    @LayoutRes
    private int headerLayoutRes;
    @IdRes
    private int headerTextId;
    @LayoutRes
    private int loadingLayoutRes = R.layout.listview_footer_loading;
    @IdRes
    private int loadingProgressId = R.id.pull_to_refresh_progress;
    /**
     * Keys here count as expanded only while collapsible is true, and rebuildVisibleSections shows
     * such sections with a header but no items.
     */
    private List<String> expandedSections = new ArrayList<String>();
    private Context context;
    /**
     * Derived from sections and rebuilt wholesale by rebuildVisibleSections, which also clears any
     * loading entry added by setLoadingMore.
     */
    private Map<String, ArrayList<T>> visibleSections;
    private Map<String, ArrayList<T>> sections;
    private SectionNamer<T> sectionNamer;
    /**
     * Top padding in pixels for every visible header except the one at position 0.
     */
    private int headerPadding = 0;
    protected int selectionMode = ListView.CHOICE_MODE_NONE;
    protected boolean collapsible = false;
    private int loadMoreHeaderPosition = 0;
    private boolean loadingMore = false;

    /**
     * Creates a SectionedAdapter.
     *
     * @param context              the context to use
     * @param headerLayoutRes      the layout to use for the section header
     * @param headerTextId         the id of the header's text view
     * @param loadingLayoutRes     the layout to use for the loading view
     * @param loadingProgressId    the id of the loading progress bar
     * @param items                an initial list of items, may be null
     * @param sectionNamer         an interface to map items to a section, may be null
     */
    public SectionedAdapter(Context context, @LayoutRes int headerLayoutRes, int headerTextId, @LayoutRes int loadingLayoutRes, @IdRes int loadingProgressId, List<T> items, SectionNamer<T> sectionNamer) {
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        this.loadingLayoutRes = loadingLayoutRes;
        this.loadingProgressId = loadingProgressId;
        this.context = context;
        this.visibleSections = new LinkedHashMap<>();
        this.sections = new LinkedHashMap<>();
        this.sectionNamer = sectionNamer;
        // Converts 10 dp to pixels using the display density; at density 2.0 this gives 20 px.
        headerPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context
                        .getResources().getDisplayMetrics());

        addItemsInternal(items, false);
        rebuildVisibleSections();
    }

    /**
     * Creates a SectionedAdapter with the default header and loading layout.
     *
     * @param context     the context to use
     * @param items       an initial list of items, may be null
     * @param sectionNamer an interface to map items to a section, may be null.
     */
    public SectionedAdapter(Context context, List<T> items, SectionNamer<T> sectionNamer) {
        this(context, android.R.layout.simple_list_item_1, android.R.id.text1, items, sectionNamer);
    }

    /**
     * Creates a SectionedAdapter with the default loading layout.
     *
     * @param context              the context to use
     * @param headerLayoutRes      the layout to use for the section header
     * @param headerTextId         the id of the header's text view
     * @param items                an initial list of items, may be null
     * @param sectionNamer         an interface to map items to a section, may be null
     */
    public SectionedAdapter(Context context, @LayoutRes int headerLayoutRes, int headerTextId, List<T> items, SectionNamer<T> sectionNamer) {
        this(context, headerLayoutRes, headerTextId, R.layout.listview_footer_loading, R.id.pull_to_refresh_progress, items, sectionNamer);
    }

    /**
     * Without a filter and without collapsing, both maps hold the same list objects, so items
     * later added to an existing section list are visible there too. With collapsing, each section
     * in expandedSections gets a fresh empty list so only its header remains; with a filter, every
     * section passes through filterItems.
     */
    protected void rebuildVisibleSections() {
        synchronized (lock) {
            if (getFilter() == null) {
                visibleSections.clear();
                if (collapsible) {
                    for (String key : sections.keySet()) {
                        ArrayList<T> value = isExpanded(key) ? new ArrayList<T>() : sections.get(key);
                        visibleSections.put(key, value);
                    }
                } else
                    visibleSections.putAll(sections);
            } else {
                visibleSections.clear();
                for (String key : sections.keySet()) {
                    ArrayList<T> value = isExpanded(key) ? new ArrayList<T>() : filterItems(sections.get(key));
                    visibleSections.put(key, value);
                }
            }
        }
    }

    protected boolean isExpanded(String key) {
        return collapsible && expandedSections.contains(key);
    }

    /**
     * Hook for subclasses that supply a filter; the default returns the same list unchanged.
     */
    protected ArrayList<T> filterItems(ArrayList<T> items) {
        return items;
    }

    /**
     * Keys are upper-cased here, while addItem stores the namer's key as returned, so the two
     * refer to the same section only when the namer also returns upper case. Existing sections
     * keep their items, and each new empty section still adds a header row.
     */
    public void addSections(String[] keys) {
        for (String key : keys) {
            if (!sections.containsKey(key.toUpperCase())) {
                ArrayList<T> value = new ArrayList<T>();
                sections.put(key.toUpperCase(), value);
            }
        }
        rebuildVisibleSections();
        notifyDataSetChanged();
    }

    /**
     * Get the item for this position. Position 0 is the header for the first section.
     *
     * @param position the current position
     * @return the item
     */
    public Object getItem(int position) {
        // With no headers the position indexes the single section directly; when the loading entry
        // exists, the position just past the last item maps to it, so with 3 items position 3
        // returns LOADING_MORE_HEADER_NAME.
        if (visibleSections.containsKey(NULL_HEADER_NAME)) {
            //there are no section headers, just return
            if(visibleSections.containsKey(LOADING_MORE_HEADER_NAME)
                    && position == visibleSections.get(NULL_HEADER_NAME).size()){
                return LOADING_MORE_HEADER_NAME;
            }
            return visibleSections.get(NULL_HEADER_NAME).get(position);
        }

        // i counts headers already passed and j counts items in sections already passed, so i + j
        // is the current header's position. With sections A (2 items) and B (1 item), position 3
        // skips A with i = 1 and j = 2, then matches B's header; position 4 reaches B with
        // insection 0 and returns its first item.
        int j = 0;
        int i = 0;
        for (String header : visibleSections.keySet()) {
            if (position == i + j) {
                return header;
            } else {
                i++;
                List<T> items = visibleSections.get(header);
                int insection = position - (i + j);
                if (items.size() < insection + 1)
                    j += items.size();
                else
                    return items.get(insection);
            }
        }
        // Reached only when position lies past the last row.
        return null;
    }

    /**
     * Returns the last item of the last non-empty section in insertion order, read from sections
     * so collapsed or filtered items still count; null when every section is empty.
     */
    public T getLastItem() {
        String key = null;
        for (String k : sections.keySet()) {
            if (!sections.get(k).isEmpty())
                key = k;
        }
        if (key == null)
            return null;

        List<T> items = sections.get(key);
        if (items.isEmpty())
            return null;

        return items.get(items.size() - 1);
    }

    protected Set<String> getSectionNames() {
        return sections.keySet();
    }

    @Override
    public int getItemCount() {
        // Each visible section adds one header row plus its items, so the loading entry, an empty
        // list, adds one row; sections of 2 and 1 items give 5. In headerless mode only items
        // count, plus one for the loading entry.
        int count = 0;
        if (!visibleSections.isEmpty()) {
            if (visibleSections.containsKey(NULL_HEADER_NAME)) {
                count = visibleSections.get(NULL_HEADER_NAME).size();
                if(visibleSections.containsKey(LOADING_MORE_HEADER_NAME)){
                    count++;
                }
            } else {
                for (String header : visibleSections.keySet()) {
                    count++;
                    count += visibleSections.get(header).size();
                }
            }
        }
        if (loadingMore) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && loadingMore) {
            return ITEM_TYPE_EMPTY_FOOTER;
        }
        // A String here is a header key, unless it equals the loading key; anything else is an
        // item.
        Object item = getItem(position);
        if (item instanceof String) {
            if(item.equals(LOADING_MORE_HEADER_NAME)){
                return ITEM_TYPE_LOADING_FOOTER;
            }
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(viewType == ITEM_TYPE_EMPTY_FOOTER){
            return createEmptyFooterHolder(inflater.inflate(getEmptyFooterLayout(), parent, false));
        }
        else if (viewType == ITEM_TYPE_HEADER) {
            return createSectionHeaderHolder(inflater.inflate(getHeaderLayout(), parent, false));
        } else if (viewType == ITEM_TYPE_LOADING_FOOTER) {
            return createLoadingHolder(inflater.inflate(getLoadingLayout(), parent, false));
        } else {
            // Passes the view type, not a position, into getItemLayout; for item rows this is
            // ITEM_TYPE_ITEM.
            return createItemViewHolder(viewType, inflater.inflate(getItemLayout(viewType), parent, false));
        }
    }

    private RecyclerView.ViewHolder createLoadingHolder(View loadingFooter) {
        return new LoadingHolder(loadingFooter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the current data rather than reading it from the holder.
        int viewType = getItemViewType(position);
        if(viewType == ITEM_TYPE_EMPTY_FOOTER) {
            bindEmptyFooter(position, holder);
        }
        else if (viewType == ITEM_TYPE_HEADER) {
            bindSectionHeader(position, holder);
        } else if (viewType == ITEM_TYPE_LOADING_FOOTER) {
            bindLoadingFooter(position, holder);
        } else {
            bindItemViewHolder(position, holder, viewType);
        }
    }

    /**
     * Override this method instead of onBindViewHolder
     */
    protected void bindEmptyFooter(int position, RecyclerView.ViewHolder holder){

    }

    protected abstract void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType);

    /**
     * Visibility is set in both branches because header holders are recycled; a NULL_HEADER_NAME
     * key collapses its row with GONE.
     */
    protected void bindSectionHeader(int position, RecyclerView.ViewHolder holder) {
        String key = (String) getItem(position);
        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;
        if (NULL_HEADER_NAME.equals(key)) {
            sectionHolder.itemView.setVisibility(View.GONE);
        } else {
            sectionHolder.itemView.setVisibility(View.VISIBLE);
            sectionHolder.setArrowExpanded(isExpanded(key));
            sectionHolder.itemView.setPadding(0, position == 0 ? 0 : headerPadding, 0, 0);
            sectionHolder.title.setText(key);
            // Uses the visible list, so the subtitle reflects both filtering and the collapsed
            // state.
            sectionHolder.updateSubtitle(visibleSections.get(key).isEmpty(), isExpanded(key));
        }
    }

    protected SectionHeaderHolder createSectionHeaderHolder(View view) {
        return new SectionHeaderHolder(view);
    }

    protected RecyclerView.ViewHolder createEmptyFooterHolder(View view){
        return new EmptyFooterHolder(view);
    }

    /**
     * Text for the subtitle under empty section headers; returning null keeps the subtitle hidden.
     */
    protected abstract CharSequence getHeaderText();

    protected int getHeaderLayout() {
        return headerLayoutRes;
    }

    protected int getHeaderTextId() {
        return headerTextId;
    }

    protected abstract int getItemLayout(int position);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(int viewType, View view);

    public int getLoadingLayout() {
        return loadingLayoutRes;
    }

    public int getLoadingProgressId() {
        return loadingProgressId;
    }


    public Context getContext() {
        return context;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Empties every section and rebuilds inside the lock, then notifies outside it; the rebuild
     * also drops any loading entry.
     */
    public void clearSections() {
        synchronized (lock) {
            sections.clear();
            rebuildVisibleSections();
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<T> items) {
        addItemsInternal(items, false);
    }

    public void addItems(Collection<T> itemsToAdd, boolean objectsBasedOnEquals) {
        addItemsInternal(itemsToAdd, objectsBasedOnEquals);
    }

    /**
     * Add items to the section adapter and notify data set changed
     * @param items the items to add
     * @param objectsBasedOnEquals if true, items already in their section (by equals) are not added again; if false just add to end
     */
    private void addItemsInternal(Collection<T> items, boolean objectsBasedOnEquals) {
        if (items == null) {
            return;
        }
        for (T item : items) {
            addItem(item, objectsBasedOnEquals);
        }
        // Rebuilds once after the whole batch and notifies the full set, since new items may land
        // in any section.
        rebuildVisibleSections();
        notifyDataSetChanged();
    }

    /**
     * Uses NULL_HEADER_NAME when there is no namer, otherwise the namer's key, and throws
     * RuntimeException if a namer returns NULL_HEADER_NAME. A new key appends a section at the end
     * of the insertion order. With the flag set, an item equal to one already in its section is
     * skipped; otherwise duplicates are kept.
     */
    private void addItem(T item, boolean objectCanBasedOnEquals) {
        synchronized (lock) {
            String sectionName = NULL_HEADER_NAME;
            if (sectionNamer != null) {
                sectionName = sectionNamer.getSectionName(item);
                if (NULL_HEADER_NAME.equals(sectionName))
                    throw new RuntimeException("Section name cannot be '" + NULL_HEADER_NAME + "'");
            }

            ArrayList<T> section = sections.get(sectionName);
            if (section == null) {
                section = new ArrayList<T>();
                sections.put(sectionName, section);
            }

            // don't add duplicates
            if (!(objectCanBasedOnEquals && section.contains(item))) {
                section.add(item);
            }
        }
    }

    /**
     * With collapsible on, every section then counts as expanded and the rebuild leaves only
     * headers; with collapsible off, isExpanded stays false and nothing changes.
     */
    public void expandAllSections() {
        this.expandedSections.clear();
        this.expandedSections.addAll(getSectionNames());
        rebuildVisibleSections();
        notifyDataSetChanged();
    }

    /**
     * Does not rebuild; the new mode takes effect at the next rebuildVisibleSections.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setSelectionListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Only adds or removes the loading entry in visibleSections and notifies one row, doing
     * nothing when the state already matches. With 5 rows, loadMoreHeaderPosition becomes 4 and
     * position 5 is reported inserted, and removal later reports position 5 removed.
     */
    @Override
    public void setLoadingMore(boolean loading) {
        if(loading) {
            if(!visibleSections.containsKey(LOADING_MORE_HEADER_NAME)) {
                loadMoreHeaderPosition = getItemCount() - 1;
                visibleSections.put(LOADING_MORE_HEADER_NAME, new ArrayList<T>());
                notifyItemInserted(loadMoreHeaderPosition + 1);
            }
        }
        else {
            if(visibleSections.containsKey(LOADING_MORE_HEADER_NAME)) {
                visibleSections.remove(LOADING_MORE_HEADER_NAME);
                notifyItemRemoved(loadMoreHeaderPosition + 1);
                loadMoreHeaderPosition = 0;
            }
        }
    }

    private void bindLoadingFooter(int position, RecyclerView.ViewHolder holder) {

    }

    public boolean isSelectable(int position) {
        return true;
    }

    @LayoutRes
    protected int getEmptyFooterLayout(){
        return R.layout.view_empty_footer;
    }

    /**
     * Maps objects to sections
     * 
     * @param <T> The object being displayed.
     */
    public static interface SectionNamer<T> {
        public String getSectionName(T item);
    }

    public interface SelectionListener<T> {
        public void onItemSelected(T item);

        public boolean shouldHandleSection(String section);
    }

    protected class SectionHeaderHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(getHeaderTextId());
            subtitle = (TextView) (itemView.findViewById(android.R.id.text2));
            // Toggling needs a listener, collapsible on, and shouldHandleSection returning false.
            // The title text serves as the key, matching bindSectionHeader, and count is read from
            // sections before toggling so the range covers the section's full size. A toggle
            // returning true hides the items, so count rows after the header are reported removed;
            // otherwise they are reported inserted.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        String key = title.getText().toString();
                        if (!listener.shouldHandleSection(key) && collapsible) {
                            int count = sections.get(key).size();
                            boolean isToggled = toggleSection(title.getText().toString());
                            rebuildVisibleSections();
                            int position = getAdapterPosition();
                            if (isToggled) {
                                notifyItemRangeRemoved(position + 1, count);
                            } else {
                                notifyItemRangeInserted(position + 1, count);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Set the rotation of the arrow view, if there is one, to match the expanded state
         */
        public void setArrowExpanded(boolean expanded) {
            // Rotation is 0 for keys in expandedSections and 90 otherwise, the same end angles
            // that toggleSection animates to.
            View arrowView = getArrowView();
            if (arrowView != null) {
                arrowView.setRotation(expanded ? 0 : 90);
            }
        }

        public void updateSubtitle(boolean isEmpty, boolean expanded) {
            if (subtitle != null) {
                // Visible only for an empty visible list with non-null header text in a section
                // not in expandedSections.
                subtitle.setVisibility(isEmpty && getHeaderText() != null && !expanded ? View.VISIBLE : View.GONE);
                subtitle.setText(getHeaderText());
            }
        }

        /**
         * Returns true when the key is added to expandedSections, which the click handler treats
         * as hiding the items; the arrow turns over 150 ms.
         */
        private boolean toggleSection(String key) {
            if (isExpanded(key)) {
                expandedSections.remove(key);
                collapseArrow(getArrowView());
                return false;
            } else {
                expandedSections.add(key);
                expandArrow(getArrowView());
                return true;
            }
        }

        public void collapseArrow(View arrow) {
            if (arrow != null) {
                arrow.animate().setDuration(150).rotation(90);
            }
        }

        public void expandArrow(View arrow) {
            if (arrow != null) {
                arrow.animate().setDuration(150).rotation(0);
            }
        }

        /**
         * Returns a view that rotates 90 degrees when the section header is clicked, or null if there is none
         */
        @Nullable
        protected View getArrowView(){
            return null;
        }
    }

    private class EmptyFooterHolder extends RecyclerView.ViewHolder{

        public EmptyFooterHolder(View itemView) {
            super(itemView);

        }
    }

    protected class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(getLoadingProgressId());
        }
    }

    /**
     * Base for item holders: a click reports the item at this holder's layout position to the
     * listener when isSelectable allows it. The cast to T is unchecked, so the position must hold
     * an item row.
     */
    protected class ClickableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ClickableHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null && isSelectable(getLayoutPosition())) {
                listener.onItemSelected((T) getItem(getLayoutPosition()));
            }
        }
    }
}
