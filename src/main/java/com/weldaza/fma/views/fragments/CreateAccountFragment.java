/*
 * Runs a two-step sign-up screen. In the email step only the email field is usable and the other
 * fields are hidden; Next validates the address and asks the CreateAccountDomain presenter to
 * check it. When the presenter calls onNotFound, the state becomes CREATE_ACCOUNT, the hidden
 * fields appear and the email is locked; Next then validates the password and names and sends the
 * trimmed values to createAccount. The presenter's state is saved to and restored from the
 * instance Bundle. The presenter reports back through the listener methods below, which close the
 * loading dialog and show the outcome.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.CreateAccountDomain;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.error.ServiceException;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.InputErrorHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.PasswordValidator2;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.connect.utils.VolleyErrorUtils;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import java.util.Locale;

/**
 * Create Account Screen
 */
public class CreateAccountFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, CreateAccountDomain.CreateAccountListener, MessageDialogFragment.DialogListener
{
    private Toolbar toolbar;
    private Button nextButton;

    private TextInputLayout emailContainer;
    private TextInputEditText emailField;
    private TextInputLayout lastNameContainer;
    private TextInputEditText lastNameField;
    private TextInputLayout firstNameContainer;
    private TextInputEditText firstNameField;
    private TextInputLayout passwordContainer;
    private TextInputEditText passwordField;
    private TextInputLayout confirmPasswordContainer;
    private TextInputEditText verifyPasswordField;
    /**
     * Postal code has no TextInputLayout and is never checked by validateForm; it is only trimmed
     * and sent.
     */
    private TextInputEditText postalCodeField;

    /**
     * Holds the account fields that updateFieldState hides while the email is being checked.
     */
    private View fieldsContainer;

    private Spinner genderSpinner;
    private Spinner countrySpinner;

    /**
     * Holds the current step (EMAIL_CHECK or CREATE_ACCOUNT) that onClick and updateFieldState
     * switch on; it stays null until onCreateView runs, which is why onResume checks it.
     */
    private CreateAccountDomain presenter;
    private DialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate and setup views
        View root = inflater.inflate(R.layout.fragment_create_connect_account, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.create_account);

