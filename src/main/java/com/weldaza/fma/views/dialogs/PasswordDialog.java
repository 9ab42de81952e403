/*
 * Builds a masked text field each time onCreateDialog runs. Both buttons go through one click
 * listener, which hands this fragment and the button id to PasswordDialogListener.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;

import com.weldaza.classesatqueenslandballet.R;

/**
 * Asks for a new password; the button pressed goes to the listener, which reads getPassword().
 */
public class PasswordDialog extends AppCompatDialogFragment {

    public interface PasswordDialogListener {
        void onClick(DialogFragment fragment, int which);
    }

    private PasswordDialogListener listener;
    /**
     * Exists only after onCreateDialog has run, and is replaced each time it runs.
     */
    private EditText passwordField;

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    public Editable getPassword() {
        // Returns the field's live text, so read it inside the listener callback. Before the
        // dialog is created the field is null.
        return passwordField.getText();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        passwordField = new EditText(getActivity());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(R.string.password_dialog_hint);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so the listener
                    // can decide whether to read the password.
                    listener.onClick(PasswordDialog.this, which);
                }
            }
        };
        return new StyledDialog.Builder(getActivity())
                .setTitle(R.string.dialog_account_create_new_password_title)
                .setView(passwordField)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create();
    }
}
