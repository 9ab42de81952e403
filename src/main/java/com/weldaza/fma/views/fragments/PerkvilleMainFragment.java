package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.GetBalanceRequest;
import com.weldaza.fma.api.request.GetPerksRequest;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the Perkville balance and progress toward the cheapest redeemable perk. Loading runs in a
 * chain: perks first, then balance.
 */
public class PerkvilleMainFragment extends AccountBaseFragment {
    
    private ViewGroup loadingView;
    private ViewGroup contentView;
    private ProgressBar progressBar;
    private TextView progressPointsView;
    private TextView pointsView;
    private TextView nameView;
    private TextView emailView;
    private TextView availablePerkView;
    private ImageView arrowView;
    private IconTextView successIcon;
    private Button redeemButton;

    private PKVEntity entity;
    private ArrayList<Perk> perks;
    private Perk nextPerk;
    private GetBalanceRequest entityRequest;
    private GetPerksRequest perksRequest;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_perkville_main, container, false);

        loadingView = view.findViewById(R.id.perkville_loading);
        contentView = view.findViewById(R.id.perkville_main);
        progressBar = view.findViewById(R.id.pkv_progress);
        progressPointsView = view.findViewById(R.id.pkv_progress_points);
        pointsView = view.findViewById(R.id.pkv_points);
        nameView = view.findViewById(R.id.pkv_name);
        emailView = view.findViewById(R.id.pkv_email);
        availablePerkView = view.findViewById(R.id.pkv_available_perk);
        arrowView = view.findViewById(R.id.pkv_arrow);
        successIcon = view.findViewById(R.id.pkv_success);

        final int successAction = ContextCompat.getColor(view.getContext(), R.color.successAction);
        final View.OnClickListener clickListener = (view1) -> PerkvilleMainFragment.this.onButtonClicked((Button)view1);

        Button earningButton = view.findViewById(R.id.earning);
        ButtonStyler.applyButtonColor(earningButton, successAction);
        earningButton.setOnClickListener(clickListener);

        Button referFriendsButton = view.findViewById(R.id.refer_friends);
        ButtonStyler.applyButtonColor(referFriendsButton, successAction);
        referFriendsButton.setOnClickListener(clickListener);

        Button vouchersButton = view.findViewById(R.id.vouchers);
        ButtonStyler.applyButtonColor(vouchersButton, successAction);
        vouchersButton.setOnClickListener(clickListener);

        redeemButton = view.findViewById(R.id.redeem);
        ButtonStyler.applyButtonColor(redeemButton, successAction);
        redeemButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both requests are cancelled and cleared on pause so no callback touches the views
        // afterwards. onResume starts the whole chain again each time.
        if (entityRequest != null) {
            entityRequest.cancel();
            entityRequest = null;
        }
        if (perksRequest != null) {
            perksRequest.cancel();
            perksRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        final String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        final String token = (SessionManager.getToken() != null) ? SessionManager.getToken().getAccessToken() : "";

        // Perks must load before the balance, because showBalance reads nextPerk, which only the
        // perks response sets.
        loadPerks(gymId, token);
    }

    private void loadEntity(final String gymId, final String token) {
        if (entityRequest != null) {
            entityRequest.cancel();
        }

        entityRequest = new GetBalanceRequest(gymId, token, (entityResponse) -> {
            // Cleared first so a later pause does not cancel a request that has already finished.
            entityRequest = null;
            boolean active = false;

            if (entityResponse != null && entityResponse.isSuccess()) {
                //Success
                entity = entityResponse.getEntity();
                if (entity.isActive()) {
                    showBalance();
                    active = true;
                }
            }

            // A failed response, a null response or an inactive entity all open the subscribe tab
            // instead of the balance. The entity is still stored even when inactive.
            if (!active) {
                // No active entity, redirect to the subscription screen
                final MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                if (activity != null) {
                    activity.openTab(SubscribeFragment.class.getName());
                }
            }
        }, error -> getDialogHelper().showErrorDialog(error));
        entityRequest.enqueue();
    }

    private void loadPerks(@NonNull final String gymId, @NonNull final String token) {
        //Remove outstanding request
        if (perksRequest != null) {
            perksRequest.cancel();
        }

        perksRequest = new GetPerksRequest(gymId, token, (perkResponse) -> {
            if (perkResponse != null) {
                // When this check fails the previous perks and nextPerk are kept, and the balance
                // is still loaded.
                if (perkResponse.isSuccess() && perkResponse.getPerks() != null) {
                    //Success
                    perks = new ArrayList<>(perkResponse.getPerks());

                    final List<Perk> redeemPerks = new ArrayList<>();
                    final Iterator<Perk> iterator = perks.iterator();
                    while (iterator.hasNext()) {
                        final Perk perk = iterator.next();
                        // Perks matching filterValues are dropped from the list shown everywhere.
                        // Of the rest, only redeem perks compete for nextPerk.
                        if (PerkFilters.filterValues(perk)) {
                            iterator.remove();
                        } else if (perk.isRedeem()) {
                            redeemPerks.add(perk);
                        }
                    }
                    // Sorted by points ascending, so nextPerk is the cheapest redeem perk; with
                    // none it is null.
                    Collections.sort(redeemPerks, PerkSortOrder.POINT_ASC.getComparator());
                    if (redeemPerks.size() > 0) {
                        nextPerk = redeemPerks.get(0);
                    } else {
                        nextPerk = null;
                    }
                }
                loadEntity(gymId, token);
            } else {
                //Error
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
                successIcon.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        }, error -> getDialogHelper().showErrorDialog(error));
        perksRequest.enqueue();
    }

    private void onButtonClicked(final Button button) {
        final MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        if (activity == null) {
            return;
        }

        @IdRes final int id = button.getId();
        switch (id) {
            case R.id.earning:
                // perks is passed as it stands and stays null until a perks response succeeds.
                activity.showFragment(Navigator.perkListFragment(perks));
                break;
            case R.id.redeem:
                activity.showFragment(Navigator.redeemPointsFragment(perks, entity));
                break;
            case R.id.refer_friends:
                activity.showFragment(Navigator.perkvilleInviteFragment(perks));
                break;
            case R.id.vouchers:
                activity.showFragment(Navigator.vouchersFragment());
                break;
        }
    }

    /** Sets the progress and gives the points label the same weight, or 0 below 20 **/
    private void setProgressValue(final int progress) {
        progressBar.setProgress(progress);
        // For example, progress 19 gives weight 0 and progress 20 gives weight 20.
        final int weight = (progress < 20) ? 0 : progress;
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressPointsView.getLayoutParams();
        params.weight = weight;
        progressPointsView.requestLayout();
    }

    private void animateProgress(final int newProgress) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1 under the decelerate curve, so the bar climbs
                // from 0 to newProgress over 1500 ms. The cast truncates: a target of 37 at time
                // 0.5 gives 18.
                int newValue = (int) (newProgress * interpolatedTime);
                setProgressValue(newValue);
            }
        };

        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The success icon appears only when the target was 100, which is only when the
                // balance covers the next perk.
                if (newProgress == 100) {
                    successIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(animation);
    }

    protected void showBalance() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);

        // maxVal is 0 with no next perk, which makes percent meaningless. It is read only in the
        // last branch, where nextPerk is set and maxVal exceeds the balance.
        final int maxVal = (nextPerk != null) ? nextPerk.getPoints() : 0;
        final int val = entity.getBalance();
        final int remainingPoints = maxVal - val;
        // Example: a balance of 150 against a 400-point perk gives 250 remaining and 37.5 percent,
        // animated to 37.
        final float percent = val / (float)maxVal * 100f;

        pointsView.setText(String.valueOf(val));
        nameView.setText(String.format("%1$s %2$s", entity.getFirstName(), entity.getLastName()));
        emailView.setText(entity.getEmail());
        progressPointsView.setText(getString(R.string.pkv_perks_pts, String.valueOf(val)));

        if (nextPerk == null) {
            setProgressValue(0);
            arrowView.setVisibility(View.GONE);
            availablePerkView.setText(R.string.pkv_no_perks_available);
            redeemButton.setVisibility(View.GONE);
        } else if (remainingPoints <= 0) {
            availablePerkView.setText(getString(R.string.pkv_enough_to_redeem));
            arrowView.setVisibility(View.GONE);
            redeemButton.setVisibility(View.VISIBLE);
            animateProgress(100);
        } else {
            availablePerkView.setText(getString(R.string.pkv_perks_pts_until, String.valueOf(remainingPoints), nextPerk.getTitle()));
            arrowView.setVisibility(View.VISIBLE);
            redeemButton.setVisibility(View.VISIBLE);
            animateProgress((int) percent);
        }
    }
}
