/*
 * Shows multiday enrollments in the schedule screen by plugging an EnrollmentListTab presenter
 * into the shared schedule fragment. When a ClassSchedule item is tapped, it logs an analytics
 * event. createPresenter hides the calendar button and resets the selected date before building
 * the presenter.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.views.enrollments.list.EnrollmentListTab;

import java.util.Date;

public class MultidayEnrollmentFragment extends AbstractScheduleFragment<EnrollmentListTab> {
    @Override
    protected void createPresenter() {
        setCalendarButtonVisible(false);
        getSelectedDate().setTime(new Date()); //Always show the current date for multiday enrollments

        setPresenter(new EnrollmentListTab(getActivity(), getDataSource(), mboTab));
    }
    @Override
    public void onItemSelected(Object item) {
        // Base handling runs for every item, including null; the event below is logged only for
        // ClassSchedule items.
        super.onItemSelected(item);

        if (item != null && item instanceof ClassSchedule) {
            ClassSchedule schedule = (ClassSchedule)item;

            // The class count falls back to 0 when getClasses() is null, so a schedule without a
            // class list logs 0 instead of throwing.
            AnalyticsTracker.getInstance()
                    .logAmplitudeEvent("(Schedule) | Tapped Segment",
                            "Program type", "Multiday Enrollment",
                            "Multiday class count", schedule.getClasses() != null ? schedule.getClasses().size() : 0,
                            "Multiday enrollment ID", schedule.getId());
        }
    }

}
