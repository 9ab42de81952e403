/*
 * Shows a login screen: it reads the typed email and password, checks locally that neither is
 * blank, and passes them to a LoginController that does the actual login, account conversion,
 * Facebook and password-reset work. The controller calls back into the fragment's listener
 * methods, which show or dismiss progress dialogs, show errors, run follow-up prompts, or finish
 * the hosting activity with RESULT_OK once a client result arrives without an exception. The
 * fragment forwards its lifecycle, saved state and activity results to the controller, so the
 * controller must exist before those calls, which is why it is built in onCreate. A shared
 * counter, failedAttempts, limits how many login requests go out before the screen offers a
 * password reset instead. The guest path skips the controller and asks the token service directly
 * for a guest token.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.error.NetworkException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.dialogs.PasswordDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment
        extends BaseFragment
        implements LoginController.LoginListener, LoginController.PasswordResetListener, MessageDialogFragment.DialogListener {

    /**
     * Bundle key for the email placed in the username field; it is only set when newInstance gets
     * a non-empty email.
     */
    private static final String ARG_PREPOPULATED_EMAIL = "LoginFragment.ARG_PREPOPULATED_EMAIL";

    /**
     * Tag given to the Facebook sign-up dialog, so onDialogButtonClick can pick its button clicks
     * out from other dialogs that report to this fragment.
     */
    private static final String DIALOG_TAG_FACEBOOK_SIGN_UP = "DIALOG_TAG_FACEBOOK_SIGN_UP";

    private Button loginButton;
    private Button forgotPasswordButton;
    private IconButton facebookButton;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    private LoginController presenter;

    /**
     * Counts login requests sent since the last reset, starting from -1. attemptLogin lets a
     * request through while it is below 2, so from -1 the requests run at -1, 0 and 1, leaving it
     * at 2. The fourth tap shows the reset prompt instead. It goes back to -1 on create, when the
     * username text changes, when that prompt is answered and when a reset succeeds. Failed login
     * results do not change it.
     */
    private int failedAttempts = -1;

    public static LoginFragment newInstance(@Nullable String prepopulateEmail) {
        LoginFragment f = new LoginFragment();
        // Null or empty email: no arguments bundle is attached, and onViewCreated leaves the field
        // empty because getArguments() then returns null.
        if (StringUtils.isEmpty(prepopulateEmail)) {
            return f;
        }

        Bundle args = new Bundle();
        args.putString(ARG_PREPOPULATED_EMAIL, prepopulateEmail);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GymSessionManager sessionManager = getApp().getCredentialsManager();
        // The fragment is passed as both the login listener and the password-reset listener, so
        // every controller callback lands in this class.
        presenter = new LoginController(sessionManager, this, this);
        // Conversion starts allowed. It is turned off after an already-linked email is reported or
        // a conversion is started.
        presenter.setAllowConversion(true);
        presenter.onCreate(savedInstanceState);

        // Resets the counter when the fragment is created again, so a new instance starts with the
        // full number of tries.
        failedAttempts = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_login,
                container,
                false);

        //Grab buttons and text
        loginButton = (Button) contentView.findViewById(R.id.login);
        forgotPasswordButton = (Button) contentView.findViewById(R.id.forgot_password);

        // The layout ids are expected to be TextInputEditText views. The fields keep only the
        // EditText type because nothing below needs more.
        usernameEditText = (TextInputEditText) contentView.findViewById(R.id.username);
        passwordEditText = (TextInputEditText) contentView.findViewById(R.id.password);

        emailLayout = (TextInputLayout) contentView.findViewById(R.id.emailInputLayout);
        passwordLayout = (TextInputLayout) contentView.findViewById(R.id.passwordInputLayout);

        facebookButton = (IconButton) contentView.findViewById(R.id.fb_login);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Prefills the username only when newInstance stored an email. A bundle without the key
        // would set null text here.
        if (arguments != null) {
            String username = arguments.getString(ARG_PREPOPULATED_EMAIL);
            usernameEditText.setText(username);
        }

        GymSessionManager sessionManager = getApp().getCredentialsManager();
        // Missing gym info means no settings, and then both flags below become false, so the
        // Facebook and forgot-password buttons stay visible.
        final GymSettings settings = (sessionManager.getGymInfo() != null) ?
                sessionManager.getGymInfo().getSettings() : null;

        final boolean hideFacebook = (settings != null) && settings.getHideFacebookLogin();
        final boolean disableForgotPassword = (settings != null) && settings.getDisableForgotPassword();

        ButtonStyler.applyButtonColor(loginButton, ContextCompat.getColor(getContext(), R.color.successAction));
        ButtonStyler.applyButtonColor(facebookButton, ContextCompat.getColor(getContext(), R.color.facebook));
        ButtonStyler.applyButtonColor(forgotPasswordButton, ContextCompat.getColor(getContext(), R.color.neutralAction));

        forgotPasswordButton.setVisibility(disableForgotPassword ? View.GONE : View.VISIBLE);

        // Puts an Iconify "{key}" token in front of the existing label, which IconButton draws as
        // the Facebook glyph. Two spaces separate it from the text.
        facebookButton.setText(String.format("{%s}  %s",
                FontAwesomeIcons.fa_facebook.key(), facebookButton.getText()));
        facebookButton.setVisibility(hideFacebook ? View.GONE : View.VISIBLE);

        // Listeners are bound after the views are styled and shown or hidden. A hidden button
        // keeps its listener but cannot be tapped.
        bindClickListeners();

        //Set email icon in text box
        IconDrawable emailIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(18);
        usernameEditText.setCompoundDrawablesWithIntrinsicBounds(emailIcon, null, null, null);
        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the username, including the prefill done above, sets the counter
                // back to -1, giving a new account the full number of tries.
                failedAttempts = -1;
            }
        });

        //Set lock icon in password box
        IconDrawable passwordIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_lock)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(18);
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(passwordIcon, null, null, null);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning false after handling DONE still lets the keyboard's default
                    // handling run.
                    attemptLogin();
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller is started before it is given the callback again. The same fragment
        // instance is handed back on every resume.
        presenter.onStart();
        presenter.setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();

        // Closes any loading dialog on pause, so a spinner is not left showing while the
        // controller is stopped and results may not arrive.
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The controller gets every activity result, such as one from the Facebook login flow
        // started by loginWithFacebook.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    private void bindClickListeners() {
        // One shared listener tells the three buttons apart by identity. The forgot-password
        // branch casts the host to FMAActivity, so this fragment has to be hosted by one.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == forgotPasswordButton) {
                    FMAActivity fmaActivity = (FMAActivity) getActivity();
                    fmaActivity.showFragment(Navigator.forgotPasswordFragment());
                } else if (view == loginButton) {
                    attemptLogin();
                } else if (view == facebookButton) {
                    loginWithFacebook();
                }
            }
        };

        facebookButton.setOnClickListener(onClickListener);
        forgotPasswordButton.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);
    }

    protected void loginWithFacebook() {
        presenter.loginWithFacebook();
    }

    protected void attemptLogin() {
        // Only the username is trimmed. The password goes out exactly as typed, though isBlank
        // still rejects one made only of spaces.
        final String username = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();

        boolean forgotPassword = false;
        // Below 2, the input is validated and sent. Otherwise control falls through to the reset
        // prompt without checking the fields again.
        if (failedAttempts < 2) {
            try {
                // Each validator sets its own field error and throws on a blank value. A valid
                // username has its error cleared before the password is checked, so only the
                // failing field shows an error.
                validateUsername(username);
                emailLayout.setError(null);
                validatePassword(password);
                passwordLayout.setError(null);

                // The counter goes up only for a request that passes validation and is sent. A
                // blank field is caught below, nothing is sent and no prompt appears.
                failedAttempts++;
                presenter.loginWithCredentials(username, password);
                return;
            } catch (ApiException ex) {
            }
        } else {
            forgotPassword = true;
        }

        if (forgotPassword) {
            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(getString(android.R.string.no),
                    getString(android.R.string.yes), null);
            // The prompt message is formatted with the trimmed username. "No" is passed as the
            // first button label and "Yes" as the second.
            getDialogHelper().showDefaultDialog(getString(R.string.dialog_account_create_new_password_title),
                    getString(R.string.dialog_account_create_new_password_message, username),
                    buttons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either answer resets the counter, so after "No" the user again gets
                            // three login requests before this prompt returns.
                            failedAttempts = -1;
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Request a new password
                                getDialogHelper().showLoadingDialog();
                                // The second argument passes false to sendPasswordReset. The
                                // result comes back through onSuccess or onError.
                                presenter.sendPasswordReset(username, false);
                            }
                        }
                    });
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isBlank(String text) {
        // True for null, empty or whitespace-only text. For example, "  " trims to "" and counts
        // as blank.
        return (text == null) || "".equals(text.trim());
    }

    @SuppressWarnings("WeakerAccess")
    private void validateUsername(String username) throws ApiException {
        if (isBlank(username)) {
            emailLayout.setError(getString(R.string.dialog_invalid_username_message));
            // The exception only signals failed validation to attemptLogin, which catches it. Its
            // message repeats the text already shown on the field.
            throw new ApiException(getString(R.string.dialog_invalid_username_message));
        }
    }

    @SuppressWarnings("WeakerAccess")
    private void validatePassword(String password) throws ApiException {
        if (isBlank(password)) {
            passwordLayout.setError(getString(R.string.dialog_invalid_password_message));
            throw new ApiException(getString(R.string.dialog_invalid_password_message));
        }
    }

    @Override
    public void onClientResult(Client client, Exception exception) {
        getDialogHelper().dismissProgressDialog();

        // A client without an exception counts as a finished login: the host activity returns
        // RESULT_OK and closes. If the activity is gone, nothing happens.
        if (exception == null && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (exception != null) {
            // Network failures appear as inline text under the password field instead of a dialog.
            // All other exceptions get an error dialog.
            if (exception instanceof NetworkException) {
                passwordLayout.setError(exception.getMessage());
            } else {
                getDialogHelper().showErrorDialog(exception);
            }
        }
    }

    @Override
    public void onConversionRequired(final User user, final String password) {
        if (isAdded()) {
            // Tells the user their new username, then logs in with it and the original password
            // whichever button closes the dialog, because which is not checked.
            getDialogHelper().showConfirmDialog(getString(R.string.conversion_success_title),
                    getString(R.string.conversion_username_created_email, user.getUsername()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.loginWithCredentials(user.getUsername(), password);
                        }
                    });
        }
    }

    @Override
    public void onCredentialsRequired(final String username, String password) {
        getDialogHelper().dismissProgressDialog();

        if (isAdded()) {
            // Only one button, Continue. Pressing it drops the login attempt and starts a guest
            // session.
            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(getString(R.string.button_continue),
                    null, null);
            getDialogHelper()
                    .showDefaultDialog(getString(R.string.username_email_address_donotexist_title),
                            getString(R.string.username_email_address_donotexist),
                            buttons,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGuestSession();
                                }
                            }
                    );
        }
    }

    @Override
    public void onEmailAlreadyLinked(String email) {
        if (isAdded()) {
            getDialogHelper().dismissProgressDialog();

            // No email: shows the generic already-exists message. Otherwise shows the option
            // dialog. Either way further conversion is disabled afterward.
            if (email == null) {
                getDialogHelper().showMessageDialog(
                        R.string.dialog_account_already_exists_username_title,
                        R.string.dialog_account_already_exists_username_message);
            } else {
                DialogHelper.showOptionDialog(getActivity(), null, true);
            }
            presenter.setAllowConversion(false);
        }
    }

    @Override
    public void onUserResult(User user, Exception exception) {
        if (exception != null) {
            // The progress dialog is dismissed only on failure. On success it stays open while
            // startLogin carries on with the next step.
            getDialogHelper().dismissProgressDialog();

            if (exception instanceof NetworkException) {
                passwordLayout.setError(exception.getMessage());
            } else {
                getDialogHelper().showErrorDialog(exception);
            }
        } else {
            presenter.startLogin();
        }
    }

    @Override
    public void onLoginStarted() {
        getDialogHelper().showLoadingDialog();
    }

    @Override
    public void onLoginCancelled() {
        // Treats a cancelled login as a failed client result, so the progress dialog is dismissed
        // and the invalid-login message is shown through onClientResult's error branch.
        onClientResult(null, new ApiException(getString(R.string.dialog_invalid_login_message)));
    }

    @Override
    public void onConversionPrompt(final String username, final String password, final EngageUser mbUser) {
        // Skips the prompt when the fragment is not attached, because the dialogs below need its
        // activity and string resources.
        if (isDetached() || !isAdded()) {
            return;
        }

        getDialogHelper().dismissProgressDialog();

        DialogHelper.showPromptDialog(
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Any answer other than positive opens a second "are you sure" dialog
                        // instead of skipping conversion straight away.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            // decline
                            SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                                    getString(R.string.account_upgrade_decline_title),
                                    getString(R.string.account_upgrade_accept_title), null);
                            getDialogHelper().showConfirmDialog(
                                    getString(R.string.dialog_are_you_sure_title),
                                    getString(R.string.account_upgrade_prompt_second_time), buttons,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // A second decline records the cancelled conversion
                                            // with the username in the analytics events and
                                            // continues as a guest. Accepting at this point
                                            // converts the account.
                                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("Action", "User " + username
                                                        + " canceled conversion to MB Login");
                                                AnalyticsTracker.getInstance().trackEvent("ConversionCanceled", params);
                                                LoginFragment.this.startGuestSession();
                                                AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Conversion skipped");
                                            } else {
                                                // Accept
                                                getDialogHelper().showLoadingDialog();
                                                presenter.convertAccount(username, password, mbUser);
                                                presenter.setAllowConversion(false);
                                            }
                                        }
                                    });
                        } else {
                            // Accept
                            getDialogHelper().showLoadingDialog();
                            // In the first-prompt branch conversion is disabled before
                            // convertAccount runs. In the confirm branch above it is disabled
                            // after.
                            presenter.setAllowConversion(false);
                            presenter.convertAccount(username, password, mbUser);
                        }
                    }
                });
    }

    @Override
    public void onFacebookLinkRequired(String accessToken) {
        getDialogHelper().dismissProgressDialog();

        // The Facebook access token is passed into the dialog, and onDialogButtonClick reads it
        // back from there to register.
        DialogHelper.showFacebookAccountDialog(getFragmentManager(), getTag(), DIALOG_TAG_FACEBOOK_SIGN_UP, accessToken);
    }

    @Override
    public void onRegistrationFailed(Exception ex) {
        getDialogHelper().dismissProgressDialog();
        // Errors from Facebook registration get a dialog with its own title instead of the plain
        // error dialog.
        getDialogHelper().showErrorDialog(getString(R.string.account_create_from_facebook_title), ex);
    }

    @Override
    public void onFacebookLoginStarted() {
        getDialogHelper().showLoadingDialog();
    }

    // Clears the stored user and stores a newly requested token
    private void startGuestSession() {
        getDialogHelper().showLoadingDialog();

        ApiProvider.getInstance().getTokenService().requestGuestToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        // The stored user is cleared before the guest token is saved, so the
                        // session holds the token alone.
                        SessionManager.setUser((User) null);
                        SessionManager.storeAccessToken(token);
                        getDialogHelper().dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });
    }

    @Override
    public void onConvertPrompt(final String username, final String password, final EngageUser mindBodyUser) {
        // The progress dialog is dismissed before the attached check, so it still closes when no
        // password dialog can be shown.
        getDialogHelper().dismissProgressDialog();

        if (!isAdded()) {
            return;
        }

        PasswordDialog passwordDialog = new PasswordDialog();
        passwordDialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onClick(final DialogFragment dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The typed password is set on the user object and also passed to
                        // convertAccount in place of the password used to log in.
                        String newPassword = ((PasswordDialog) dialog).getPassword().toString();

                        getDialogHelper().showLoadingDialog();

                        mindBodyUser.setPassword(newPassword);
                        presenter.convertAccount(username, newPassword, mindBodyUser);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Negative, neutral and any other button only close the dialog, without
                        // converting the account or clearing the progress state.
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        dialog.dismiss();
                }
            }
        });
        passwordDialog.show(getFragmentManager(), "UpdatePasswordFragmentDialog");
    }

    /**
     * Called when a password reset succeeds. It reports success and resets the counter, so the
     * user gets three more login requests.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess() {
        getDialogHelper().dismissProgressDialog();

        String message = getString(R.string.forgot_password_success);
        getDialogHelper().showMessageDialog(message, null);

        this.failedAttempts = -1;
    }

    @Override
    public void onError(Exception ex) {
        getDialogHelper().dismissProgressDialog();

        // ApiException errors are shown with their own message. Any other exception gets the
        // generic network-error dialog.
        if (ex instanceof ApiException) {
            getDialogHelper().showErrorDialog(ex);
        } else {
            getDialogHelper().showNetworkErrorDialog();
        }
    }

    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int which) {
        // Only the positive button of the Facebook sign-up dialog does anything. It registers with
        // the token the dialog holds, with a loading dialog showing until the controller calls
        // back.
        if (DIALOG_TAG_FACEBOOK_SIGN_UP.equals(tag)) {
            switch (which) {
                case MessageDialogFragment.BUTTON_POSITIVE:
                    getDialogHelper().showLoadingDialog();
                    String fbToken = dialog.getToken();
                    presenter.registerWithFacebook(fbToken);
                    break;
            }
        }
    }
}
