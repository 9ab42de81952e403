package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;

/**
 * Asks the user to confirm redeeming a Perkville perk, with its cost in points and the balance left after it;
 * the button pressed goes to the listener.
 */
public class RedeemConfirmDialog extends AppCompatDialogFragment {

    private int titleRes;
    private PKVEntity entity;
    private Perk perk;
    private DialogInterface.OnClickListener listener;

    public static RedeemConfirmDialog newInstance(int titleRes, PKVEntity entity, Perk perk,
                                                  DialogInterface.OnClickListener listener) {
        RedeemConfirmDialog dialog = new RedeemConfirmDialog();
        dialog.titleRes = titleRes;
        dialog.entity = entity;
        dialog.perk = perk;
        dialog.listener = listener;
        // the listener is not parcelable: keep it across configuration changes
        dialog.setRetainInstance(true);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.pkv_redeem_confirm_message, perk.getTitle(), perk.getPoints(),
                entity.getBalance() - perk.getPoints());
        return new StyledDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(R.string.redeem, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }

    @Override
    public void onDestroyView() {
        // a retained dialog fragment would otherwise lose its dialog on rotation
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
