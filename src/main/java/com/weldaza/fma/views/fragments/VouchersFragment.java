/*
 * Loads the user's vouchers from the server on every resume and every refresh, sorts them by
 * expiry date from earliest to latest, and lists them. onResume and onRefresh both lead to
 * loadVouchers. loadVouchers cancels any pending request, shows a loading dialog unless a refresh
 * is already in progress, and enqueues a new request that is held in a field and cancelled on
 * pause. Both the response path and the error path close the dialog and stop the refresh
 * indicator.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.GetVouchersRequest;
import com.weldaza.fma.model.enums.PKVVoucherSortOrder;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.adapters.VoucherListAdapter;
import com.galrelor.data.session.SessionManager;

import java.util.Collections;
import java.util.List;

/**
 * Fragment that shows the user's vouchers, soonest to expire first.
 */
public class VouchersFragment extends RefreshableListFragment {

    /**
     * The in-flight vouchers call, or null when there is none.
     */
    private GetVouchersRequest vouchersRequest;

    public VouchersFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_vouchers, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes the list show the server's current vouchers whenever the
        // screen comes back.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vouchersRequest != null) {
            vouchersRequest.cancel();
            vouchersRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        loadVouchers();
    }

    private void loadVouchers() {
        // The loading dialog is skipped while the refresh indicator is already showing, so only
        // one progress indicator appears.
        if (!isRefreshing()) getDialogHelper().showLoadingDialog();
        String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        String token = SessionManager.getToken() != null ? SessionManager.getToken().getAccessToken() : "";

        // Cancels an earlier load so that only the newest response fills the list.
        if (vouchersRequest != null) vouchersRequest.cancel();

        if (!isRefreshing()) getDialogHelper().showLoadingDialog();

        vouchersRequest = new GetVouchersRequest(gymId, token,
                response -> {
                    if (response != null && response.isSuccess()) {
                        // Sorted in place, earliest expiry date first.
                        List vouchers = response.getExpanded();
                        Collections.sort(vouchers, PKVVoucherSortOrder.EXP_DATE_ASC.getComparator());
                        // The adapter is replaced only on a successful response, so an
                        // unsuccessful one leaves the previous list on screen.
                        setListAdapter(new VoucherListAdapter(getActivity(), vouchers));

                    }
                    // Runs for every response, successful or not, so the dialog and the refresh
                    // indicator never stay up after a reply.
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                }, error -> {
                    // show error dialog
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                    getDialogHelper().showErrorDialog(error);
                });
        vouchersRequest.enqueue();
    }

    /**
     * Left empty so that no divider is added between voucher rows.
     */
    @Override
    public void addItemDivider(RecyclerView recyclerView) {
        //override with empty impl
    }
}
