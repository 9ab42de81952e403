/*
 * Everything a caller sets is written into the arguments bundle, so the dialog rebuilds the same
 * content after recreation. onCreateDialog reads the values back and treats a zero resource id as
 * unset. The listener is not held as a reference; it is looked up by tag in the fragment manager
 * for each result, so results still reach it after it has been recreated.
 */
package com.weldaza.fma.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * A message with an icon, a title and up to two buttons. The button pressed, then the dismissal, go to the
 * fragment whose tag the dialog was created with, when it is a DialogListener.
 */
public class MessageDialogFragment extends AppCompatDialogFragment {

    /**
     * The fragment's own result codes, passed to DialogListener as which. They differ from
     * DialogInterface's button constants, which are negative.
     */
    public static final int RESULT_DISMISSED = 1;
    public static final int BUTTON_POSITIVE = 3;
    public static final int BUTTON_NEGATIVE = 4;

    public interface DialogListener {
        void onDialogButtonClick(MessageDialogFragment dialog, String tag, int which);
    }

    private static final String ARG_LISTENER_TAG = "MessageDialogFragment.ARG_LISTENER_TAG";
    private static final String ARG_TOKEN = "MessageDialogFragment.ARG_TOKEN";
    private static final String ARG_ICON = "MessageDialogFragment.ARG_ICON";
    private static final String ARG_TITLE = "MessageDialogFragment.ARG_TITLE";
    private static final String ARG_MESSAGE = "MessageDialogFragment.ARG_MESSAGE";
    private static final String ARG_MESSAGE_RES = "MessageDialogFragment.ARG_MESSAGE_RES";
    private static final String ARG_POSITIVE = "MessageDialogFragment.ARG_POSITIVE";
    private static final String ARG_NEGATIVE = "MessageDialogFragment.ARG_NEGATIVE";

    /**
     * @param listenerTag tag of the fragment that receives the results
     */
    public static MessageDialogFragment newInstance(String listenerTag) {
        // Without a token, getToken() later returns null.
        return newInstance(listenerTag, null);
    }

    /**
     * @param listenerTag tag of the fragment that receives the results
     * @param token       a value the listener reads back through getToken()
     */
    public static MessageDialogFragment newInstance(String listenerTag, String token) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LISTENER_TAG, listenerTag);
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    public String getToken() {
        // Needs the arguments set by newInstance. A fragment made with the plain constructor has
        // none, so this getter and every setter here would fail.
        return getArguments().getString(ARG_TOKEN);
    }

    public void setIconRes(int iconRes) {
        // The setters only change the arguments, so call them before the dialog is shown.
        // onCreateDialog reads the values when it builds the dialog.
        getArguments().putInt(ARG_ICON, iconRes);
    }

    public void setTitleRes(int titleRes) {
        getArguments().putInt(ARG_TITLE, titleRes);
    }

    public void setMessage(String message) {
        getArguments().putString(ARG_MESSAGE, message);
    }

    public void setMessageRes(int messageRes) {
        getArguments().putInt(ARG_MESSAGE_RES, messageRes);
    }

    public void setPositiveButtonRes(int positiveRes) {
        getArguments().putInt(ARG_POSITIVE, positiveRes);
    }

    public void setNegativeButtonRes(int negativeRes) {
        getArguments().putInt(ARG_NEGATIVE, negativeRes);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        StyledDialog.Builder builder = new StyledDialog.Builder(getActivity());
        if (args.getInt(ARG_ICON) != 0) {
            builder.setIcon(args.getInt(ARG_ICON));
        }
        if (args.getInt(ARG_TITLE) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE));
        }
        // A string message takes priority over a message resource when both are set.
        if (args.getString(ARG_MESSAGE) != null) {
            builder.setMessage(args.getString(ARG_MESSAGE));
        } else if (args.getInt(ARG_MESSAGE_RES) != 0) {
            builder.setMessage(args.getInt(ARG_MESSAGE_RES));
        }
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, which here means the negative button,
                // maps to BUTTON_NEGATIVE.
                notifyListener(which == DialogInterface.BUTTON_POSITIVE ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            }
        };
        if (args.getInt(ARG_POSITIVE) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), clickListener);
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), clickListener);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close. Listeners must therefore expect RESULT_DISMISSED right after a
        // button code, and on its own when the dialog is cancelled.
        notifyListener(RESULT_DISMISSED);
    }

    private void notifyListener(int which) {
        // When there is no fragment manager, as when the fragment is no longer attached, the
        // result is dropped.
        if (getFragmentManager() == null) {
            return;
        }
        // The listener is found again for each result. A fragment with that tag that is not a
        // DialogListener gets nothing. The callback receives this dialog's own tag, so one
        // listener can tell several dialogs apart.
        Fragment listener = getFragmentManager().findFragmentByTag(getArguments().getString(ARG_LISTENER_TAG));
        if (listener instanceof DialogListener) {
            ((DialogListener) listener).onDialogButtonClick(this, getTag(), which);
        }
    }
}
