/*
 * Loads the session types for a tab's programs through a SOAP request and shows them grouped by
 * program in a SessionTypeAdapter. reload creates the request through the base class and then
 * executes it; the response comes back through the base loader's listener methods, and tapping a
 * session type opens its appointment items.
 */
package com.weldaza.fma.views.enrollments.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.soap.SoapRequest;
import com.weldaza.fma.api.request2.GetSessionTypesRequest;
import com.weldaza.fma.d.a.b.rules.SoapRequests.SessionTypeFilter;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.SessionTypeAdapter;
import com.galrelor.android.util.api.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw SessionLoader type, so adaptResponse receives Object and casts it.
 */
public class SessionTypeLoader extends SessionLoader {
    private GymSessionManager session;

    public SessionTypeLoader(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
        this.session = session;
    }

    @Override
    public void reload() {
        // The base reload only creates the request; it is sent here, and the cast needs
        // buildRequest to return a SoapRequest.
        super.reload();
        ((SoapRequest<?, ?>) getRequest()).execute();
    }

    @Override
    protected String getErrorMessage(Exception exception) {
        return exception.getMessage();
    }

    @Override
    protected RecyclerView.Adapter adaptResponse(Object response) {
        return buildAdapter((GetSessionTypesResponse)response);
    }

    @Override
    protected BaseRequest createRequest() {
        return buildRequest();
    }

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> buildAdapter(GetSessionTypesResponse response) {
        List<SessionType> items = response.getSessionTypes();
        // Copies the list so the adapter does not hold the response's own list; a null list
        // becomes empty.
        List<SessionType> filteredItems = items != null ? new ArrayList<SessionType>(items) : new ArrayList<SessionType>();
        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // Without gym settings the line count is 0, which hides descriptions; it only takes effect
        // when a new adapter is created.
        int lines = settings != null ? settings.getAppointmentsDescriptionLines() : 0;

        SessionTypeAdapter adapter = (SessionTypeAdapter) getAdapter();
        if (adapter == null) {
            adapter = new SessionTypeAdapter(getContext(), filteredItems, lines);
        }

        // A reused adapter has its sections cleared before the new items are added.
        adapter.clearSections();
        adapter.addItems(filteredItems);

        return adapter;
    }

    protected SoapRequest<SessionTypeFilter, GetSessionTypesResponse> buildRequest() {
        return new GetSessionTypesRequest(getTab().getProgramIDs(), this, this);
    }

    @Override
    public Fragment createFragment(Object arg) {
        if (!(arg instanceof SessionType)) return null;

        return Navigator.appointmentItemsFragment((SessionType) arg);
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        session = GymSessionManager.getInstance(context);
    }
}
