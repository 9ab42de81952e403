/*
 * Shows class schedule entries as rows of a sectioned RecyclerView list, each with the class name,
 * a date range, a start–end time, the trainer and the days of the week. The constructor fixes the
 * time and date formats once, and bindItemViewHolder passes every item through them. Rows whose
 * availability flag is not TRUE are both unselectable and drawn disabled. Whether the trainer line
 * shows is decided in the view holder, once per holder, from the gym settings.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.util.StringUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Set;

public class ClassScheduleAdapter2 extends SectionedAdapter<ClassSchedule> {
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    /**
     * Item holder creation goes through createViewHolder, so a subclass can change the holder type
     * by overriding that single method.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int type, View view) {
        return createViewHolder(type, view);
    }

    /**
     * The third superclass argument is passed as null.
     */
    public ClassScheduleAdapter2(Context context, List<ClassSchedule> objects) {
        super(context, objects, null);

        timeFormat = DateFormats.getTimeFormat();

        //don't want day of week
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    @Override
    public boolean isSelectable(int position) {
        // Only an explicit Boolean.TRUE makes a row selectable. Calling equals on TRUE means a
        // null availability is treated as false rather than throwing.
        ClassSchedule item = (ClassSchedule) getItem(position);
        return Boolean.TRUE.equals(item.getIsAvailable());
    }

    protected ClassScheduleViewHolder createViewHolder(int viewType, View view) {
        return new ClassScheduleViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int type) {
        ClassSchedule schedule = (ClassSchedule) getItem(position);
        ClassScheduleViewHolder viewHolder = (ClassScheduleViewHolder) holder;

        // The enabled state mirrors isSelectable, so unavailable classes look disabled as well as
        // refusing selection.
        viewHolder.row.setEnabled(isSelectable(position));

        // A missing start time shows the "time TBD" string. A missing end time becomes empty, so
        // such a row reads as the TBD text followed by " - ".
        String startTime = schedule.getStartTime() != null
                ? timeFormat.format(schedule.getStartTime())
                : getContext().getString(R.string.enrollment_time_tbd);
        String endTime = schedule.getEndTime() != null
                ? timeFormat.format(schedule.getEndTime())
                : "";

        // Both dates are formatted in the locale's SHORT style without a null check, so a schedule
        // must have a start and an end date to bind.
        String dateRange = String.format("%s - %s",
                dateFormat.format(schedule.getStartDate()),
                dateFormat.format(schedule.getEndDate()));

        String timeRange = String.format("%s - %s", startTime, endTime);

        viewHolder.name.setText(schedule.getClassDescription().getName());
        viewHolder.dateRange.setText(dateRange);
        viewHolder.time.setText(timeRange);

        // Strip HTML from the trainer name
        Staff staff = schedule.getStaff();
        String staffName = "";
        if (staff != null) {
            // Html.fromHtml followed by toString drops tags and decodes entities, so a name such
            // as "<b>A &amp; B</b>" shows as "A & B". Without staff the text is blank.
            staffName = Html.fromHtml(staff.getName()).toString();
        }
        viewHolder.trainer.setText(staffName);

        // Only the keys of the days map are shown, joined with " - " in the set's iteration order;
        // the map's values are not used here.
        Set<String> days = schedule.getDaysOfWeekString().keySet();
        viewHolder.daysOfWeek.setText(StringUtils.join(days.toArray(new String[days.size()]), " - "));
    }

    @Override
    protected int getItemLayout(int type) {
        return R.layout.enrollment_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    public class ClassScheduleViewHolder extends SectionedAdapter<ClassSchedule>.ClickableHolder {
        TextView name;
        TextView trainer;
        TextView dateRange;
        TextView time;
        TextView daysOfWeek;
        View row;

        public ClassScheduleViewHolder(View view) {
            super(view);
            this.name = (TextView)view.findViewById(R.id.enrollment_name);
            this.trainer = (TextView)view.findViewById(R.id.enrollment_trainer);
            this.dateRange = (TextView)view.findViewById(R.id.enrollment_date_range);
            this.time = (TextView)view.findViewById(R.id.enrollment_time);
            this.daysOfWeek = (TextView)view.findViewById(R.id.enrollment_days_of_week);
            this.row = view.findViewById(R.id.class_row);

            // Visibility is set once, when the holder is built, rather than on each bind. Missing
            // settings count as "not available".
            GymSettings settings = Application.getInstance().getCredentialsManager().getGymSettings();
            boolean isInstructorNameAvailable;
            if (settings != null) {
                isInstructorNameAvailable = settings.isInstructorNameAvailable();
            } else {
                isInstructorNameAvailable = false;
            }

            if (isInstructorNameAvailable) {
                this.trainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the trainer's space, so the row layout does not
                // shift.
                this.trainer.setVisibility(View.INVISIBLE);
            }
        }

    }
}
