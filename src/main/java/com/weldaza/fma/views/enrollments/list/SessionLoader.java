/*
 * Base for loaders that fetch one kind of response and turn it into a RecyclerView adapter for a
 * tab. Subclasses supply the request, the adapter building, the error text and the fragment opened
 * for a tapped item; reload replaces any pending request, and responses come back through the
 * Volley listener methods, which report the adapter or an error message to the registered
 * LoaderListener.
 */
package com.weldaza.fma.views.enrollments.list;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.views.sessiontypes.listener.LoaderListener;
import com.galrelor.android.util.api.request.BaseRequest;

import java.util.Date;

public abstract class SessionLoader<T> implements Response.ErrorListener, Response.Listener<T> {

    private LoaderListener listener;
    private BaseRequest<T> request;
    /**
     * Bound to the looper of the thread that constructs the loader; adapter building and listener
     * calls are posted to it.
     */
    protected Handler handler = new Handler();

    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    private MBOTab tab;
    protected Date date;
    private Context context;
    /**
     * Runs on a background thread before the adapter is built, so overrides must not touch views.
     */
    protected void onBeforeLoad() {
        // Sub-classes can override
    }

    public SessionLoader(Context context, MBOTab tab) {
        this.context = context;
        this.tab = tab;
    }

    public void reload() {
        // A still pending request is canceled first so an older response cannot arrive after the
        // newer request was made.
        if (request != null) {
            request.cancel();
        }
        request = createRequest();
    }

    public void cancel() {
        if (request == null) {
            return;
        }
        request.cancel();
        request = null;
    }

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final T response) {
        if (listener != null) {
            // Nothing is done without a listener; otherwise onBeforeLoad runs on a new thread and
            // the adapter is then built on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onBeforeLoad();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no context attached the adapter is not rebuilt and the listener
                            // receives the previous one, which may be null.
                            if(getContext() != null) {
                                adapter = adaptResponse(response);
                            }

                            if (listener != null) {
                                listener.onDataLoaded(SessionLoader.this, adapter);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            listener.onDataError(this, getErrorMessage(error));
        }
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    protected BaseRequest<T> getRequest() {
        return request;
    }

    protected abstract String getErrorMessage(Exception exception);

    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adaptResponse(T response);
    protected abstract BaseRequest<T> createRequest();
    public abstract Fragment createFragment(Object arg);

    public MBOTab getTab() {
        return tab;
    }

    public void setTab(MBOTab tab) {
        this.tab = tab;
    }
}
