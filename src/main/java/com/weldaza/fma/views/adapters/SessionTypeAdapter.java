/*
 * Shows session types in a RecyclerView grouped into collapsible sections, one per program name in
 * upper case. The base SectionedAdapter drives view creation and binding; this subclass supplies
 * the header holder with its direction-aware arrow and the row holder that shows a title and an
 * optional description whose height is set by the line count given to the constructor.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.SessionType;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;
import java.util.Locale;

public class SessionTypeAdapter extends SectionedAdapter<SessionType> {
    /**
     * Number of lines the description shows; 0 hides the description in every row.
     */
    private int lines;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int itemViewType, View itemView) {
        return createRowHolder(itemViewType, itemView);
    }

    public SessionTypeAdapter(Context context, List<SessionType> items, int maxlines) {
        super(context,
                R.layout.collapsible_header_row,
                android.R.id.text1,
                items,
                new SectionNamer<SessionType>() {
                    @Override
                    public String getSectionName(SessionType item) {
                        // Items without a program name share one section whose name is empty.
                        return item.getProgramName() != null ? item.getProgramName().toUpperCase() : "";
                    }
                });

        lines = maxlines;
        // Header holders read this flag when they are built and show their arrow icon only while
        // it is true.
        collapsible = true;
    }

    @Override
    protected SectionHeaderHolder createSectionHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    protected RowHolder createRowHolder(int itemViewType, View itemView) {
        return new RowHolder(itemView);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int sectionIndex) {
        SessionType item = (SessionType) getItem(position);
        RowHolder rowHolder = (RowHolder) holder;

        // Converts 10 dp to pixels for the current screen; at a density of 2.0 this gives 20 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());
        rowHolder.row.setPadding(padding, padding, padding, padding);

        // Name and description are parsed as HTML, so tags in them are rendered rather than shown
        // as text.
        rowHolder.title.setText(Html.fromHtml(item.getName()));
        rowHolder.description.setText(Html.fromHtml(item.getDescription()));

        // Checks the text after HTML parsing; the else branch sets VISIBLE again because holders
        // are recycled between rows and may have been hidden before.
        if (lines == 0 || TextUtils.isEmpty(rowHolder.description.getText())) {
            rowHolder.description.setVisibility(View.GONE);
        } else {
            rowHolder.description.setVisibility(View.VISIBLE);
            rowHolder.description.setLines(lines);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.appointment_row;
    }

    private class HeaderHolder extends SectionHeaderHolder {
        IconTextView arrowIcon;

        public HeaderHolder(View view) {
            super(view);
            arrowIcon = (IconTextView) view.findViewById(R.id.rightIcon);
            // The caret points in the reading direction: left for right-to-left locales, right
            // otherwise.
            FontAwesomeIcons icon = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? FontAwesomeIcons.fa_caret_left
                    : FontAwesomeIcons.fa_caret_right;
            // Iconify draws the icon from its key written inside braces.
            arrowIcon.setText("{" + icon.key() + "}");
            arrowIcon.setVisibility(collapsible ? View.VISIBLE : View.GONE);
        }

        @Override
        protected View getArrowView() {
            return arrowIcon;
        }
    }

    private class RowHolder extends ClickableHolder {
        View row;
        TextView title;
        TextView description;

        public RowHolder(View view) {
            super(view);

            row = view.findViewById(R.id.row);
            title = (TextView) view.findViewById(android.R.id.text1);
            description = (TextView) view.findViewById(R.id.appointment_description);
        }
    }
}
