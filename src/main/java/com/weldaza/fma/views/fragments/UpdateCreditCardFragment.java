/*
 * Lets a signed-in client enter replacement card details and submit them to their client record.
 * After the account check, the form is filled from the session's client, or from a card saved
 * across recreation. Meanwhile a client request refreshes the summary of the card on file. The
 * expiry picker sets expMonth and expYear through setExpiry, and validateAndSave checks the number
 * and expiry before saveCard sends the fields read back from the form.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request2.AddOrUpdateClientRequest;
import com.weldaza.fma.api.request2.GetClientsRequest;
import com.weldaza.fma.api.request2.ValidateLoginRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CardFieldHelper;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.dialogs.ExpirationDatePickerFragment;
import com.galrelor.android.api.sales.helpers.CardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateCreditCardFragment extends VerificationGateFragment {

    private TextView storedCardInfo;
    private EditText cardNumberField;
    private EditText cardholderField;
    private EditText expirationField;
    private EditText billingAddressField;
    private EditText cityField;
    private EditText postalCodeField;

    /**
     * Formats the chosen expiry for display only; the submitted values live in expMonth and
     * expYear.
     */
    private final SimpleDateFormat expiryFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    /**
     * Holds the last day of the chosen expiry month and also serves as the picker's starting date.
     * It is null until a date is set or the field is tapped.
     */
    private Calendar expiryCalendar;

    /**
     * Month as a two-digit string from 01 to 12 and year as written, set only when setExpiry
     * accepts a date. readCardFields sends them as they are.
     */
    private String expMonth;
    private String expYear;

    private ValidateLoginRequest updateCardRequest;
    private GetClientsRequest clientRequest;
    private AddOrUpdateClientRequest saveRequest;
    /**
     * Card read from the form when state is saved. When it is present, onVerified fills the form
     * from it instead of from the session client.
     */
    private ClientCreditCard creditCard;

    private static final String SAVED_CARD = "SAVED_UPDATED_CC";

    /**
     * Shared by a fresh picker and by one restored after recreation, so a picked date reaches
     * setExpiry either way. The day is passed through but not used.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            setExpiry(dayOfMonth, month, year);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            creditCard = savedInstanceState.getParcelable(SAVED_CARD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_update_cc, container, false);

        storedCardInfo = (TextView) view.findViewById(R.id.stored_cc_info);
        Button updateButton = (Button) view.findViewById(R.id.update);
        cardNumberField = (EditText) view.findViewById(R.id.card_number);
        cardholderField = (EditText) view.findViewById(R.id.cardholder_name);
        expirationField = (EditText) view.findViewById(R.id.expiration_date);
        billingAddressField = (EditText) view.findViewById(R.id.billing_address);
        cityField = (EditText) view.findViewById(R.id.city);
        postalCodeField = (EditText) view.findViewById(R.id.postal_code);
        // setTextDirection exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= 17) {
            storedCardInfo.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }

        // Set up the card number field
        CardFieldHelper.formatCardNumber(cardNumberField);
        // Card digits are laid out left to right even in right-to-left locales.
        ViewCompat.setLayoutDirection(cardNumberField, ViewCompat.LAYOUT_DIRECTION_LTR);

        // Prevent keyboard from showing when expiration date is tapped
        expirationField.setFocusable(false);

        // Perform form validation and save update request
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSave();
            }
        });

        // Show picker when expiration date is tapped
        expirationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at the previously chosen expiry, or at today when none has
                // been chosen.
                if (expiryCalendar == null) {
                    expiryCalendar = Calendar.getInstance();
                }

                getDialogHelper().showDatePicker(R.string.checkout_hint_cc_expiration,
                        expiryCalendar,
                        dateSetListener);
            }
        });

        // Style the update button
        ButtonStyler.applyButtonColor(updateButton, ContextCompat.getColor(getContext(), R.color.successAction));

        // If a dialog was shown before recreating frag, re-apply its listener
        DialogFragment fragment = getDialogHelper().findExpDateDialog();
        // The instanceof check guards the cast when the helper returns some other kind of dialog.
        if (fragment != null && fragment instanceof ExpirationDatePickerFragment) {
            ((ExpirationDatePickerFragment) fragment).setOnDateSetListener(dateSetListener);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save credit card values.
        creditCard = readCardFields();
        outState.putParcelable(SAVED_CARD, creditCard);

    }

    /**
     * Fills every field from the card and sets the expiry through setExpiry, so a date already in
     * the past shows the invalid-date dialog instead of filling the field. Card months are 1-based
     * strings and are shifted to Calendar's 0-based months.
     */
    private void fillCardFields(ClientCreditCard card) {
        cardholderField.setText(card.getCardHolder());
        billingAddressField.setText(card.getAddress());
        cityField.setText(card.getCity());
        postalCodeField.setText(card.getPostalCode());

        cardNumberField.setText(card.getLastFour());
        int expiryMonth;
        int expiryYear;
        try {
            // Example: "03" becomes month 2, which is March. A null or non-numeric month or year
            // lands in the catch.
            expiryMonth = Integer.parseInt(card.getExpMonth()) - 1;
            expiryYear = Integer.parseInt(card.getExpYear());
        }
        catch (NumberFormatException e)
        {
            // Default to next month if exp date not provided yet
            Calendar calendar = Calendar.getInstance();
            // Uses next month from today. In December, month 11 plus one exceeds
            // Calendar.DECEMBER, so it wraps to January of the following year.
            expiryMonth = calendar.get(Calendar.MONTH) + 1;
            expiryYear = calendar.get(Calendar.YEAR);
            if (expiryMonth > Calendar.DECEMBER) {
                expiryMonth = Calendar.JANUARY;
                expiryYear += 1;
            }
        }
        // Day 1 is passed, but setExpiry uses the month's last day.
        setExpiry(1, expiryMonth, expiryYear);
    }

    /**
     * Rebuilds the form from the session client's name and address. The card number and expiry
     * come out empty, so the expiry falls back to next month.
     */
    private void loadClientCard () {
        Client user = getApp().getCredentialsManager().getClient();
        fillCardFields(cardFromClient(user));
    }

    @Override
    public void onVerified () {

        // Check if there is any cached value for the card
        if (creditCard == null) {

            // Load card from previously stored client information
            loadClientCard();

            //Load the client information
            loadClientInfo();

        } else {

            // Load card from saved instance
            Client user = getApp().getCredentialsManager().getClient();
            fillCardFields(creditCard);
            // In this branch the stored-card summary comes from the session client without a
            // network refresh.
            showStoredCard(user.getClientCreditCard());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (clientRequest != null) {
            clientRequest.cancel();
            clientRequest = null;
        }

        if (updateCardRequest != null) {
            updateCardRequest.cancel();
            updateCardRequest = null;
        }

        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }

        getDialogHelper().dismissProgressDialog();
    }

    /**
     * month is 0-based. The result is midnight at the start of that month's last day; for example,
     * month 1 in a leap year gives day 29.
     */
    private static Calendar lastDayOfMonth (int month, int year) {
        Calendar calendar = new GregorianCalendar(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar;
    }

    private void setExpiry (int day, int month, int year) {
        expiryCalendar = lastDayOfMonth(month, year);
        // An expiry month that has already ended is rejected with a dialog. The field and the
        // stored month and year stay unchanged, though expiryCalendar already holds the rejected
        // date.
        if (expiryCalendar.before(Calendar.getInstance())) {
            getDialogHelper().showMessageDialog(android.R.string.dialog_alert_title, R.string.dialog_expiration_date_invalid);
        } else {
            // The display uses expiryFormat, while the stored month is shifted back to 1-based;
            // for example, picker month 0 stores "01".
            String date = expiryFormat.format(expiryCalendar.getTime());
            expirationField.setText(date);

            // Store month as MM format and year as YYYY format
            expMonth = String.format(Locale.US, "%02d", (month + 1));
            expYear = Integer.toString(year);
        }
    }

    /**
     * Collects every problem into one newline-separated message so all of them show at once. The
     * card number fails when it is empty after removing spaces, or else when it fails the Luhn
     * checksum. Only the card number and expiry are checked; the name and address fields are not.
     */
    protected void validateAndSave () {

        // Hide keyboard
        hideKeyboard();

        StringBuilder errorBuilder = new StringBuilder();

        if (cardNumberField.getText().toString().replace(" ", "").length() == 0) {
            // Adding the separator only when text already exists keeps a leading newline off the
            // first message.
            if (errorBuilder.length() > 0) {
                errorBuilder.append("\n");
            }
            errorBuilder.append(getString(R.string.profile_update_cc_card_error));
        } else if (!CardUtils.isValidLuhn(
                cardNumberField.getText().toString().replace(" ", ""))) {
            if (errorBuilder.length() > 0) {
                errorBuilder.append("\n");
            }
            errorBuilder.append(getString(R.string.checkout_cc_number_invalid));
        }

        // The expiry is checked only for presence here; its date was checked when setExpiry
        // accepted it.
        if (expirationField.getText().toString().trim().length() == 0) {
            if (errorBuilder.length() > 0) {
                errorBuilder.append("\n");
            }
            errorBuilder.append(getString(R.string.dialog_expiration_date_invalid));
        }

        if (errorBuilder.length() > 0) {
            // Show error message
            ApiException exception = new ApiException(errorBuilder.toString());
            getDialogHelper().showErrorDialog(exception);

        } else {
            // Everything is fine, save
            saveCard();
        }
    }

    /**
     * Refreshes the session client from the server behind a progress dialog and shows its card on
     * file. A failure and an unsuccessful response both end with the no-card text, but only a
     * failure shows an error dialog.
     */
    private void loadClientInfo () {
        // Cancel latest request if still pending
        if (clientRequest != null) {
            clientRequest.cancel();
        }

        // Fetch the client details
        clientRequest = new GetClientsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showStoredCard(null);
                clientRequest = null;
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(error);
            }
        }, new Response.Listener<GetClientsResponse>() {
            @Override
            public void onResponse(GetClientsResponse response) {

                getDialogHelper().dismissProgressDialog();
                clientRequest = null;

                ClientCreditCard userCard = null;
                if (response.isSuccess()) {
                    // A successful response replaces the session client, so later loadClientCard
                    // calls read the fresh data.
                    getApp().getCredentialsManager().setClient(response.getClient());
                    userCard = response.getClient() != null ? response.getClient().getClientCreditCard() : null;
                }

                showStoredCard(userCard);
            }
        }, true);

        // Make call
        getDialogHelper().showProgressDialog(R.string.checkout_retrieving_user_info);
        clientRequest.execute();
    }

    /**
     * When the card has valid fields, shows the holder, type, last four digits and expiry, with a
     * brand icon at the end of the text; otherwise shows the no-card message.
     */
    protected void showStoredCard (ClientCreditCard creditCard) {

        if (creditCard != null && creditCard.hasValidFields()) {

            String cardInfo = getString(R.string.stored_cc_info_name_on_card,
                    creditCard.getCardHolder())
                    + "\n"
                    + getString(R.string.stored_cc_info,
                    creditCard.getCardType(),
                    creditCard.getLastFour(),
                    creditCard.getExpMonth(),
                    creditCard.getExpYear());

            storedCardInfo.setText(cardInfo);
            CardFieldHelper.setCardIcon(storedCardInfo,
                    CardUtils.brandToCardType(creditCard.getCardType()),
                    Gravity.END);

        } else {
            storedCardInfo.setText(R.string.profile_update_cc_no_card);
        }
    }

    /**
     * Builds a card from the client's first and last names joined by a space and the billing
     * address. The card-specific fields are null, so the expiry parse in fillCardFields falls back
     * to next month.
     */
    private ClientCreditCard cardFromClient (Client user) {
        ClientCreditCard card = new ClientCreditCard();

        card.setCardHolder(String.format("%1$s %2$s", user.getFirstName(), user.getLastName()));
        card.setAddress(user.getAddressLine1());
        card.setCity(user.getCity());
        card.setPostalCode(user.getPostalCode());
        card.setCardType(null);
        card.setLastFour(null);
        card.setExpMonth(null);
        card.setExpYear(null);

        return card;
    }

    private ClientCreditCard readCardFields() {
        ClientCreditCard creditCard = new ClientCreditCard();
        creditCard.setExpMonth(expMonth);
        creditCard.setExpYear(expYear);
        // The spaces inserted by the card-number formatter are stripped, and the whole entered
        // number is stored in this field.
        creditCard.setLastFour(cardNumberField.getText().toString().replace(" ", ""));
        creditCard.setCardHolder(cardholderField.getText().toString());
        creditCard.setAddress(billingAddressField.getText().toString());
        creditCard.setCity(cityField.getText().toString());
        creditCard.setPostalCode(postalCodeField.getText().toString());
        return creditCard;
    }

    /**
     * Sends a client that carries only the session client id and the card read from the form; the
     * map names ClientCreditCard as the field to submit.
     */
    public void saveCard() {

        // Show dialog
        getDialogHelper().showLoadingDialog();

        // Cancel request in progress, if any
        if (saveRequest != null) {
            saveRequest.cancel();
        }

        // Prepare client to save
        Client userToSave = new Client();
        userToSave.setId(getApp().getCredentialsManager().getClientId());
        userToSave.setClientCreditCard(readCardFields());

        // Build list of fields to submit
        Map<String, String> credentials = new HashMap<>();
        credentials.put("ClientCreditCard", "");

        // Submit request
        saveRequest = new AddOrUpdateClientRequest(userToSave, credentials, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                saveRequest = null;
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(error);

            }
        }, new Response.Listener<AddOrUpdateClientResponse>() {

            @Override
            public void onResponse(AddOrUpdateClientResponse response) {

                getDialogHelper().dismissProgressDialog();

                // On success a profile-updated dialog is shown. Only its dismissal reloads the
                // form from the session client and reports a result to the host activity.
                if (response.isSuccess()) {
                    UiHelper.getOrCreateProfileUpdatedDialog(getActivity().getSupportFragmentManager(),
                            "SUCCESS_DIALOG_TAG",
                            new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    loadClientCard();

                                    // Set result
                                    ((MainNavigationActivity) getActivity()).setFragmentResultAndRefresh(4095);
                                }
                            }).show(getActivity().getSupportFragmentManager(),
                            "SUCCESS_DIALOG_TAG");
                } else {

                    String errorMessage = getString(response.getHumanizedMessageResource());
                    // The first server message, if any, decides the wording. If it contains
                    // "required", the missing-required-fields text replaces the response's
                    // humanized message. Either text is then wrapped in the update-error string.
                    String firstMessage = response.getClient() != null && response.getClient().getMessages() != null
                            && !response.getClient().getMessages().isEmpty() ? response.getClient().getMessages().get(0) : null;

                    if (!TextUtils.isEmpty(firstMessage)
                            && firstMessage.contains("required")) {
                        errorMessage = getString(R.string.profile_missing_required_fields);
                    }

                    ApiException error = new ApiException(getString(
                            R.string.profile_updatemyinfo_error_updating,
                            errorMessage));
                    getDialogHelper().showErrorDialog(error);
                }

                // Cleared after both success and failure, so onPause and the next saveCard have
                // nothing to cancel.
                saveRequest = null;
            }
        });

        // Execute request
        saveRequest.execute();
    }
}
