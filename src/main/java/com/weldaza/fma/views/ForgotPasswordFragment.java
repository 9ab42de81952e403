/*
 * Collects an email address and asks LoginController to send a password reset for it, showing a
 * loading dialog while the request runs. The controller answers through the PasswordResetListener
 * callbacks, onSuccess and onError, which close the progress dialog and then show a message or an
 * error. Views are looked up in onCreateView and styled and wired in onViewCreated, so the first
 * must run before the second. The presenter is built on the first resume, reused and started on
 * later resumes, and stopped on each pause.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

@SuppressWarnings("deprecation")
public class ForgotPasswordFragment
        extends BaseFragment
        implements LoginController.PasswordResetListener {

    private Button submitButton;
    private EditText emailEditText;
    /**
     * Null until the first onResume. That call only constructs it, and onStart runs on later
     * resumes.
     */
    private LoginController presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_forgot_password,
                container,
                false);

        //Grab button and email EditText
        submitButton = (Button) contentView.findViewById(R.id.next);
        // The cast requires the user_email view in the layout to be a TextInputEditText, or
        // inflation-time lookup throws ClassCastException.
        emailEditText = (TextInputEditText) contentView.findViewById(R.id.user_email);

        //Set email icon in text box
        IconDrawable emailIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(24);
        // A relative start drawable sits on the left in left-to-right layouts and on the right in
        // right-to-left ones.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emailEditText,
                emailIcon, null, null, null);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButtonStyler.applyButtonColor(submitButton, ContextCompat.getColor(getContext(), R.color.successAction));


        // Hint color is the field's text color at 70% opacity
        emailEditText.setHintTextColor(ColorUtils.withAlpha(emailEditText.getTextColors().getDefaultColor(), 0.70f));

        bindSubmitClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.onStart();
        } else {
            GymSessionManager sessionManager = GymSessionManager.getInstance(getContext());
            presenter = new LoginController(sessionManager, this, null);
        }
        // Re-registers this fragment as the listener on every resume, including the first.
        presenter.setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is non-null here because onResume always runs before onPause and assigns
        // it.
        presenter.onStop();

        // Any loading dialog still open from a pending request is closed when the fragment leaves
        // the foreground.
        getDialogHelper().dismissProgressDialog();
    }

    private void bindSubmitClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only clicks from the submit button trigger a submission, even though the
                // listener is generic.
                if (view == submitButton) {
                    submitEmail();
                }
            }

        };

        submitButton.setOnClickListener(onClickListener);
    }

    protected void submitEmail() {
        String email = emailEditText.getText().toString();
        // Only blank input is rejected. For example, "  " trims to "" and shows the invalid-email
        // error without calling the presenter, while any non-blank text is sent.
        if (isNotBlank(email)) {
            getDialogHelper().showLoadingDialog();
            presenter.sendPasswordReset(email, true);
        } else {
            ApiException exception = new ApiException(getString(R.string.forgot_password_invalid_email));
            getDialogHelper().showErrorDialog(exception);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess() {
        getDialogHelper().dismissProgressDialog();
        String message = getString(R.string.forgot_password_success);
        getDialogHelper().showMessageDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Assumes the host activity is an FMAActivity. Pressing the dialog button returns
                // to the previous screen.
                FMAActivity activity = (FMAActivity) getActivity();
                activity.goBack();
            }
        });
    }

    @Override
    public void onError(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        // ApiException errors are shown with their own message, and any other exception is
        // reported as a network failure.
        if (ex instanceof ApiException) {
            getDialogHelper().showErrorDialog(ex);
        } else {
            getDialogHelper().showNetworkErrorDialog();
        }
    }

    private static boolean isBlank(String text) {
        // Null, empty and whitespace-only strings all count as blank.
        return (text == null) || "".equals(text.trim());
    }

    private static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
