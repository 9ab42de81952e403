/*
 * Shows an editable form of the signed-in client's account details, driven by a
 * CreateAccountViewDomain that reports back through the listener methods this fragment implements.
 * onVerified clears the form and asks the domain for countries and a reload; the domain answers
 * with onInvalidFields, which builds one view per field, while country and province lists arrive
 * separately and are applied to whichever spinner already exists. Submitting asks for
 * confirmation, validates locally, then calls domain.createAccount, with the outcome arriving in
 * onClientSaved or onSaveError. A liability signature is captured in a separate activity, and its
 * result is folded into the client on the next field rebuild. The client being edited survives
 * recreation through the saved instance state.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.AccountField;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.session.ContactInfo2;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.LiabilitySignatureActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UpdateAccountFragment extends VerificationGateFragment implements CreateAccountViewDomain.WorldRegionListener, CreateAccountViewDomain.CreateAccountListener {
    private CreateAccountViewDomain domain;
    private ViewGroup fieldContainer;
    private CreateAccountFieldProvinceSpinner provinceSpinner;
    /**
     * Set when a State field view is drawn; onCountrySelected fetches provinces only while it is
     * true.
     */
    private boolean hasStateField = false;
    private CreateAccountFieldCountry countrySpinner;
    /**
     * Cached from onCountriesLoaded so a Country spinner created later can still be filled, and
     * passed to the domain on submit.
     */
    private WorldRegionCountry[] countries;
    /**
     * Cached from onProvincesLoaded; updateProvinceSpinner needs both this and the spinner, so it
     * runs from both the load callback and the field rebuild.
     */
    private WorldRegionProvince[] provinces;
    /**
     * The client being edited, restored from saved state or resolved lazily in onInvalidFields;
     * its contents are written to the saved state on save.
     */
    private Client client;
    private View subscriberHeaderView;
    /**
     * Position in countries reported by onCountriesLoaded, used as the default selection when the
     * Country field has no earlier value.
     */
    private int selectedCountryIndex;

    /**
     * Kept so the pause, resume and destroy callbacks can forward lifecycle events to the
     * liability text's WebView.
     */
    private WebView liabilityWebView;
    /**
     * Set by onActivityResult from the signature screen and consumed once by
     * applyLiabilityRelease.
     */
    private boolean liabilityReleaseAccepted;

    /**
     * Arguments are attached only when the header is wanted; onCreateView tests for the key's
     * presence, not its value, so false and a missing key behave the same.
     */
    public static UpdateAccountFragment newInstance(boolean showSubscriberHeader) {
        UpdateAccountFragment fragment = new UpdateAccountFragment();
        if(showSubscriberHeader) {
            Bundle args = new Bundle();
            args.putBoolean("ARG_SHOW_SUBSCRIBER_HEADER", true);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GymSessionManager sessionManager = getApp().getCredentialsManager();
        // The domain receives this fragment as both listeners, so all load, validation and save
        // results come back through the overrides below.
        domain = new CreateAccountViewDomain(sessionManager, this);
        domain.setWorldRegionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        fieldContainer = (ViewGroup) view.findViewById(R.id.field_container);
        Button skipButton = (Button) view.findViewById(R.id.skip);
        // Without the header argument the skip button is hidden. Otherwise the header view is
        // inflated but not attached here; resetFieldViews attaches it as the first child each time
        // the form is rebuilt.
        if(getArguments() == null || !getArguments().containsKey("ARG_SHOW_SUBSCRIBER_HEADER")) {
            skipButton.setVisibility(View.GONE);
            subscriberHeaderView = null;
        }
        else {
            subscriberHeaderView = inflater.inflate(R.layout.update_info_subscriber_header, fieldContainer, false);
            TextView subscriberNameText = (TextView) subscriberHeaderView.findViewById(R.id.header);
            subscriberNameText.setText(getString(R.string.update_profile_subscriber_text,
                    getApp().getSelectedGym().getName()));
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Skipping leaves the screen the same way the back key would, without saving.
                    getActivity().onBackPressed();
                }
            });
            skipButton.setVisibility(View.VISIBLE);
        }
        Button submit = (Button) view.findViewById(R.id.create_account);
        submit.setText(R.string.profile_updatemyinfo_update_account);
        ButtonStyler.applyButtonColor(submit, ContextCompat.getColor(getContext(), R.color.successAction));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmUpdate();
            }
        });
        // A restored client makes onInvalidFields skip its lookup, so field values kept in
        // onSaveInstanceState are shown again instead of the stored ones.
        if (savedInstanceState != null) {
            client = savedInstanceState.getParcelable("SAVED_MODIFIED_CLIENT");
        }
        return view;
    }

    /**
     * Only the positive button of the yes/no dialog leads anywhere; any other answer just closes
     * the dialog.
     */
    protected void confirmUpdate() {
        hideKeyboard();
        String title = getString(R.string.profile_updatemyinfo_update_account);
        String message = getString(R.string.profile_updatemyinfo_confirmation_message);
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if(!domain.areFieldsValid()) {
                        StringBuilder errorMessages = new StringBuilder();
                        // Only children tagged with an AccountField are checked, so the header
                        // rows pass untouched. A field is highlighted only when invalid and not
                        // hidden, but its label goes into the message whenever it is invalid,
                        // hidden or not.
                        for(int i=0;i<fieldContainer.getChildCount(); i++) {
                            View child = fieldContainer.getChildAt(i);
                            Object tag = child.getTag();
                            if(tag instanceof AccountField) {
                                AccountField field = (AccountField) tag;
                                if(child instanceof CreateAccountFieldView) {
                                    ((CreateAccountFieldView)child).setFieldViewAsInvalid(
                                            !field.isValid() && !field.isHidden());
                                }
                                if(field.isValid()) {
                                    continue;
                                }
                                errorMessages.append(getString(field.getLabelResId()));
                                errorMessages.append("\n");
                            }
                        }
                        ApiException error =
                                new ApiException(getString(R.string.create_account_invalid_fields,
                                        errorMessages.toString()));
                        getDialogHelper().showErrorDialog(error);
                        return;
                    }
                    // Runs only after every field passes, and only when a birth date is required;
                    // for example, a date that fails validateAge blocks submission with its own
                    // message.
                    if (AccountField.BirthDate.isRequired()
                        && !ValidateBirthDate.validateAge(AccountField.BirthDate.getInfo())) {
                        ApiException error =
                                new ApiException(getString(R.string.create_account_birthday_validation_error));
                        getDialogHelper().showErrorDialog(error);
                        return;
                    }
                    submitAccount();
                }
            }
        });
    }

    /**
     * The loading dialog stays up until onClientSaved or onSaveError dismisses it.
     */
    private void submitAccount() {
        getDialogHelper().showLoadingDialog();
        domain.createAccount(countries);
    }

    @Override
    protected void onVerified() {
        // This loading dialog is dismissed at the end of onInvalidFields or by an error callback.
        getDialogHelper().showLoadingDialog();
        resetFieldViews();
        domain.loadCountries();
        domain.reload();
    }

    private void resetFieldViews() {
        // Removing all views drops the previous field views and the header too, which is why the
        // header is added back first.
        fieldContainer.removeAllViews();
        if(subscriberHeaderView != null) {
            fieldContainer.addView(subscriberHeaderView);
        }
    }

    @Override
    public void onPause() {
        // WebView timers are paused process-wide by pauseTimers, so they are resumed in onResume
        // to keep the pair balanced.
        if (liabilityWebView != null) {
            liabilityWebView.pauseTimers();
            liabilityWebView.onPause();
        }
        super.onPause();
        // Pending domain requests are cancelled while paused, and the progress dialog is dismissed
        // so it doesn't outlive them.
        getDialogHelper().dismissProgressDialog();
        domain.cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liabilityWebView != null) {
            liabilityWebView.onResume();
            liabilityWebView.resumeTimers();
        }
    }

    @Override
    public void onDestroyView(){
        if(liabilityWebView != null) {
            liabilityWebView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Preserve the contents of any fields that have been modified
        domain.copyFieldsTo(client);
        outState.putParcelable("SAVED_MODIFIED_CLIENT", client);
    }

    /**
     * Keeps the ten listed field types and removes every other one from the list, marking each
     * removed field as not required so it cannot fail validation while it has no view.
     */
    private void removeUnsupportedFields(List<AccountField> fieldsToDraw) {
        Iterator<AccountField> iterator = fieldsToDraw.iterator();
        while(iterator.hasNext()) {
            AccountField fieldType = iterator.next();
            switch(fieldType) {
                case FirstName:
                case LastName:
                case Gender:
                case AddressLine1:
                case City:
                case Country:
                case State:
                case BirthDate:
                case EmailOptIn:
                case MobilePhone:
                    continue;
                //Any other field is removed from fieldsToDraw.
                default:
                    fieldType.setRequired(false); // so that it doesn't prevent submission
                    iterator.remove();
                    continue;
            }
        }
    }

    @Override
    public void onInvalidFields(List<AccountField> fieldsToDraw) {
        // The client comes from, in order: the restored instance, the credentials manager, then
        // one built from the session user. The field list is trimmed only in that last case.
        if(client == null) {
            client = getApp().getCredentialsManager().getClient();
            if(client == null && SessionManager.getUser() != null) {
                client = UserHelper.clientFromUser(SessionManager.getUser(), client);
                removeUnsupportedFields(fieldsToDraw);
            }
        }

        // The accepted release is put on the client before populateFields copies client values
        // into the fields.
        applyLiabilityRelease();
        domain.populateFields(client);
        resetFieldViews();
        // Each field creates its own view; some types need extra setup, and two of them also get a
        // header row added just before the field's own view.
        for(AccountField field : fieldsToDraw) {
            View fieldView = field.createView(getActivity());
            if (field.equals(AccountField.ReferredBy)) {
                CreateAccountFieldSpinner spinnerView = (CreateAccountFieldSpinner) fieldView;
                spinnerView.setStringItems(domain.getReferralTypes());
                spinnerView.setWidgetValue(AccountField.ReferredBy.getInfo().getValue());
            }
            else if (field.equals(AccountField.HomeLocation)) {
                CreateAccountFieldSpinner spinnerView = (CreateAccountFieldSpinner) fieldView;
                List<CreateAccountFieldSpinner.FieldSpinnerItem> items = new ArrayList<CreateAccountFieldSpinner.FieldSpinnerItem>();
                for(Location location:domain.getLocations()) {
                    CreateAccountFieldSpinner.FieldSpinnerItem item = new CreateAccountFieldSpinner.FieldSpinnerItem();
                    item.setName(location.getName());
                    item.setCode(String.valueOf(location.getId()));
                    items.add(item);
                }
                spinnerView.setItems(items);
                spinnerView.setWidgetValue(AccountField.HomeLocation.getInfo().getValue());
            }
            else if (field.equals(AccountField.BirthDate)) {
                // The picker defaults to today unless the stored value parses as yyyy-MM-dd; for
                // example "1990-04-15" opens the dialog on that date, and a parse failure is only
                // logged.
                Calendar defaultDate = Calendar.getInstance();
                SimpleDateFormat birthDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US);
                try {
                    defaultDate.setTime(birthDateFormat.parse(AccountField.BirthDate.getInfo().getValue()));
                } catch (ParseException e) {
                    Timber.w("Failed to parse birthdate");
                }
                CreateAccountFieldDate dateField = (CreateAccountFieldDate) fieldView;
                dateField.setDialogHelper(getDialogHelper());
                dateField.setDefaultDate(defaultDate);
                dateField.updateDialogListener();
            }
            else if (field.equals(AccountField.EmergencyContactInfoName)) {
                View header = getActivity().getLayoutInflater().inflate(R.layout.collapsible_header_row, fieldContainer, false);
                TextView headerText = (TextView) header.findViewById(android.R.id.text1);
                headerText.setText(R.string.create_account_label_emergency_contact_info_header);
                fieldContainer.addView(header);
            }
            else if (field.equals(AccountField.LiabilityRelease)) {
                View header = getActivity().getLayoutInflater().inflate(R.layout.collapsible_header_row, fieldContainer, false);
                TextView headerText = (TextView) header.findViewById(android.R.id.text1);
                headerText.setText(R.string.create_account_label_liability_release);
                fieldContainer.addView(header);
                // The contact is read when the field is built and its site id is sent to the
                // signature screen with the release.
                final ContactInfo2 contactInfo = GymSessionManager.getInstance(getContext()).getContact();
                // assign webview to reference with lifecycle methods
                CreateAccountFieldAgreeText agreeTextView = (CreateAccountFieldAgreeText)fieldView;
                liabilityWebView = agreeTextView.getWebView();
                agreeTextView.setAgreementText(domain.getLiabilityRelease().getText());
                agreeTextView.setSignatureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), LiabilitySignatureActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelable("KEY_BUNDLE_LIABILITY_RELEASE", domain.getLiabilityRelease());
                        // The site id string is parsed with Integer.valueOf, and request code 900
                        // is the one onActivityResult checks for.
                        b.putInt("KEY_BUNDLE_SITEID", Integer.valueOf(contactInfo.getSiteid()));
                        i.putExtras(b);
                        startActivityForResult(i, 900);
                    }
                });
            }
            else if (field.equals(AccountField.State)) {
                hasStateField = true;
                provinceSpinner = (CreateAccountFieldProvinceSpinner) fieldView;
                // Fills the spinner at once if provinces have already loaded; otherwise
                // onProvincesLoaded fills it later.
                updateProvinceSpinner();
            }
            else if (field.equals(AccountField.Country)) {
                countrySpinner = (CreateAccountFieldCountry) fieldView;
                // Same pattern as the province spinner: it is filled now if countries are cached,
                // or later from onCountriesLoaded.
                updateCountrySpinner();
            }
            if (fieldView != null) {
                fieldContainer.addView(fieldView);
            }
        }

        // Give the last text field the "done" IME action.
        for (int idx = fieldContainer.getChildCount()-1; idx > 0; idx--) {
            View child = fieldContainer.getChildAt(idx);
            if(child instanceof CreateAccountFieldView) {
                View widget = ((CreateAccountFieldView)child).getWidget();
                if(widget instanceof  TextView) {
                    TextView last = (TextView) widget;
                    last.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                }
            }
        }
        getDialogHelper().dismissProgressDialog();
    }

    private void updateCountrySpinner() {
        // Runs from both the country load and the field rebuild, and does nothing until both have
        // happened.
        if(countrySpinner == null || countries == null) return;
        List<CreateAccountFieldSpinner.FieldSpinnerItem> spinnerItems = new ArrayList<>();
        String defaultCountryName = "";
        int i = 0;
        for(WorldRegionCountry country:countries) {
            CreateAccountFieldSpinner.FieldSpinnerItem spinnerItem = new CreateAccountFieldSpinner.FieldSpinnerItem();
            spinnerItem.setName(country.getName());
            spinnerItem.setCode(country.getCode());
            spinnerItems.add(spinnerItem);
            // Picks the name at selectedCountryIndex as the fallback; with index 2, the third
            // country's name is used.
            if(i == selectedCountryIndex) {
                defaultCountryName = country.getName();
            }
            i++;
        }
        countrySpinner.setItems(spinnerItems);
        countrySpinner.setCountries(countries);
        // A value already held by the Country field takes precedence over the default from the
        // country load.
        String previousCountry = AccountField.Country.getInfo().getValue();
        if(previousCountry != null && !previousCountry.isEmpty()) {
            countrySpinner.setWidgetValue(previousCountry);
        }
        else {
            if(!defaultCountryName.isEmpty()) {
                countrySpinner.setWidgetValue(defaultCountryName);
            }
        }
        // The listener is attached after the items and value are set; a later selection calls
        // onCountrySelected.
        countrySpinner.setOnCountryChangedListener(this);
    }

    private void updateProvinceSpinner() {
        // No work is done until both the province spinner and a province list exist.
        if(provinceSpinner == null || provinces == null) return;
        provinceSpinner.setUpProvinces(provinces);
        // Tell the province spinner that if there are no provinces for this country, there are no
        // fields! Do not try restoring the user's province
        String previousProvince = (provinces.length > 0) ? AccountField.State.getInfo().getValue() : "";
        provinceSpinner.setWidgetValue(previousProvince);
    }

    @Override
    public void onFailure(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    @Override
    public void onCountriesLoaded(WorldRegionCountry[] countries, int selectedIndex) {
        this.countries = countries;
        this.selectedCountryIndex = selectedIndex;
        updateCountrySpinner();
    }

    @Override
    public void onCountriesError(Exception e) {
        // Dismisses the loading dialog from onVerified and shows an error dialog built from an
        // empty Throwable.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(new Throwable());
    }

    @Override
    public void onCountrySelected(WorldRegionCountry country) {
        // Provinces are fetched only when a State field is on screen; the loading dialog is closed
        // by onProvincesLoaded or onProvincesError.
        if(hasStateField) {
            getDialogHelper().showLoadingDialog();
            domain.loadProvinces(country);
        }
    }

    @Override
    public void onProvincesLoaded(WorldRegionProvince[] provinces) {
        this.provinces = provinces;
        // The province spinner is refreshed before the loading dialog is dismissed.
        updateProvinceSpinner();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onProvincesError(Exception e) {
        // Closes the loading dialog opened by onCountrySelected and shows an error built from an
        // empty Throwable.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(new Throwable());
    }

    @Override
    public void onClientSaved(AddOrUpdateClientResponse response) {
        getDialogHelper().dismissProgressDialog();
        // On success, the profile-updated dialog is looked up or created under one tag. Dismissing
        // it either asks MainNavigationActivity to set result 4095 and refresh, or calls
        // finishActivity with request code 45232 on other hosts.
        if(response.isSuccess()) {
            UiHelper.getOrCreateProfileUpdatedDialog(getActivity().getSupportFragmentManager(),
                    "SUCCESS_DIALOG_TAG", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(getActivity() instanceof MainNavigationActivity) {
                        ((MainNavigationActivity) getActivity()).setFragmentResultAndRefresh(4095);
                    }
                    else {
                        getActivity().finishActivity(45232);
                    }
                }
            }).show(getActivity().getSupportFragmentManager(), "SUCCESS_DIALOG_TAG");
        }
        else {

            // On failure, the response's humanized message resource is wrapped in the update-error
            // text and shown.
            String message = getString(response.getHumanizedMessageResource());
            ApiException error =
                    new ApiException(getString(R.string.profile_updatemyinfo_error_updating,
                            message));
            getDialogHelper().showErrorDialog(error);
        }
    }

    @Override
    public void onSaveError(Exception e) {
        // Closes the loading dialog from submitAccount and shows an error built from an empty
        // Throwable.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(new Throwable());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the signature request is handled; a result other than OK or CANCELED leaves the
        // flag unchanged.
        if(requestCode == 900) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    liabilityReleaseAccepted = true;
                    break;
                case Activity.RESULT_CANCELED:
                    liabilityReleaseAccepted = false;
                    break;
            }
        }
    }

    /**
     * Applies an accepted signature once and then clears the flag. If there is no client yet, the
     * flag is kept for the next onInvalidFields call.
     */
    private void applyLiabilityRelease() {
        if(liabilityReleaseAccepted && client != null) {
            client.setLiabilityRelease(true);
            liabilityReleaseAccepted = false;
        }
    }
}
