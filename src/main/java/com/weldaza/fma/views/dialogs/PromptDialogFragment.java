/*
 * One shared listener receives both answers and tells accept from decline by the which argument.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;

import com.weldaza.classesatqueenslandballet.R;

/**
 * Asks the user to upgrade the account; the answer goes to the listener.
 */
public class PromptDialogFragment extends AppCompatDialogFragment {

    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be cancelled, so it closes only through one of the two buttons.
        setCancelable(false);
        return new StyledDialog.Builder(getActivity())
                .setTitle(R.string.account_upgrade_accept_title)
                .setMessage(R.string.prompt_dialog_upgrade_message)
                .setPositiveButton(R.string.account_upgrade_accept_title, listener)
                .setNegativeButton(R.string.account_upgrade_decline_title, listener)
                .create();
    }
}