        // In right-to-left locales the chevron must point right so the back arrow still faces the
        // start edge.
        boolean rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        IconDrawable backArrow = new IconDrawable(getContext(), rtl ? FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left)
            .colorRes(R.color.navigationBarItems)
            .actionBarSize();
        toolbar.setNavigationIcon(backArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                ((AuthenticationActivity)getActivity()).navigateBack();
            }
        });

        emailContainer = root.findViewById(R.id.container_email);
        emailField = root.findViewById(R.id.email);

        IconDrawable envelopeIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_envelope_o)
            .colorRes(R.color.menuPrimaryText)
            .sizeDp(24);
        // The relative setter puts the icon at the start side, so it moves to the right edge in
        // RTL layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emailField, envelopeIcon, null, null, null);

        firstNameContainer = root.findViewById(R.id.container_first_name);
        firstNameField = root.findViewById(R.id.first_name);

        IconDrawable userIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_user)
            .colorRes(R.color.menuPrimaryText)
            .sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(firstNameField, userIcon, null, null, null);

        lastNameContainer = root.findViewById(R.id.container_last_name);
        lastNameField = root.findViewById(R.id.last_name);

        fieldsContainer = root.findViewById(R.id.create_account_fields);

        genderSpinner = root.findViewById(R.id.gender);
        countrySpinner = root.findViewById(R.id.country);
        postalCodeField = root.findViewById(R.id.postal_code);

        passwordContainer = root.findViewById(R.id.container_password);
        verifyPasswordField = root.findViewById(R.id.verify_password);

        confirmPasswordContainer = root.findViewById(R.id.container_password_confirmation);
        passwordField = root.findViewById(R.id.password);

        IconDrawable lockIcon = new IconDrawable(getContext(), FontAwesomeIcons.fa_lock)
            .colorRes(R.color.menuPrimaryText)
            .sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(passwordField, lockIcon, null, null, null);
        // One lock IconDrawable instance is shared as the start drawable of both password fields.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(verifyPasswordField, lockIcon, null, null, null);

        nextButton = root.findViewById(R.id.button_next);
        ButtonStyler.applyButtonColor(nextButton, ContextCompat.getColor(getContext(), R.color.successAction));
        // Setup action listeners
        nextButton.setOnClickListener(this);
        lastNameField.setOnEditorActionListener(this);

        // Get a dialog helper to show messages to the user
        dialogHelper = new DialogHelper(getActivity());

        // On first creation, check email for availability
        presenter = new CreateAccountDomain(this);
        // The state is set before restoreState so a saved Bundle can override it; without one the
        // screen always opens on the email step.
        presenter.setState(CreateAccountDomain.CreateAccountState.EMAIL_CHECK);

        // If any previous state is restored, refresh the view with the restored state
        if (savedInstanceState != null)
        {
            presenter.restoreState(savedInstanceState);
        }

        // Setup the list of gender options
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, presenter.getGenderDisplayNames(getActivity()));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinner positions are turned back into API values by presenter.getGenderApiString in
        // onClick, so this list must stay in the presenter's order.
        genderSpinner.setAdapter(arrayAdapter);

        // Hints use the field's own default text colour at 70% alpha, so they follow the theme but
        // look lighter than typed text.
        firstNameField.setHintTextColor(ColorUtils.withAlpha(firstNameField.getTextColors().getDefaultColor(), 0.7f));
        lastNameField.setHintTextColor(ColorUtils.withAlpha(lastNameField.getTextColors().getDefaultColor(), 0.7f));

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (presenter != null)
        {
            // Called on every resume, not just the first one.
            presenter.onStart();
            // An adapter is attached only by onCountriesLoaded, so countries load on the first
            // resume and again after a failed load or a recreated view; later resumes skip the
            // request.
            if (countrySpinner.getAdapter() == null)
            {
                presenter.loadCountries();
            }
        }
        // Shows the fields that match the presenter's state, which may have been restored from a
        // Bundle.
        updateFieldState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (presenter != null)
        {
            // Lets the presenter write its step and data so restoreState in onCreateView can
            // return the user to the same step.
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == nextButton)
        {
            // Validation runs before the state switch, so field errors appear even if neither
            // branch goes on.
            boolean valid = validateForm();
            switch (presenter.getState())
            {
                case EMAIL_CHECK:
                    if (valid)
                    {
                        // The loading dialog is left open here and is closed by the presenter
                        // callbacks below.
                        dialogHelper.showLoadingDialog();

                        // Make sure to trim all fields to prevent errors
                        String email = emailField.getText().toString().trim();
                        presenter.checkEmailExists(email);
                    }
                    break;
                case CREATE_ACCOUNT:
                    if (valid)
                    {
                        dialogHelper.showLoadingDialog();

                        // Make sure to trim all fields to prevent errors
                        String siteId = Application.getInstance().getCredentialsManager().getContact().getSiteid();
                        String email = emailField.getText().toString().trim();
                        String firstName = firstNameField.getText().toString().trim();
                        String lastName = lastNameField.getText().toString().trim();
                        String password = passwordField.getText().toString().trim();
                        // Maps the spinner position to the string the API expects.
                        String gender = presenter.getGenderApiString(genderSpinner.getSelectedItemPosition());
                        WorldRegionCountry selectedCountry = (WorldRegionCountry) countrySpinner.getSelectedItem();
                        // If no country is selected, for example because the list failed to load,
                        // an empty string is sent.
                        String country = selectedCountry != null ? selectedCountry.getName() : "";

                        String postalCode = postalCodeField.getText().toString().trim();

                        // The arguments must follow createAccount's parameter order: site, first
                        // name, last name, email, password, gender, country, postal code.
                        presenter.createAccount(siteId, firstName, lastName, email, password, gender, country, postalCode);
                    }
                    break;
            }
        }
    }

    /**
     * Reset the error state of each input field
     */
    private void attachErrorClearers()
    {
        // Errors from an earlier attempt are cleared first, so only problems found in this pass
        // are shown.
        InputErrorHelper.clearError(emailContainer, emailField);
        InputErrorHelper.clearError(passwordContainer, passwordField);
        InputErrorHelper.clearError(confirmPasswordContainer, verifyPasswordField);
        InputErrorHelper.clearError(firstNameContainer, firstNameField);
        InputErrorHelper.clearError(lastNameContainer, lastNameField);
    }

    /**
     * Check local input values for any empty fields, valid email address
     * @return true if all values are valid, false otherwise
     */
    private boolean validateForm()
    {
        boolean error = false;
        attachErrorClearers();

        // An enabled email field marks the email step, because updateFieldState enables it only in
        // EMAIL_CHECK. So the first step checks only the email, and the second checks the password
        // and names but not the email again, gender, country or postal code.
        if (emailField.isEnabled())
        {
            if (TextUtils.isEmpty(emailField.getText()))
            {
                error = true;
                emailContainer.setError(getString(R.string.generic_validation_error));
            }
            else if(!presenter.isEmailValid(emailField.getText().toString()))
            {
                error = true;
                emailContainer.setError(getString(R.string.create_account_email_validation_error));
            }
        }
        else
        {
            try
            {
                // The validator signals an invalid password by throwing. A ServiceException
                // message is shown only under the confirmation field; any other exception's
                // message is shown under both password fields.
                PasswordValidator2.validatePassword(getContext(), passwordField.getText().toString(), verifyPasswordField.getText().toString());
            }
            catch (ServiceException validationException)
            {
                error = true;
                confirmPasswordContainer.setError(validationException.getMessage());
            }
            catch(Exception e)
            {
                error = true;
                passwordContainer.setError(e.getMessage());
                confirmPasswordContainer.setError(e.getMessage());
            }

            if (TextUtils.isEmpty(firstNameField.getText()))
            {
                error = true;
                firstNameContainer.setError(getString(R.string.generic_validation_error));
            }

            if (TextUtils.isEmpty(lastNameField.getText()))
            {
                error = true;
                lastNameContainer.setError(getString(R.string.generic_validation_error));
            }
        }
        // error stays false only if no check above failed, so true means the form can be sent.
        return !error;
    }

    @Override
    public void onNotFound()
    {
        // Dismiss the progress dialog and refresh input fields
        dialogHelper.dismissProgressDialog();
        // The email was not found, so the screen moves to the account step; updateFieldState then
        // shows the fields and locks the email.
        presenter.setState(CreateAccountDomain.CreateAccountState.CREATE_ACCOUNT);
        updateFieldState();
    }

    @Override
    public void onSuccess()
    {
        dialogHelper.dismissProgressDialog();
        // Only the positive button leads on, replacing this screen with the login fragment built
        // from the entered email; any other choice leaves the user here.
        DialogHelper.showOptionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    ((AuthenticationActivity)getActivity()).replaceFragment(Navigator.loginFragment(emailField.getText().toString()));
                }
            }
        }, false);
    }

    @Override
    public void onError(Exception exception)
    {
        // Unexpected error posting data
        dialogHelper.dismissProgressDialog();
        if (exception instanceof VolleyError){
            // Reads the server's error body; when none can be read, the message stays null and the
            // ApiException carries no message.
            ErrorCodeResponse errorCodeResponse = VolleyErrorUtils.getErrorCodeResponse((VolleyError) exception);
            String errorMessage = null;
            if (errorCodeResponse != null){
                errorMessage = errorCodeResponse.Message;
            }
            ApiException apiException = new com.weldaza.fma.error.ApiException(errorMessage);
            dialogHelper.showErrorDialog(apiException);
        }else {
            dialogHelper.showNetworkErrorDialog();
        }

        // Track the failure to create account
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | Created account with email",
                "Error", true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Update the state when the user presses Done on the email field
        if (v == emailField && actionId == EditorInfo.IME_ACTION_DONE && emailField.getText().length() > 0)
        {
            // When Next is disabled, null is passed, and onClick ignores every view except
            // nextButton, so nothing happens.
            View button = nextButton.isEnabled() ? nextButton : null;
            onClick(button);
        }
        // Returning false leaves the keyboard's default handling of the action in place.
        return false;
    }

    private void updateFieldState()
    {
        // Only the two known states change the views; the email field's enabled flag chosen here
        // also selects the branch in validateForm.
        switch (presenter.getState())
        {
            case EMAIL_CHECK:
                emailField.setEnabled(true);
                fieldsContainer.setVisibility(View.GONE);
                break;
            case CREATE_ACCOUNT:
                fieldsContainer.setVisibility(View.VISIBLE);
                emailField.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCountriesLoaded(WorldRegionCountry[] countries, int defaultIndex)
    {
        // Closes any progress dialog that is open, in case one was shown while the list loaded.
        dialogHelper.dismissProgressDialog();

        // Setup the list of countries
        ArrayAdapter<WorldRegionCountry> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, countries);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching the adapter also stops onResume from requesting countries again.
        countrySpinner.setAdapter(arrayAdapter);
        // The presenter supplies the index to select first, such as a default country.
        countrySpinner.setSelection(defaultIndex);
    }

    @Override
    public void onCountriesError(Exception exception)
    {
        dialogHelper.dismissProgressDialog();
        // A failed country load leaves the spinner without an adapter, so the next onResume
        // requests the list again.
        dialogHelper.showNetworkErrorDialog();
    }

    @Override
    public void onAccountCreated()
    {
        dialogHelper.dismissProgressDialog();

        // Show alerts for resending email
        String email = emailField.getText().toString();
        // The activation dialog gets the raw, untrimmed email text, together with this fragment's
        // tag.
        DialogHelper.showSendActivationDialog(getFragmentManager(), getContext(), email, getTag());

        // Track the failure to create account
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | Created account with email",
                "Error", false);
    }

    @Override
    public void onDialogButtonClick(MessageDialogFragment dialog, String tag, int which)
    {
        // Resend activation results
        if ("DIALOG_TAG_RESEND_ACTIVATION_SUCCESS".equals(tag))
        {
            // Only dismissing the resend-success dialog ends sign-up, returning RESULT_OK and
            // finishing the activity; other tags and buttons are ignored.
            if (which == MessageDialogFragment.RESULT_DISMISSED)
            {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }
}
