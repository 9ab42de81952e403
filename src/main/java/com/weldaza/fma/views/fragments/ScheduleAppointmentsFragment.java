package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.enrollments.list.SessionLoader;
import com.weldaza.fma.views.enrollments.list.SessionTypeLoader;

/**
 * The menu's appointment tab: the appointment types of the tab's programs; a tapped type lists its bookable times.
 */
public class ScheduleAppointmentsFragment extends AbstractScheduleFragment<SessionLoader<?>> {
    @Override
    protected void createPresenter() {
        setCalendarButtonVisible(false);
        setPresenter(new SessionTypeLoader(getActivity(), getDataSource(), mboTab));
    }
}
