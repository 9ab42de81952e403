/*
 * Feeds a tab's session loader with enrollments. createRequest builds a GetEnrollmentsRequest for
 * the loader's date and the tab's program IDs, with this object as both listeners. reload starts
 * that request, and adaptResponse turns the reply into a date-sorted list adapter. createFragment
 * maps a tapped ClassSchedule to its enrollment detail screen.
 */
package com.weldaza.fma.views.enrollments.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.api.request2.GetEnrollmentsRequest;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.ClassScheduleAdapter2;
import com.galrelor.android.util.api.request.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the multi-day enrollments (workshops) of a tab's programs for the year from the loader's date (SOAP
 * GetEnrollments) and lists them by start date; a tapped enrollment opens its detail.
 */
public class EnrollmentListTab extends SessionLoader<GetEnrollmentsResponse> {

    /**
     * @param session the studio's session; the enrollment list reads the studio's settings itself
     */
    public EnrollmentListTab(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
    }

    @Override
    public void reload() {
        // The superclass reload runs first, and then the request from getRequest is executed as a
        // SOAP call.
        super.reload();
        ((SoapRequest<?, ?>) getRequest()).execute();
    }

    @Override
    protected String getErrorMessage(Exception exception) {
        // The error text is the exception's own message, which can be null.
        return exception.getMessage();
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adaptResponse(GetEnrollmentsResponse response) {
        // A null list becomes an empty one. Sorting a copy means the response's own list is never
        // reordered.
        List<ClassSchedule> enrollments = response.getEnrollments() != null
                ? new ArrayList<>(response.getEnrollments()) : new ArrayList<ClassSchedule>();
        Collections.sort(enrollments, GetEnrollmentsResponse.getClassScheduleByDate());

        // The first response creates the adapter. Later responses clear its sections and refill
        // it, so the list keeps one adapter.
        ClassScheduleAdapter2 adapter = (ClassScheduleAdapter2) getAdapter();
        if (adapter == null) {
            return new ClassScheduleAdapter2(getContext(), enrollments);
        }
        adapter.clearSections();
        adapter.addItems(enrollments);
        return adapter;
    }

    @Override
    protected BaseRequest<GetEnrollmentsResponse> createRequest() {
        return new GetEnrollmentsRequest(date, getTab().getProgramIDs(), this, this);
    }

    @Override
    public Fragment createFragment(Object arg) {
        // Any argument that is not a ClassSchedule opens nothing.
        if (!(arg instanceof ClassSchedule)) return null;

        return Navigator.enrollmentDetailFragment((ClassSchedule) arg, false);
    }
}
