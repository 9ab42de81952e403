/*
 * Lists the signed-in client's purchases from the past year, in the reverse of the date
 * comparator's order. reload runs when the account check passes or on pull-to-refresh. It cancels
 * any pending request, issues one purchases request, and on success replaces saleItems and
 * installs a new adapter. onPause cancels the request and hides the progress dialog.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.GetPurchasesRequest;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.fragments.adapters.PurchasesAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyPurchasesFragment extends RequiredAccountFragment {

    private GetPurchasesRequest purchasesRequest;
    /**
     * Reused across loads; each successful response clears it and refills it in place.
     */
    private List<SaleItem> saleItems = new ArrayList<>();

    private GymSessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApp().getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);
    }

    @Override
    public void onVerified() {
        reload();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulling the field after cancelling leaves nothing for the next reload to cancel.
        if (purchasesRequest != null) {
            purchasesRequest.cancel();
            purchasesRequest = null;
        }

        getDialogHelper().dismissProgressDialog();
    }

    private void reload() {
        // Cancel latest request if still pending
        if (purchasesRequest != null) {
            purchasesRequest.cancel();
        }

        // Cancel action if no user session is in progress
        if (!session.hasClient()) {
            setRefreshing(false);
            return;
        }

        // Show dialog when pull to refresh is not being used
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }

        // Start date is 1 year ago
        Calendar startCalendar = new GregorianCalendar();
        // The window runs one calendar year back from now up to now. On the twenty-ninth of
        // February, the start clamps to the twenty-eighth.
        startCalendar.add(Calendar.YEAR, -1);
        Date start = startCalendar.getTime();

        // End date
        Date end = Calendar.getInstance().getTime();

        // Submit request
        purchasesRequest = new GetPurchasesRequest(start, end,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        purchasesRequest = null;
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(new Throwable());
                        setRefreshing(false);
                    }
                },
                new Response.Listener<GetPurchasesResponse>() {
                    @Override
                    public void onResponse(GetPurchasesResponse response) {

                        // The dialog is dismissed before success is checked, so an unsuccessful
                        // response ends with the previous list still shown and no error.
                        getDialogHelper().dismissProgressDialog();
                        purchasesRequest = null;

                        if (response.isSuccess()) {

                            saleItems.clear();
                            saleItems.addAll(response.getSaleItems());
                            // Sorting by the date comparator and then reversing gives the opposite
                            // of that comparator's order; for example, ascending dates become
                            // descending.
                            Collections.sort(saleItems, GetPurchasesResponse.getSaleItemComparatorByDate());
                            Collections.reverse(saleItems);

                            PurchasesAdapter adapter = new PurchasesAdapter(getActivity(), session, saleItems);
                            setListAdapter(adapter);
                        }

                        setRefreshing(false);
                    }
                });
        purchasesRequest.execute();
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.profile_mypurchases_empty_list;
    }
}
