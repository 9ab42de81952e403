/*
 * Shows the perks passed in through the fragment arguments that can be redeemed, lets the user
 * pick one, asks for confirmation and then sends a redeem request to the server. Arguments are
 * read in onCreateView, and the list adapter is rebuilt from them on every resume. Picking a row
 * enables the redeem button, which starts disabled. The button reads the adapter's selected perk,
 * and the positive button of the confirmation dialog calls redeemPerk. A success pops the back
 * stack and opens the vouchers screen, and the one pending request is kept in a field so that a
 * new redeem or a pause cancels it.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.RedeemPointsRequest;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.PerkAdapter;
import com.weldaza.fma.views.adapters.SectionedAdapter;
import com.weldaza.fma.views.dialogs.RedeemConfirmDialog;
import com.galrelor.data.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that shows a list of perks.
 */
public class RedeemPointsFragment extends RefreshableListFragment implements  SectionedAdapter.SelectionListener<Perk> {
    /**
     * These keys are shared by newInstance, which writes them, and onCreateView, which reads them
     * back, so the two must stay identical.
     */
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
    public static final String ARGS_PKV_ENTITY = "PerkvillePerksFragment.ARGS_PKV_ENTITY";

    /**
     * Holds every perk from the arguments, including ones that cannot be redeemed; filtering
     * happens only when the list is built.
     */
    private ArrayList<Perk> perks;
    private PKVEntity entity;
    /**
     * The in-flight redeem call, or null when there is none; it is cancelled before a new redeem
     * starts and on pause.
     */
    private RedeemPointsRequest redeemRequest;
    private Button redeemButton;

    public RedeemPointsFragment(){}

    /**
     * The perks go in as a parcelable list and the entity as a serializable value, so both come
     * back through the fragment arguments when the fragment is recreated.
     */
    public static RedeemPointsFragment newInstance(ArrayList<Perk> perks, PKVEntity entity) {
        RedeemPointsFragment f = new RedeemPointsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_PERKS, perks);
        args.putSerializable(ARGS_PKV_ENTITY, entity);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_redeem, container, false);
        redeemButton = (Button) view.findViewById(R.id.pkv_redeem_points);

        Bundle args = getArguments();
        if (args != null) {
            // Both keys must be present; if either is missing, neither field is set from the
            // arguments.
            if (args.containsKey(ARGS_PERKS) && args.containsKey(ARGS_PKV_ENTITY)) {
                perks = args.getParcelableArrayList(ARGS_PERKS);
                entity = (PKVEntity)args.getSerializable(ARGS_PKV_ENTITY);
            }
        }

        ButtonStyler.applyButtonColor(redeemButton, ContextCompat.getColor(view.getContext(), R.color.successAction));
        // The click asks the current list adapter for its selection, which relies on
        // showRedeemablePerks having installed a PerkAdapter; when nothing is selected the tap
        // does nothing.
        redeemButton.setOnClickListener(btn->{
            Perk perk = ((PerkAdapter)getListAdapter()).getSelectedPerk();
            if (perk != null) confirmRedeem(perk);
        });
        // The button stays disabled until onItemSelected enables it.
        redeemButton.setEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter is built from the argument perks on every resume rather than once at
        // creation.
        showRedeemablePerks(perks);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (redeemRequest != null) {
            redeemRequest.cancel();
            redeemRequest = null;
        }
    }

    /**
     * Display the list of perks
     */
    private void showRedeemablePerks(List<Perk> perks) {
        // Keeps only perks whose isRedeem is true, so five perks with two redeemable ones give a
        // two-row list.
        List<Perk>redeemables = new ArrayList<Perk>();
        for(Perk perk : perks) {
            if (perk.isRedeem()) redeemables.add(perk);
        }
        // sort the redeemables by point value
        Collections.sort(redeemables, PerkSortOrder.POINT_ASC.getComparator());
        // Registering this fragment as the selection listener is what routes row taps to
        // onItemSelected.
        PerkAdapter adapter = new PerkAdapter(getActivity(), redeemables);
        adapter.setSelectionListener(this);
        setListAdapter(adapter);
    }

    /**
     * Cancels any earlier redeem call, shows a loading dialog and sends the gym id, the access
     * token and the perk id. The response is handled in three ways: success, a server-reported
     * failure, or a null response. A transport error is handled by a separate callback.
     */
    private void redeemPerk(Perk perk) {
        if (redeemRequest != null) redeemRequest.cancel();

        getDialogHelper().showLoadingDialog();

        String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        // With no session token, an empty string is sent as the access token.
        String token = SessionManager.getToken() != null ? SessionManager.getToken().getAccessToken() : "";
        // The numeric perk id is sent as text, so an id of 42 becomes "42".
        String perkId = String.valueOf(perk.getId());
        redeemRequest = new RedeemPointsRequest(gymId, token, perkId, response -> {
            // The loading dialog is dismissed before any branch shows its own dialog.
            getDialogHelper().dismissProgressDialog();
            if (response != null) {
                if(response.isSuccess()) {
                    String message = getString(R.string.pkv_voucher_created);
                    getDialogHelper().showMessageDialog(message, (dialog, which) -> {
                        // The activity is looked up only when the user taps the message, and the
                        // null check covers the fragment being detached by then.
                        MainNavigationActivity mn = (MainNavigationActivity)getActivity();
                        if (mn != null) {
                            // The redeem screen is popped before the vouchers screen is shown, so
                            // vouchers replace this screen rather than stacking on top of it.
                            mn.popBackStackAndRefresh();
                            mn.showFragment(Navigator.vouchersFragment() );
                        }
                    });
                } else {
                    // Only the first error reported by the server is shown.
                    PKVErrorCode error = response.getErrors().get(0);
                    String message = error.getMessage();
                    // For the not-enough-points error, the server's message is replaced with the
                    // app's own text.
                    if(error.getCodeType() == PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError) {
                        message = getString(R.string.pkv_voucher_message_not_enough);
                    }
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(message));
                }
            } else {
                // A null response is reported as a server data error.
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
            }
        }, error -> {
            // show error dialog
            getDialogHelper().dismissProgressDialog();
            // Transport failures are passed straight to the error dialog after the loading dialog
            // is closed.
            getDialogHelper().showErrorDialog(error);
        });
        redeemRequest.enqueue();
    }

    @Override
    public boolean shouldHandleSection(String section) {
        return false;
    }

    @Override
    public void onItemSelected(Perk item) {
        // Nothing in this class disables the button again once a row has been picked.
        redeemButton.setEnabled(true);
    }

    private void confirmRedeem(final Perk perk) {
        // Only the positive button starts the redeem; any other button just closes the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                redeemPerk(perk);
            }
        };

        // The dialog receives the entity and the chosen perk to display, and reports the user's
        // choice back through the listener.
        RedeemConfirmDialog dialog = RedeemConfirmDialog.newInstance(R.string.pkv_redeem_points, entity, perk, listener);
        DialogHelper.showFragment(getActivity(), dialog);
    }
}
