/*
 * Sends a cancel-visit call through the account service for one visit and passes the returned
 * VisitCancelModel, or the error, to a VisitCancelCallback. The cancelling flag is true only while
 * that call is pending, and cancel() stops the call and detaches the listener.
 */
package com.weldaza.fma.domain.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

public class VisitCancelPresenter extends BasePresenter {
    public interface VisitCancelCallback {
        void onCancelled(VisitCancelModel visit);
        void onCancelStatusError(Exception e);
    }

    private VisitCancelCallback listener;
    /**
     * Read through isCancelling by AppointmentPresenter.isLoading. Set true before the request,
     * and false on response, error or cancel.
     */
    private boolean cancelling = false;
    private BaseRequest<VisitCancelModel> cancelRequest;

    public VisitCancelCallback getListener() {
        return listener;
    }

    public void setListener(VisitCancelCallback listener) {
        this.listener = listener;
    }

    public void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    /**
     * Any earlier call is cancelled first, so only one is pending. A visitId of 0 sends nothing
     * and reports a locally built model marked cancellable, without changing the cancelling flag.
     */
    public void cancelVisit(long visitId, int siteId) {
        if (cancelRequest != null) {
            cancelRequest.cancel();
        }
        if (visitId == 0L) {
            // without a visit id no request is made; the visit is reported as cancellable
            if (getListener() != null) {
                VisitCancelModel model = new VisitCancelModel();
                model.isCancellable = VisitCancelStatus.CANCELLABLE.ordinal();
                getListener().onCancelled(model);
            }
        } else {
            setCancelling(true);
            String siteIdString = String.valueOf(siteId);
            cancelRequest = ApiProvider.getInstance().getAccountService()
                    .cancelVisit(siteIdString, visitId, new Response.Listener<VisitCancelModel>() {
                                @Override
                                public void onResponse(VisitCancelModel visitCancelModel) {
                                    handleCancelResponse(visitCancelModel);
                                }

                                public void handleCancelResponse(VisitCancelModel model) {
                                    setCancelling(false);
                                    if (getListener() != null) {
                                        getListener().onCancelled(model);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    setCancelling(false);
                                    if (getListener() != null) {
                                        getListener().onCancelStatusError(volleyError);
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * The listener is cleared, so setListener must be called again before the next cancelVisit if
     * its result is wanted.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (cancelRequest != null) {
            cancelRequest.cancel();
            setCancelling(false);
            cancelRequest = null;
        }
        listener = null;
    }
}
