/*
 * Shows the account activation screen and lets the user ask for the verification email again.
 * onCreate builds the LoginController around this fragment and logs that the screen was shown.
 * onCreateView inflates the layout, styles the resend button and creates the DialogHelper. A tap
 * logs the event, asks the controller for the username and shows the resend dialog with it, and
 * each resume refreshes a signed-in user who is still unverified.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.data.session.SessionManager;

public class ActivateAccountFragment extends BaseFragment {
    private LoginController presenter;
    private DialogHelper dialogHelper;

    public ActivateAccountFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginController(Application.getInstance().getCredentialsManager(), this, null);
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Verification Email Screen) | Presented to user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate_your_account, container, false);

        Button resendButton = (Button) view.findViewById(R.id.resend_activation);
        ButtonStyler.applyButtonColor(resendButton, ContextCompat.getColor(getContext(), R.color.successAction));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationEmail();
            }


        });

        // The error callback in sendVerificationEmail uses this helper; button clicks can only
        // arrive after this view exists, so the helper is already set by then.
        dialogHelper = new DialogHelper(getActivity());

        return view;
    }

    private void sendVerificationEmail() {
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Verification Email Screen) | Button tapped", "Button tapped", "Resend verification email");
        // The username comes back through the listener rather than as a return value. Success
        // opens the resend dialog under this fragment's tag, and a failure shows the error dialog.
        presenter.requestUsername(new LoginController.UsernameListener() {
            @Override
            public void onUsername(String username) {
                DialogHelper.showResendActivationDialog(getFragmentManager(), getContext(), username, getTag());
            }

            @Override
            public void onError(Exception e) {
                dialogHelper.showErrorDialog(e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh user profile if previously unverified
        if (SessionManager.getUser() != null && !SessionManager.getUser().isVerified()) {
            presenter.refreshUser();
        }
    }


}
