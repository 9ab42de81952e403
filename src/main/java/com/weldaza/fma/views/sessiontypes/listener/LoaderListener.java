/*
 * Receives a loader's outcome: the adapter built from its response, or the error message for a
 * failed request.
 */
package com.weldaza.fma.views.sessiontypes.listener;

import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.views.enrollments.list.SessionLoader;

public interface LoaderListener {
    public void onDataLoaded(SessionLoader<?> loader, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter);
    public void onDataError(SessionLoader<?> loader, String message);
}
