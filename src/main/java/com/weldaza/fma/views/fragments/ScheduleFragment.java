/*
 * Shows upcoming appointments using the visit-list behaviour inherited from MyClassesFragment2.
 * filterVisits keeps only appointment visits that are neither past nor late-cancelled. reload
 * calls only loadVisits, and the waitlist step just displays the loaded visits and clears the
 * progress indicators. Selecting a visit copies its time, name, staff and location into a
 * ScheduleItem and opens the appointment detail screen, which requires a MainNavigationActivity
 * host.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.d.a.b.rules.VisitRules;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;

import java.util.Iterator;
import java.util.List;

public class ScheduleFragment extends MyClassesFragment2 {


    @Override
    protected int getEmptyMessageId() {
        return R.string.appointment_main_schedule_empty;
    }


    @Override
    protected void filterVisits(List<Visit> visits) {
        Iterator<Visit> it = visits.iterator();
        while (it.hasNext()) {
            Visit v = it.next();
            // A visit stays only if all three tests pass. For example, an appointment that has
            // already ended fails the isPast test and is removed.
            if (!(VisitRules.hasAppointment(v) && !VisitRules.isPast(v) && !VisitRules.isLateCancelled(v))) {
                it.remove();
            }
        }
    }

    @Override
    protected void reload() {

        loadVisits();
    }

    /**
     * No waitlist is fetched here; the visits already loaded are shown as they are.
     */
    @Override
    protected void loadWaitlist() {
        showVisitList(visits);
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onItemSelected(Object item) {
        // The items are assumed to be Visit objects, and only the session type's name is carried
        // over from the visit.
        Visit clicked = (Visit) item;
        ScheduleItem si = new ScheduleItem();

        SessionType st = new SessionType();
        st.setName(clicked.getName());

        si.setStartDateTime(clicked.getStartDateTime());
        si.setEndDateTime(clicked.getEndDateTime());
        si.setSessionType(st);
        si.setStaff(clicked.getStaff());
        si.setLocation(clicked.getLocation());
        MainNavigationActivity activity = (MainNavigationActivity) this.getActivity();
        activity.showFragment(Navigator.appointmentDetailFragment(si, clicked));
    }

}
