/*
 * Shows schedule items in a sectioned RecyclerView list, grouping them under headers built from
 * each item's start date. The constructor hands the superclass a header layout and a section
 * namer, and keeps the gym settings for later binding. Each row shows a start–end time range and,
 * when the settings allow and a staff name exists, the instructor's name.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ScheduleListAdapter extends SectionedAdapter<ScheduleItem> {
    /**
     * Short locale time style, shared by every bind, so both ends of a range use the same format.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    private GymSettings settings;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int position, View v) {
        return createScheduleHolder(position, v);
    }

    public ScheduleListAdapter(Context context, List<ScheduleItem> items, GymSettings settings) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, items, new SectionNamer<ScheduleItem>() {
            // The uppercased result is locale-dependent, e.g. a Monday 4 March becomes "MONDAY /
            // MARCH 04".
            private DateFormat headerFormat = new SimpleDateFormat("EEEE / MMMM dd");
            @Override
            public String getSectionName(ScheduleItem item) {
                // Items without a start date get an empty section name.
                if (item.getStartDateTime() != null)
                    return headerFormat.format(item.getStartDateTime()).toUpperCase();
                else
                    return "";
            }
        });

        this.settings = settings;
    }

    protected ScheduleHolder createScheduleHolder(int position, View v) {
        return new ScheduleHolder(v);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        // The position is passed on unchanged to the superclass lookup, and the result is cast to
        // ScheduleItem.
        ScheduleItem schedule = (ScheduleItem) getItem(position);
        ScheduleHolder holder = (ScheduleHolder) viewHolder;

        String startTime = timeFormat.format(schedule.getStartDateTime());
        String endTime = timeFormat.format(schedule.getEndDateTime());

        Staff staff = schedule.getStaff();

        // A whitespace-only name counts as missing, so the name row is hidden exactly as for a
        // null staff.
        if (staff != null && staff.getName() != null && !"".equals(staff.getName().trim()) &&
                settings.isInstructorNameAvailable()) {
            holder.timeRange.setVisibility(View.VISIBLE);
            holder.timeRange.setText(String.format("%s - %s", startTime, endTime));
            holder.staffName.setVisibility(View.VISIBLE);
            // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
            holder.staffName.setText(Html.fromHtml(staff.getName()));
        } else {
            holder.timeRange.setVisibility(View.VISIBLE);
            holder.timeRange.setText(String.format("%s - %s", startTime, endTime));
            // INVISIBLE keeps the row height the same and hides any name left from a recycled
            // holder.
            holder.staffName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected CharSequence getHeaderText() {
        return getContext().getResources().getString(R.string.no_slots_available);
    }

    @Override
    protected int getItemLayout(int section) {
        return R.layout.appointment_bookable_items_row;
    }

    private class ScheduleHolder extends ClickableHolder {

        TextView timeRange;
        TextView staffName;

        public ScheduleHolder(View view) {
            super(view);
            // Both views are looked up once here and reused on every bind.
            timeRange = (TextView) view.findViewById(android.R.id.text1);
            staffName = (TextView) view.findViewById(android.R.id.text2);
        }
    }

}
