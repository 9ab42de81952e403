/*
 * Subscribes the signed-in user's account email by sending an add-client request when the send
 * button is tapped. onCreateView wires the button and puts an envelope icon beside the email
 * field, and onResume fills that field from getUserEmail. A tap goes through onSendClicked to
 * submitSubscription, which keeps the one pending request in a field that pause cancels. A success
 * shows a message whose tap pops the back stack with a refresh, and a failure shows either the
 * first server error or a generic failure text.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.AddClientRequest;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.session.SessionManager;

/**
 * Fragment that subscribes the user's account email to perks.
 */
public class SubscribeFragment extends AccountBaseFragment {
    /**
     * The in-flight subscribe call, or null when there is none.
     */
    private AddClientRequest subscribeRequest;
    private TextView emailView;

    public SubscribeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_subscribe, container, false);
        emailView = (TextView)view.findViewById(R.id.email);

        // The listener is only attached to the send button, so casting the clicked view to Button
        // holds here.
        View.OnClickListener listener = (v) -> { onSendClicked((Button)v); };
        Button button = (Button) view.findViewById(R.id.send_email);
        ButtonStyler.applyButtonColor(button, ContextCompat.getColor(view.getContext(), R.color.successAction));
        button.setOnClickListener(listener);

        // An opaque dark grey in ARGB form, used to tint the icon.
        int iconColor = 0xff333333;
        // The 16dp envelope icon is drawn to the left of the email text.
        IconDrawable emailIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o).color(iconColor).sizeDp(16);
        emailView.setCompoundDrawablesWithIntrinsicBounds(emailIcon, null, null, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The email is read again on every resume rather than once at creation.
        emailView.setText(getUserEmail());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and clearing the field on pause means the next tap starts a new request.
        if (subscribeRequest != null) {
            subscribeRequest.cancel();
            subscribeRequest = null;
        }
    }

    private void submitSubscription() {
        // Repeated taps cancel the previous call, so only the latest request stays pending.
        if (subscribeRequest != null) subscribeRequest.cancel();

        String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        // With no session token, an empty string is sent as the access token.
        String token = SessionManager.getToken() != null ? SessionManager.getToken().getAccessToken() : "";

        subscribeRequest = new AddClientRequest(gymId, token,
            response -> {
                if ( response != null) {
                    if (response.isSuccess()) {
                        String message = getString(R.string.pkv_subscription_success);
                        getDialogHelper().showMessageDialog(message, (dialog, which) -> {
                            MainNavigationActivity mn = (MainNavigationActivity)getActivity();
                            if (mn != null) {
                                mn.popBackStackAndRefresh();
                            }
                        });
                    } else {
                        // The server's message is used only when the response is marked as a
                        // failure and carries at least one error. A response that is not
                        // successful but has no errors gets the generic failure text instead.
                        if (response.isFailure() && response.getErrors() != null && response.getErrors().size() > 0) {
                            PKVErrorCode error = response.getErrors().get(0);
                            getDialogHelper().showErrorDialog(new Throwable(error.getMessage()));
                        }else {
                            getDialogHelper().showErrorDialog(new Throwable(getString(R.string.pkv_subscription_failed)));
                        }
                    }
                } else {
                    // A null response gets the same generic failure text.
                    getDialogHelper().showErrorDialog(new Throwable(getString(R.string.pkv_subscription_failed)));
                }
            }, error -> {
                // show error dialog
                getDialogHelper().showErrorDialog(error);
            });
        subscribeRequest.enqueue();
    }

    /**
     * Dispatches on the view id; only the send_email button triggers a submission.
     */
    private void onSendClicked(Button button) {
        int id = button.getId();
        if (id == R.id.send_email) {
            submitSubscription();
        }
    }
}
