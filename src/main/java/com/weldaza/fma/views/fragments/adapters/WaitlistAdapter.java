/*
 * Binds WaitlistEntry items to row_waitlist rows for SectionedAdapter, grouping them by start day.
 * The showDuration flag fixed at construction decides whether an end time is shown. Each bind
 * writes every view of the row and clears those whose value is missing, so a reused row shows
 * nothing of its previous entry.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.adapters.SectionedAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The client's waitlist entries by day: the class, its time (with its end when the studio shows class
 * durations), teacher, location and the client's position on the waitlist.
 */
public class WaitlistAdapter extends SectionedAdapter<WaitlistEntry> {

    private final DateFormat timeFormat = DateFormats.getTimeFormat();
    private final boolean showDuration;

    public WaitlistAdapter(FragmentActivity activity, List<WaitlistEntry> entries, boolean showDuration) {
        super(activity, R.layout.collapsible_header_row, android.R.id.text1, entries, new SectionNamer<WaitlistEntry>() {
            // The section name is the entry's start day in this pattern, uppercased. Entries
            // without a start all share the empty name.
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");
            @Override
            public String getSectionName(WaitlistEntry entry) {
                return entry.getStartDateTime() != null
                        ? dayFormat.format(entry.getStartDateTime()).toUpperCase()
                        : "";
            }
        });
        this.showDuration = showDuration;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return new EntryHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        WaitlistEntry entry = (WaitlistEntry) getItem(position);
        EntryHolder entryHolder = (EntryHolder) holder;

        // Class names are HTML-decoded. A null name clears the view instead of being passed to
        // Html.fromHtml.
        entryHolder.name.setText(entry.getClassName() != null ? Html.fromHtml(entry.getClassName()) : null);
        // With no start the time is left empty. An end is added only when showDuration is on and
        // the entry has one; otherwise the start alone is shown.
        if (entry.getStartDateTime() == null) {
            entryHolder.time.setText(null);
        } else if (showDuration && entry.getEndDateTime() != null) {
            entryHolder.time.setText(String.format("%s - %s", timeFormat.format(entry.getStartDateTime()),
                    timeFormat.format(entry.getEndDateTime())));
        } else {
            entryHolder.time.setText(timeFormat.format(entry.getStartDateTime()));
        }
        // Missing name parts count as empty strings and the joined result is trimmed. A first name
        // with no last name joins to the first name plus a space, which trims to the first name
        // alone. Two missing parts give "", which hides the teacher line below.
        String staffName = TextUtils.join(" ", new String[]{
                entry.getTrFirstName() != null ? entry.getTrFirstName() : "",
                entry.getTrLastName() != null ? entry.getTrLastName() : ""}).trim();
        entryHolder.staff.setVisibility(staffName.isEmpty() ? View.GONE : View.VISIBLE);
        entryHolder.staff.setText(staffName);
        entryHolder.location.setText(entry.getLocationName());
        // The position is passed as the format argument of the waitlist_position string resource.
        // A missing position clears the view.
        entryHolder.position.setText(entry.getPosition() != null
                ? getContext().getString(R.string.waitlist_position, entry.getPosition()) : null);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.row_waitlist;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    private class EntryHolder extends ClickableHolder {
        TextView name;
        TextView time;
        TextView staff;
        TextView location;
        TextView position;

        EntryHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.waitlist_class_name);
            time = (TextView) view.findViewById(R.id.waitlist_time);
            staff = (TextView) view.findViewById(R.id.waitlist_staff);
            location = (TextView) view.findViewById(R.id.waitlist_location);
            position = (TextView) view.findViewById(R.id.waitlist_position);
        }
    }
}
