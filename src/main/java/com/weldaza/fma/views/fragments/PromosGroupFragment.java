/*
 * Loads one promos group from the server when the screen resumes and pages through the result, one
 * PromoFragment per promo. The pager's adapter reads the promos field on every call, so replacing
 * the list and calling notifyDataSetChanged is enough to show the new pages. onResume starts a
 * request only while the list is empty, and onPause cancels any unfinished one, so a load cut
 * short by pausing is retried on the next resume.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.network.request.PromosRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The promos of one menu group (gym JSON promos_groups), one PromoFragment page each.
 */
public class PromosGroupFragment extends BaseFragment {

    private ViewPager pager;
    private PromosRequest request;
    /**
     * The list starts empty, and that is what makes onResume fetch. An empty response leaves it
     * empty, so the next resume fetches again.
     */
    private List<Promo> promos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = (ViewPager) inflater.inflate(R.layout.fragment_promos_group, container, false);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PromoFragment.newInstance(promos.get(position));
            }

            @Override
            public int getCount() {
                return promos.size();
            }
        });
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!promos.isEmpty()) {
            return;
        }
        // The group comes from the fragment's arguments under this key, and only its ID is sent
        // with the request.
        PromosGroup group = (PromosGroup) getArguments().getSerializable("PromosGroupFragment.ARG_PROMOS_GROUP");
        request = new PromosRequest(getApp().getCredentialsManager().getGymId(), group.getId(),
                new Response.Listener<List<Promo>>() {
                    @Override
                    public void onResponse(List<Promo> response) {
                        // Both listeners clear request first, so a later onPause neither cancels a
                        // finished request nor dismisses the progress dialog again.
                        request = null;
                        getDialogHelper().dismissProgressDialog();
                        promos = response;
                        pager.getAdapter().notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });
        request.enqueue();
        // The loading dialog is shown after enqueue. Success, error and onPause each dismiss it.
        getDialogHelper().showLoadingDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (request != null) {
            request.cancel();
            request = null;
            getDialogHelper().dismissProgressDialog();
        }
    }
}
