/*
 * Supplies Visit items to SectionedAdapter, together with the header row layout and a SectionNamer
 * that names each visit's day. SectionedAdapter then asks this class for the row layout, a holder
 * and the binding of each item. The two flags fixed at construction decide whether a teacher line
 * and the unconfirmed-waitlist notice may appear. Each bind sets every view of the row, so a
 * reused row keeps nothing from its last visit.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.views.adapters.SectionedAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The client's upcoming visits by day. A visit the client got from the waitlist and has not confirmed yet says
 * so, unless the studio hides waitlist confirmations.
 */
public class VisitsAdapter extends SectionedAdapter<Visit> {

    private final DateFormat timeFormat = DateFormats.getTimeFormat();
    private final boolean showStaff;
    private final boolean disableWaitlistConfirmation;

    public VisitsAdapter(FragmentActivity activity, List<Visit> visits, boolean showStaff, boolean disableWaitlistConfirmation) {
        super(activity, R.layout.collapsible_header_row, android.R.id.text1, visits, new SectionNamer<Visit>() {
            // A visit's section name is its start day in this pattern: full weekday, a slash, full
            // month name and day of month, all uppercased. Visits with no start time all share the
            // empty name.
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");
            @Override
            public String getSectionName(Visit visit) {
                return visit.getStartDateTime() != null
                        ? dayFormat.format(visit.getStartDateTime()).toUpperCase()
                        : "";
            }
        });
        this.showStaff = showStaff;
        this.disableWaitlistConfirmation = disableWaitlistConfirmation;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return new VisitHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        Visit visit = (Visit) getItem(position);
        VisitHolder visitHolder = (VisitHolder) holder;

        visitHolder.name.setText(Html.fromHtml(visit.getName()));
        // The time line takes one of three forms. It shows the TBD text when there is no start or
        // the time is not set yet, the start alone when the end is missing, and otherwise "start -
        // end" in timeFormat.
        if (visit.getStartDateTime() == null || visit.isVisitTimeTBD()) {
            visitHolder.time.setText(R.string.enrollment_time_tbd);
        } else if (visit.getEndDateTime() == null) {
            visitHolder.time.setText(timeFormat.format(visit.getStartDateTime()));
        } else {
            visitHolder.time.setText(String.format("%s - %s", timeFormat.format(visit.getStartDateTime()),
                    timeFormat.format(visit.getEndDateTime())));
        }
        // The teacher line needs the flag, a staff record and a non-empty name, and is otherwise
        // GONE so the row closes up. The name is HTML-decoded like the visit name.
        if (showStaff && visit.getStaff() != null && !TextUtils.isEmpty(visit.getStaff().getName())) {
            visitHolder.staff.setVisibility(View.VISIBLE);
            visitHolder.staff.setText(Html.fromHtml(visit.getStaff().getName()));
        } else {
            visitHolder.staff.setVisibility(View.GONE);
        }
        // With no location the text is set to null, which clears whatever a reused row showed.
        visitHolder.location.setText(visit.getLocation() != null ? visit.getLocation().getName() : null);
        // The waitlist notice shows only for unconfirmed visits, and never when the studio has
        // turned waitlist confirmation off.
        visitHolder.confirmation.setVisibility(!disableWaitlistConfirmation && !visit.isConfirmed()
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.row_visits;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    private class VisitHolder extends ClickableHolder {
        TextView name;
        TextView time;
        TextView staff;
        TextView location;
        TextView confirmation;

        VisitHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.visit_name);
            time = (TextView) view.findViewById(R.id.visit_time);
            staff = (TextView) view.findViewById(R.id.visit_staff);
            location = (TextView) view.findViewById(R.id.visit_location);
            confirmation = (TextView) view.findViewById(R.id.visit_waitlist_confirmation);
        }
    }
}
