/*
 * Drives an account-creation form and the saving of what is entered in it. The AccountField enum
 * describes each form field and holds its current value and its required flag. reload resets every
 * field, then starts the locations, liability release and required-field loads. Each load callback
 * sets its own loaded flag and calls notifyIfLoaded, which hands the required fields to the
 * listener once all five flags are true, or reports a failure instead. Values move between the
 * field infos and a Client through populateFields and copyFieldsTo. createAccount sends the
 * entered values as a User and then either saves the client fields through sendAddOrUpdate or
 * reports a built success response.
 */
package com.weldaza.fma.domain.view;

import timber.log.Timber;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.AddOrUpdateClientRequest;
import com.weldaza.fma.api.request2.GetLocationsRequest;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.model.views.createaccount.ValidateBoolean;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldCheckbox;
import com.weldaza.fma.views.widgets.CreateAccountFieldCountry;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldLength50;
import com.weldaza.fma.views.widgets.CreateAccountFieldName;
import com.weldaza.fma.views.widgets.CreateAccountFieldPhoneNumber;
import com.weldaza.fma.views.widgets.CreateAccountFieldPostalCode;
import com.weldaza.fma.views.widgets.CreateAccountFieldProvinceSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;

import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.User;
import com.galrelor.domain.UserHelper;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CreateAccountViewDomain extends BasePresenter {
    /**
     * Supplies the site id, the stored client and the location settings, and receives the client
     * after a successful save.
     */
    private GymSessionManager session;
    private CreateAccountListener listener;
    /**
     * Pending requests are kept so that a new call can cancel the previous one and so that
     * cancelRequests can stop all three.
     */
    private GetLocationsRequest locationsRequest;
    private AddOrUpdateClientRequest addOrUpdateRequest;
    private Request<Void> createUserRequest;
    private WorldRegionListener worldRegionListener;

    /**
     * Set when the loaded required-field list names State. copyFieldsTo then gives the client an
     * empty state whenever the State field's value is null.
     */
    private boolean stateRequired = false;

    /**
     * One flag per data source. isAllLoaded needs all five to be true before a result is
     * delivered.
     */
    private boolean referralTypesLoaded = false;
    private boolean requiredFieldsLoaded = false;
    private boolean liabilityLoaded = false;
    private boolean countriesLoaded = false;
    private boolean locationsLoaded = false;

    /**
     * The loaders fill these lists in place, and the getters return the same objects, so a later
     * reload clears and refills lists that callers already hold.
     */
    private List<String> referralTypes = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();
    /**
     * Null until the liability release loads, and set back to null on a load error. deliverResult
     * treats null as a failure.
     */
    private LiabilityRelease liabilityRelease;

    /**
     * Each constant describes one form field: its label, the widget class built for it, its
     * validator, an optional input type, its current value and whether it is required. Enum
     * constants are single shared instances, so values and required flags outlive any one
     * presenter until resetState restores them.
     */
    public enum AccountField {
        /**
         * The second argument is the hint resource. Every constant passes its label again here,
         * except Country, which passes 0.
         */
        FirstName(R.string.create_account_label_first_name, R.string.create_account_label_first_name, CreateAccountFieldName.class, true),
        MiddleName(R.string.create_account_label_middle_name, R.string.create_account_label_middle_name, CreateAccountFieldName.class, false),
        LastName(R.string.create_account_label_last_name, R.string.create_account_label_last_name, CreateAccountFieldName.class, true),
        /**
         * Swaps the default empty-text validator for ValidateNull. resetState starts this value at
         * the string false rather than empty.
         */
        EmailOptIn(R.string.create_account_label_email_optin, R.string.create_account_label_email_optin, CreateAccountFieldCheckbox.class, true, new ValidateNull()),
        /**
         * Whether this field is required by default comes from the same configuration flag that
         * decides whether loadLocations fetches locations at all.
         */
        HomeLocation(R.string.create_account_label_homelocation, R.string.create_account_label_homelocation, CreateAccountFieldSpinner.class, AppConfig.homeLocationRequired),

        Gender(R.string.create_account_label_gender, R.string.create_account_label_gender, CreateAccountFieldGender.class, false),
        /**
         * This constructor form also takes an input type, which createView applies only to
         * CreateAccountFieldText views.
         */
        AddressLine1(R.string.create_account_label_address_line1, R.string.create_account_label_address_line1, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, false),
        City(R.string.create_account_label_city, R.string.create_account_label_city, CreateAccountFieldText.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, false),
        State(R.string.create_account_label_state, R.string.create_account_label_state, CreateAccountFieldProvinceSpinner.class, false),
        Country(R.string.create_account_label_country, 0, CreateAccountFieldCountry.class, true),
        PostalCode(R.string.create_account_label_postal_code, R.string.create_account_label_postal_code, CreateAccountFieldPostalCode.class, false),
        MobilePhone(R.string.create_account_label_mobile_phone, R.string.create_account_label_mobile_phone, CreateAccountFieldPhoneNumber.class, false),
        HomePhone(R.string.create_account_label_home_phone, R.string.create_account_label_home_phone, CreateAccountFieldPhoneNumber.class, false),
        WorkPhone(R.string.create_account_label_work_phone, R.string.create_account_label_work_phone, CreateAccountFieldPhoneNumber.class, false),
        /**
         * The value is kept as yyyy-MM-dd text, the format that populateFields writes and
         * copyFieldsTo parses.
         */
        BirthDate(R.string.create_account_label_birth_date, R.string.create_account_label_birth_date, CreateAccountFieldDate.class, false, new ValidateBirthDate()),
        ReferredBy(R.string.create_account_label_referred_by, R.string.create_account_label_referred_by, CreateAccountFieldSpinner.class, false),

        EmergencyContactInfoName(R.string.create_account_label_emergency_contact_info_name, R.string.create_account_label_emergency_contact_info_name, CreateAccountFieldLength50.class,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, false),
        EmergencyContactInfoRelationship(R.string.create_account_label_emergency_contact_info_relationship, R.string.create_account_label_emergency_contact_info_relationship, CreateAccountFieldLength50.class, false),
        EmergencyContactInfoPhone(R.string.create_account_label_emergency_contact_info_phone, R.string.create_account_label_emergency_contact_info_phone, CreateAccountFieldPhoneNumber.class, false),
        /**
         * Starts as not required. It becomes required when the loaded liability release reports
         * isRequireInConsumerMode.
         */
        LiabilityRelease(R.string.create_account_label_liability_release, R.string.create_account_label_liability_release, CreateAccountFieldAgreeText.class, false, new ValidateBoolean());

        private int labelResId;
        private Class<? extends CreateAccountFieldView<?>> viewClass;
        private ValidateField<CreateAccountFieldInfo> validator;
        /**
         * -1 means no input type. createView applies the value only when it is 0 or more.
         */
        private int inputType = -1;

        /**
         * Holds the label, the hint, the current value as a string and a parameter name equal to
         * the constant's name. sendAddOrUpdate uses that name as the key in its field map.
         */
        private CreateAccountFieldInfo info;

        private boolean hidden;

        /**
         * The current flag, raised by the loaded required-field list. requiredByDefault keeps the
         * constructor value so that resetState can lower the flag again.
         */
        private boolean required;

        private boolean requiredByDefault;

        /**
         * Base constructor used by the other two. Every field starts with the empty-text
         * validator, and the validator form replaces it.
         */
        AccountField(int labelResId, int hintResId, Class<? extends CreateAccountFieldView<?>> viewClass, boolean required) {
            this.required = required;
            this.requiredByDefault = required;
            this.viewClass = viewClass;

            info = new CreateAccountFieldInfo();
            info.setHint(hintResId);
            info.setLabel(labelResId);
            info.setParameterName(name());

            validator = new ValidateEmptyText();

            this.labelResId = labelResId;
        }

        /**
         * Accepts only text view classes, matching the instanceof check in createView that applies
         * the input type.
         */
        AccountField(int labelResId, int hintResId, Class<? extends CreateAccountFieldText> viewClass, int inputType, boolean required) {
            this(labelResId, hintResId, viewClass, required);
            this.inputType = inputType;
        }

        AccountField(int labelResId, int hintResId, Class<? extends CreateAccountFieldView<?>> viewClass, boolean required, ValidateField<CreateAccountFieldInfo> validator) {
            this(labelResId, hintResId, viewClass, required);
            this.validator = validator;
        }

        /**
         * Builds the widget through the view class's public constructor that takes a Context. If
         * that constructor is missing or throws, the stack trace is printed and null is returned.
         * Otherwise the view gets full width and shares this field's info object. It is tagged
         * with the constant, so a caller can map the view back to its field, and the stored value
         * is set last.
         */
        public View createView(Context context) {
            String value = this.info.getValue();

            CreateAccountFieldView<?> view = null;
            if (this.viewClass != null) {
                try {
                    view = this.viewClass.getConstructor(Context.class).newInstance(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (view != null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setInfo(info);

                // If we need to set inputType as well.
                if (view instanceof CreateAccountFieldText && inputType >= 0) {
                    ((CreateAccountFieldText) view).setInputType(inputType);
                }

                view.setTag(this);
                view.setWidgetValue(value);
            }

            return (View)view;
        }

        public CreateAccountFieldInfo getInfo() {
            return info;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isHidden() {
            return hidden;
        }

        /**
         * Runs this field's validator on its info. areFieldsValid calls this only for fields that
         * are currently required.
         */
        public boolean isValid() {
            return validator.validate(info);
        }

        public boolean isRequiredByDefault() {
            return requiredByDefault;
        }

        public int getLabelResId() {
            return labelResId;
        }
    }

    /**
     * onFailure reports a failed reference-data load, and onInvalidFields carries the required
     * fields once loading completes. onSaveError reports a failed user or client save, and
     * onClientSaved reports a finished one.
     */
    public interface CreateAccountListener {
        void onFailure(Exception exception);

        void onInvalidFields(List<AccountField> invalidFields);

        void onSaveError(Exception exception);

        void onClientSaved(AddOrUpdateClientResponse client);
    }

    /**
     * Receives the country list with a preselected index, the province list for a country, and the
     * errors from either load.
     */
    public interface WorldRegionListener {
        void onCountrySelected(WorldRegionCountry country);
        void onCountriesLoaded(WorldRegionCountry[] countries, int selectedIndex);
        void onProvincesLoaded(WorldRegionProvince[] provinces);
        void onCountriesError(Exception e);
        void onProvincesError(Exception e);
    }

    /**
     * Calls resetState so that the shared field constants start from their defaults, whatever an
     * earlier presenter left in them.
     */
    public CreateAccountViewDomain(GymSessionManager session, CreateAccountListener listener) {
        super();

        this.session = session;
        this.listener = listener;

        resetState();
    }

    /**
     * Each reference is set to null after cancelling, so a repeated call does nothing more. Loads
     * made through ReferenceDataCache are not held in these fields.
     */
    public void cancelRequests() {
        if (locationsRequest != null) {
            locationsRequest.cancel();
            locationsRequest = null;
        }

        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
            addOrUpdateRequest = null;
        }

        if (createUserRequest != null) {
            createUserRequest.cancel();
            createUserRequest = null;
        }
    }

    /**
     * Clears the loading flags. countriesLoaded is the exception: it starts true, so the form
     * waits for countries only after loadCountries has set it to false. Each value is emptied,
     * except EmailOptIn, which becomes false. Each required flag goes back to its constructor
     * value.
     */
    private void resetState() {
        referralTypesLoaded = false;
        countriesLoaded = true;
        locationsLoaded = false;
        liabilityLoaded = false;
        requiredFieldsLoaded = false;

        for (AccountField field : AccountField.values()) {
            if (AccountField.EmailOptIn.equals(field)) {
                field.getInfo().setValue("false");
            }
            else {
                field.getInfo().setValue("");
            }

            field.setRequired(field.isRequiredByDefault());
        }
    }

    /**
     * Uses the session client, or a new one when there is none, merges in the signed-in user
     * through ClientHelper, and then fills only the fields that are still empty.
     */
    public void prefillFromSession() {
        Client client = session.getClient();
        if (client == null) {
            client = new Client();
        }
        ClientHelper.updateClient(client, SessionManager.getUser());
        populateFields(client);
    }

    /**
     * Fills only fields whose value is empty or the string false, so anything already entered is
     * kept. For example, a FirstName of Ann stays, while an EmailOptIn still at its default false
     * takes the client's value. The false check also lets LiabilityRelease take its prefilled
     * value. A null client changes nothing.
     */
    public void populateFields(Client client) {
        if (client != null) {
            for (AccountField field : AccountField.values()) {
                if (!TextUtils.isEmpty(field.getInfo().getValue()) && !field.getInfo().getValue().equals("false")) {
                    continue;
                }

                switch (field) {
                    case FirstName: field.getInfo().setValue(client.getFirstName()); break;
                    case MiddleName: field.getInfo().setValue(client.getMiddleName()); break;
                    case LastName: field.getInfo().setValue(client.getLastName()); break;
                    case Gender:
                        // A null gender leaves the field as it was. Otherwise the value is
                        // lowercased, so Female becomes female.
                        if (client.getGender() != null) {
                            field.getInfo().setValue(client.getGender().toLowerCase());
                        }
                        break;
                    case AddressLine1: field.getInfo().setValue(client.getAddressLine1()); break;
                    case Country: field.getInfo().setValue(client.getCountry()); break;
                    case City: field.getInfo().setValue(client.getCity()); break;
                    case State: field.getInfo().setValue(client.getState()); break;
                    case PostalCode: field.getInfo().setValue(client.getPostalCode()); break;
                    case MobilePhone: field.getInfo().setValue(client.getMobilePhone()); break;
                    case HomePhone: field.getInfo().setValue(client.getHomePhone()); break;
                    case WorkPhone: field.getInfo().setValue(client.getWorkPhone()); break;
                    case BirthDate:
                        if (client.getBirthDate() != null) {
                            // Stored as year-month-day text, so 17 May 1990 becomes 1990-05-17,
                            // which copyFieldsTo parses back with the same pattern.
                            String birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(client.getBirthDate());
                            field.getInfo().setValue(birthDate);
                        }
                        break;
                    case ReferredBy: field.getInfo().setValue(client.getReferredBy()); break;
                    case EmergencyContactInfoName: field.getInfo().setValue(client.getEmergencyContactInfoName()); break;
                    case EmergencyContactInfoRelationship: field.getInfo().setValue(client.getEmergencyContactInfoRelationship()); break;
                    case EmergencyContactInfoPhone: field.getInfo().setValue(client.getEmergencyContactInfoPhone()); break;
                    case EmailOptIn:
                        // Lowercasing turns True into true, which matches the false default and
                        // the text that Boolean.valueOf accepts.
                        if (client.getEmailOptIn() != null) {
                            field.getInfo().setValue(client.getEmailOptIn().toLowerCase());
                        }
                        break;
                    case HomeLocation:
                        // Stores the home location's id as text, for example 12 becomes "12". It
                        // stores null when the client has no home location or the location has no
                        // id.
                        Integer locationId = client.getHomeLocation() != null ? client.getHomeLocation().getId() : null;
                        field.getInfo().setValue(locationId != null ? String.valueOf(locationId) : null);
                        break;
                    case LiabilityRelease:
                        // Prefill to false if we have a null liability release.
                        String liabilityRelease = client.getLiabilityRelease() != null ? client.getLiabilityRelease().toString() : "false";
                        field.getInfo().setValue(liabilityRelease);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes each field that has a value into the given client and returns that same object, or
     * null for a null client. A null or empty value leaves the client's existing property
     * unchanged, so clearing a field on the form does not clear it on the client.
     */
    public Client copyFieldsTo(Client client) {
        if (client == null) return null;

        for (AccountField field : AccountField.values()) {
            // if State field is required and the account field doesn't have a value while being the state field, set the value.
            if (stateRequired && field.equals(AccountField.State) && field.getInfo().getValue() == null) {
                client.setState("");
            }

            if (field.getInfo().getValue() == null || "".equals(field.getInfo().getValue())) {
                continue;
            }

            switch (field) {
                case FirstName:
                    client.setFirstName(field.getInfo().getValue());
                    break;
                case MiddleName:
                    client.setMiddleName(field.getInfo().getValue());
                    break;
                case LastName:
                    client.setLastName(field.getInfo().getValue());
                    break;
                case Gender:
                    client.setGender(field.getInfo().getValue());
                    break;
                case AddressLine1:
                    client.setAddressLine1(field.getInfo().getValue());
                    break;
                case City:
                    client.setCity(field.getInfo().getValue());
                    break;
                case State:
                    client.setState(field.getInfo().getValue());
                    break;
                case Country:
                    client.setCountry(field.getInfo().getValue());
                    break;
                case PostalCode:
                    client.setPostalCode(field.getInfo().getValue());
                    break;
                case MobilePhone:
                    client.setMobilePhone(field.getInfo().getValue());
                    break;
                case HomePhone:
                    client.setHomePhone(field.getInfo().getValue());
                    break;
                case WorkPhone:
                    client.setWorkPhone(field.getInfo().getValue());
                    break;
                case BirthDate:
                    try {
                        // A parse failure is only logged, and the client keeps whatever birth date
                        // it had.
                        client.setBirthDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(field.getInfo().getValue()));
                    }
                    catch (ParseException e) {
                        Timber.w("Failed to parse birthdate");
                    }
                    break;
                case ReferredBy:
                    client.setReferredBy(field.getInfo().getValue());
                    break;
                case EmergencyContactInfoName:
                    client.setEmergencyContactInfoName(field.getInfo().getValue());
                    break;
                case EmergencyContactInfoRelationship:
                    client.setEmergencyContactInfoRelationship(field.getInfo().getValue());
                    break;
                case EmergencyContactInfoPhone:
                    client.setEmergencyContactInfoPhone(field.getInfo().getValue());
                    break;
                case EmailOptIn:
                    client.setEmailOptIn(field.getInfo().getValue());
                    break;
                case HomeLocation:
                    Location location = new Location();
                    // Builds a Location that carries only the id. Integer.valueOf throws
                    // NumberFormatException on text that is not a number, and this method does not
                    // catch it.
                    location.setId(Integer.valueOf(field.getInfo().getValue()));
                    client.setHomeLocation(location);
                    break;
                case LiabilityRelease:
                    // Boolean.valueOf gives true only for true in any letter case. Any other text,
                    // such as yes, gives false.
                    client.setLiabilityRelease(Boolean.valueOf(field.getInfo().getValue()));
                    break;
                default:
                    break;
            }
        }

        return client;
    }

    /**
     * Starts three loads after the reset. Referral types are started later by the required-field
     * handler, and only when ReferredBy is listed. Countries are started by the caller through
     * loadCountries.
     */
    public void reload() {
        resetState();

        loadLocations();
        loadLiabilityRelease();
        loadRequiredFields();
    }

    private void loadLocations() {
        // The fetch happens only when a home location is required. Otherwise the else branch marks
        // locations as loaded at once.
        if (AppConfig.homeLocationRequired) {
            locationsLoaded = false;

            // Any earlier locations request is cancelled so that only the newest response fills
            // the list.
            if (locationsRequest != null) {
                locationsRequest.cancel();
            }

            locationsRequest = new GetLocationsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the list is emptied and the failure reported. locationsLoaded stays
                    // false, so no field list is delivered.
                    locations.clear();
                    reportError(error);
                }
            }, new Response.Listener<GetLocationsResponse>() {
                @Override
                public void onResponse(GetLocationsResponse response) {
                    handleLocations(response);
                }

                public void handleLocations(GetLocationsResponse response) {
                    locations.clear();
                    locations.addAll(response.getLocations());

                    // A repeated response refills the list but triggers notifyIfLoaded only the
                    // first time.
                    if (!locationsLoaded) {
                        locationsLoaded = true;
                        notifyIfLoaded();
                    }
                }
            });

            locationsRequest.execute();
        }
        else {
            locationsLoaded = true;
            notifyIfLoaded();
        }
    }

    /**
     * Called only from the required-field handler, and only when ReferredBy is listed there.
     */
    private void loadReferralTypes() {
        Integer siteId = session.getSiteId();

        ReferenceDataCache.getInstance().getReferralTypes(siteId, new Response.Listener<GetClientReferralTypesResponse>() {
            @Override
            public void onResponse(GetClientReferralTypesResponse response) {
                handleReferralTypes(response);
            }

            public void handleReferralTypes(GetClientReferralTypesResponse response) {
                referralTypes.clear();
                referralTypes.addAll(response.getClientReferralTypes());

                // Same guard as for locations: later responses refresh the list without notifying
                // again.
                if (!referralTypesLoaded) {
                    referralTypesLoaded = true;
                    notifyIfLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                referralTypes.clear();
                reportError(error);
            }
        });
    }

    /**
     * Unlike the other handlers, this one sets its flag and notifies on every response it
     * receives.
     */
    private void loadLiabilityRelease() {
        Integer siteId = session.getSiteId();

        ReferenceDataCache.getInstance().getLiabilityRelease(siteId, new Response.Listener<LiabilityRelease>() {
            @Override
            public void onResponse(LiabilityRelease response) {
                handleLiabilityRelease(response);
            }

            public void handleLiabilityRelease(LiabilityRelease response) {
                liabilityRelease = response;
                // This only raises the requirement. resetState is what lowers it again.
                if(liabilityRelease.isRequireInConsumerMode())
                    AccountField.LiabilityRelease.setRequired(true);

                liabilityLoaded = true;
                notifyIfLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                liabilityRelease = null;
                reportError(error);
            }
        });
    }

    /**
     * Maps the server's required-field names onto fields. Null and unknown names are skipped,
     * EmergContact marks all three emergency-contact fields, and IsMale marks Gender.
     */
    private void loadRequiredFields() {
        Integer siteId = session.getSiteId();

        ReferenceDataCache.getInstance().getRequiredFields(siteId, new Response.Listener<GetRequiredClientFieldsResponse>() {
            @Override
            public void onResponse(GetRequiredClientFieldsResponse response) {
                handleRequiredFields(response);
            }

            public void handleRequiredFields(GetRequiredClientFieldsResponse response) {
                boolean needReferrals = false;
                for (String field : response.getRequiredClientFields()) {
                    if (field == null) {
                        continue;
                    }
                    switch (field) {
                        case "AddressLine1":
                            AccountField.AddressLine1.setRequired(true);
                            break;
                        case "State":
                            stateRequired = true;
                            AccountField.State.setRequired(true);
                            break;
                        case "City":
                            AccountField.City.setRequired(true);
                            break;
                        case "PostalCode":
                            AccountField.PostalCode.setRequired(true);
                            break;
                        case "HomePhone":
                            AccountField.HomePhone.setRequired(true);
                            break;
                        case "MiddleName":
                            AccountField.MiddleName.setRequired(true);
                            break;
                        case "BirthDate":
                            AccountField.BirthDate.setRequired(true);
                            break;
                        case "MobilePhone":
                            AccountField.MobilePhone.setRequired(true);
                            break;
                        case "WorkPhone":
                            AccountField.WorkPhone.setRequired(true);
                            break;
                        case "EmergContact":
                            AccountField.EmergencyContactInfoName.setRequired(true);
                            AccountField.EmergencyContactInfoPhone.setRequired(true);
                            AccountField.EmergencyContactInfoRelationship.setRequired(true);
                            break;
                        case "IsMale":
                            AccountField.Gender.setRequired(true);
                            break;
                        case "ReferredBy":
                            AccountField.ReferredBy.setRequired(true);

                            // Start loading referral types.
                            needReferrals = true;
                            // If referral types answer at once, their notifyIfLoaded finds
                            // requiredFieldsLoaded still false, so delivery happens in the call at
                            // the end of this handler.
                            loadReferralTypes();
                            break;
                        default:
                            break;
                    }
                }

                // Referral types are only waited for when they are required.
                if (!needReferrals) {
                    referralTypesLoaded = true;
                }

                requiredFieldsLoaded = true;
                notifyIfLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // requiredFieldsLoaded stays false, so after this failure the field list is never
                // delivered.
                reportError(error);
            }
        });
    }

    /**
     * Cancels every tracked request before notifying. A null error is replaced by a generic
     * network-error message, which is how deliverResult signals a failure.
     */
    private void reportError(Exception error) {
        cancelRequests();

        if (listener != null) {
            if (error == null) {
                error = new Exception(Application.getInstance().getString(R.string.network_operation_error));
            }
            listener.onFailure(error);
        }
    }

    /**
     * Synchronized together with notifyIfLoaded so that the five flags are read under the same
     * lock.
     */
    private synchronized boolean isAllLoaded() {
        return referralTypesLoaded && requiredFieldsLoaded && liabilityLoaded
                && countriesLoaded && locationsLoaded;
    }

    /**
     * Any load handler may call this. It delivers on every call made while all flags are true.
     */
    private synchronized void notifyIfLoaded() {
        if (isAllLoaded()) {
            deliverResult();
        }
    }

    /**
     * Reports a failure when ReferredBy is required but no referral types arrived, or when no
     * liability release is held. For example, a required-field list naming ReferredBy followed by
     * an empty referral list ends in onFailure with the generic message.
     */
    private void deliverResult() {
        if ((AccountField.ReferredBy.isRequired() && referralTypes.isEmpty()) || liabilityRelease == null) {
            reportError(null);
        }
        else {
            listener.onInvalidFields(getVisibleFields());
        }
    }

    /**
     * Returns the required fields in enum order. With the defaults alone, that is FirstName,
     * LastName, EmailOptIn and Country, plus HomeLocation when the configuration requires it.
     */
    private List<AccountField> getVisibleFields() {
        List<AccountField> visibleFields = new ArrayList<>();
        for (AccountField field : AccountField.values()) {
            if (field.isRequired()) {
                visibleFields.add(field);
            }
        }

        return visibleFields;
    }

    public LiabilityRelease getLiabilityRelease() {
        return liabilityRelease;
    }

    /**
     * Returns the live list that the loader clears and refills, not a copy.
     */
    public List<String> getReferralTypes() {
        return referralTypes;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setWorldRegionListener(WorldRegionListener listener) {
        this.worldRegionListener = listener;
    }

    /**
     * Setting the flag to false makes a reload wait for countries until this response arrives.
     */
    public void loadCountries() {
        countriesLoaded = false;
        ReferenceDataCache.getInstance().getCountries(new Response.Listener<List<WorldRegionCountry>>() {
            @Override
            public void onResponse(List<WorldRegionCountry> response) {
                handleCountries(response);
            }

            public void handleCountries(List<WorldRegionCountry> response) {
                // Select the current country based on the location settings
                int countrySelectedIndex = 0;
                if (session.getLocationSettings() != null) {
                    String localeCountry = session.getLocationSettings().getLocationCountryCode();
                    String locationCountry = session.getLocationSettings().getStudioCountryCode();
                    String currentCountry;

                    if (localeCountry != null && !localeCountry.isEmpty()) {
                        currentCountry = localeCountry;
                    } else if (locationCountry != null && !locationCountry.isEmpty()) {
                        currentCountry = locationCountry;
                    } else {
                        currentCountry = Locale.getDefault().getCountry();
                    }

                    if (!currentCountry.isEmpty()) {
                        int countryIterator = 0;

                        for (WorldRegionCountry country : response) {
                            if (currentCountry.equals(country.getCode())) {
                                countrySelectedIndex = countryIterator;
                                break;
                            }

                            countryIterator++;
                        }
                    }
                }

                // The array is sized to the list, so toArray fills this array and returns it.
                WorldRegionCountry[] countries = new WorldRegionCountry[response.size()];

                if (worldRegionListener != null) {
                    worldRegionListener.onCountriesLoaded(response.toArray(countries), countrySelectedIndex);
                }

                countriesLoaded = true;
                notifyIfLoaded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the world-region listener hears about this error. countriesLoaded stays
                // false, so no field list is delivered until a later loadCountries succeeds.
                if (worldRegionListener != null) {
                    worldRegionListener.onCountriesError(error);
                }
            }
        });
    }

    /**
     * Sets no loading flag. The provinces go only to the world-region listener.
     */
    public void loadProvinces(WorldRegionCountry country) {
        ReferenceDataCache.getInstance().getProvinces(country, new Response.Listener<List<WorldRegionProvince>>() {
            @Override
            public void onResponse(List<WorldRegionProvince> response) {
                handleProvinces(response);
            }

            public void handleProvinces(List<WorldRegionProvince> response) {
                if (worldRegionListener != null) {
                    WorldRegionProvince[] provinces = new WorldRegionProvince[response.size()];
                    worldRegionListener.onProvincesLoaded(response.toArray(provinces));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (worldRegionListener != null) {
                    worldRegionListener.onProvincesError(error);
                }
            }
        });
    }

    /**
     * Checks only the required fields. Because &= runs every validator instead of stopping at the
     * first failure, one invalid field among four still gives false after all four have been
     * checked.
     */
    public boolean areFieldsValid() {
        boolean allValid = true;

        for (AccountField field : getVisibleFields()) {
            allValid &= field.isValid();
        }

        return allValid;
    }

    /**
     * Sends a map from parameter name to value, covering required fields only, so an optional
     * field that was filled in is not included. A null client id means add. Otherwise the session
     * client's id is used, which needs a session client to exist.
     */
    private void sendAddOrUpdate(boolean addClient) {
        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
        }

        Map<String, String> fields = new HashMap<>();
        for (AccountField field : getVisibleFields()) {
            CreateAccountFieldInfo info = field.getInfo();

            String value = info.getValue();
            String name = info.getParameterName();

            fields.put(name, value);
        }

        Client client = new Client();
        client.setId(addClient ? null : session.getClient().getId());

        addOrUpdateRequest = new AddOrUpdateClientRequest(client, fields, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                addOrUpdateRequest = null;

                if (listener != null) {
                    listener.onSaveError(error);
                }
            }
        }, new Response.Listener<AddOrUpdateClientResponse>() {
            @Override
            public void onResponse(AddOrUpdateClientResponse response) {
                handleAddOrUpdate(response);
            }

            public void handleAddOrUpdate(AddOrUpdateClientResponse response) {
                Client client = response.getClient();
                // The session takes the returned client only when the response reports success.
                // The listener receives the response either way and can read its status.
                if (response.isSuccess()) {
                    session.setClient(client);
                }

                addOrUpdateRequest = null;

                if (listener != null) {
                    listener.onClientSaved(response);
                }
            }
        });
        addOrUpdateRequest.execute();
    }

    /**
     * Copies the form into the session client, or into a new one, builds a User from it and the
     * signed-in user, and requests a user update. The countries array is used only to turn a
     * country code into a country name.
     */
    public void createAccount(WorldRegionCountry[] countries) {
        if (createUserRequest != null) {
            createUserRequest.cancel();
        }

        Client client = session.getClient();
        if (client == null) {
            client = new Client();
        }
        client = copyFieldsTo(client);

        final User user = UserHelper.userFromClient(client, SessionManager.getUser());

        // The user's country may hold a country code; translate it to the country name.
        if (!StringUtils.isEmpty(user.getCountry())) {
            // Codes are compared ignoring case, so a stored code of au matches the country coded
            // AU and is replaced by its name. A value that matches no code is sent unchanged.
            for (WorldRegionCountry country : countries) {
                if (user.getCountry().equalsIgnoreCase(country.getCode())) {
                    user.setCountry(country.getName());
                    break;
                }
            }
        }

        createUserRequest = ApiProvider.getInstance().getReviewService().updateUser(user,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        handleCreateUser(response);
                    }

                    public void handleCreateUser(Void response) {
                        // The session user is updated before the client save, so the session
                        // reflects the new user even if the client save then fails.
                        SessionManager.setUser(user);

                        // If user has client fields
                        if (session.hasClient()) {
                            sendAddOrUpdate(false);
                        } // If we don't have a client.
                        else if (listener != null) {
                            // Spoof add/update success response.
                            AddOrUpdateClientResponse addOrUpdateResponse = new AddOrUpdateClientResponse();
                            // Gives the listener a response with a success status even though no
                            // client request was sent.
                            addOrUpdateResponse.setStatus("Success");

                            listener.onClientSaved(addOrUpdateResponse);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onSaveError(error);
                        }
                    }
                });
    }

    /**
     * Prefills without loading anything, so validation uses whatever required flags were last
     * loaded or restored by resetState.
     */
    public boolean prefillAndValidate() {
        prefillFromSession();
        return areFieldsValid();
    }

    /**
     * Returns true unless there is a billing alert and no valid credit card. For example, an alert
     * with a valid card gives true, and an alert without one gives false.
     */
    public boolean needsLiabilityAgreement() {
        return !session.hasBillingAlert() || session.hasValidCreditCard();
    }
}
