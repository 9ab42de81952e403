/*
 * Shows perks in a refreshable list, with redeemable perks first and earnable ones after. The
 * first list comes from the fragment arguments and is displayed on each resume. A pull-to-refresh
 * fetches a new list, stores it in the perks field and displays it. A new fetch cancels the
 * previous one, and pausing cancels and clears it.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.GetPerksRequest;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.adapters.PerkAdapter;
import com.galrelor.data.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that shows a list of perks.
 */
public class PerksFragment extends RefreshableListFragment {
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";

    private ArrayList<Perk> perks;
    private GetPerksRequest perksRequest;

    public PerksFragment(){}

    public static PerksFragment newInstance(ArrayList<Perk> perks) {
        PerksFragment f = new PerksFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_PERKS, perks);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_perks, container, false);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARGS_PERKS)) {
                perks = args.getParcelableArrayList(ARGS_PERKS);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        displayPerks(perks);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (perksRequest != null) {
            perksRequest.cancel();
            perksRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        loadPerks();
    }

    /**
     * Display the list of perks
     */
    private void displayPerks(List<Perk> perks) {
        // Sorting and filtering happen in place on the list passed in, so perks removed here are
        // also gone from the perks field; the two new lists only feed the adapter.
        List<Perk> perksList = new ArrayList<Perk>();
        List<Perk> redeemables = new ArrayList<Perk>();

        // sort the perks by point value
        Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());

        // filter the perks
        for(Iterator<Perk> iter = perks.iterator(); iter.hasNext();) {
            Perk candidate = iter.next();
            // Filtered perks are removed. Of the rest, the earn check comes first, so a perk that
            // is both earn and redeem goes only to the earn list, and a perk that is neither stays
            // in the list but is not shown.
            if (PerkFilters.filterValues(candidate)) {
                iter.remove();
            } else if (candidate.isEarn()) {
                perksList.add(candidate);
            } else if (candidate.isRedeem()) {
                redeemables.add(candidate);
            }
        }

        // sort the redeemables by point value
        Collections.sort(redeemables, PerkSortOrder.POINT_ASC.getComparator());

        // create the adapter
        PerkAdapter adapter = new PerkAdapter(getActivity(), null);
        adapter.addItems(redeemables);
        adapter.addItems(perksList);
        setListAdapter(adapter);
    }

    /**
     * Load the perks from the server
     */
    private void loadPerks() {
        String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        String token = SessionManager.getToken() != null ? SessionManager.getToken().getAccessToken() : "";

        if (perksRequest != null) perksRequest.cancel();
        // The loading dialog is shown only when the list is not already in its refreshing state.
        if (!isRefreshing()) getDialogHelper().showLoadingDialog();

        perksRequest = new GetPerksRequest(gymId, token,
                response -> {
                    // A null or unsuccessful response leaves the current list as it is and shows
                    // no error. In both cases the dialog and the refresh state are cleared.
                    if (response != null && response.isSuccess()) {
                        // Copied into a new ArrayList, which displayPerks then sorts and trims in
                        // place.
                        perks = new ArrayList<Perk>(response.getPerks());
                        displayPerks(perks);
                    }
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                }, error -> {
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                    getDialogHelper().showErrorDialog(error);
                });
        perksRequest.enqueue();
    }
}
