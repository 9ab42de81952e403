/*
 * Both buttons report to one shared DialogInterface.OnClickListener, which tells them apart by the
 * which argument.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;

import com.weldaza.classesatqueenslandballet.R;

/**
 * Tells the user that an account already exists for the e-mail; the choice goes to the listener.
 */
public class OptionDialogFragment extends AppCompatDialogFragment {

    /**
     * Both fields live only on this instance, not in arguments. A recreated fragment has no
     * listener and has cancel disabled until they are set again.
     */
    private DialogInterface.OnClickListener listener;
    private boolean cancelEnabled;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelling by back press or outside touch is allowed only when the cancel button is also
        // offered. By default neither is.
        setCancelable(cancelEnabled);
        StyledDialog.Builder builder = new StyledDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_account_already_exists_username_title)
                .setMessage(R.string.dialog_account_already_exists_username_message)
                .setPositiveButton(android.R.string.ok, listener);
        if (cancelEnabled) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        }
        return builder.create();
    }
}
