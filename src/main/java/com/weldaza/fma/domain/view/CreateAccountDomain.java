/*
 * Drives a create-account screen: it checks whether an email is registered, loads a country list
 * with a default chosen from the locale, builds gender option arrays, validates email format and
 * creates the account. Network work goes through ApiProvider services using Volley listeners.
 * Every outcome goes back through the single CreateAccountListener given to the constructor, and a
 * callback is skipped when that listener is null. Account creation chains several requests in
 * order, and each one starts only after the previous one succeeds. The current CreateAccountState
 * is kept across configuration changes through the saved-instance Bundle.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Gender;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;

import java.util.Locale;

public class CreateAccountDomain extends BasePresenter {

    public static final String TAG = "aq";
    /**
     * Bundle key under which the state enum's name is saved and later restored.
     */
    public static final String STATE_KEY = TAG + ".SAVED_INSTANCE_STATE_FRAGMENT_STATE";

    public interface CreateAccountListener {
        void onSuccess();
        void onError(Exception e);
        void onCountriesLoaded(WorldRegionCountry[] countries, int defaultPosition);
        void onNotFound();
        void onCountriesError(Exception e);
        void onAccountCreated();
    }

    /**
     * The screen's current step. It is persisted by constant name, so renaming a constant stops
     * older saved Bundles from restoring.
     */
    public static enum CreateAccountState {
        EMAIL_CHECK, CREATE_ACCOUNT;
    }

    private CreateAccountState state;

    private CreateAccountListener listener;

    private ValidateTextEmail emailValidator;
    private CreateAccountFieldInfo emailField;

    public CreateAccountDomain(CreateAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // On config change, restore View Domain state for Create Account View
            // valueOf throws if the saved name matches no constant. The string it reads is the one
            // written by onSaveInstanceState.
            setState(CreateAccountState.valueOf(savedInstanceState.getString(STATE_KEY)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Stored as name() so that onCreate can map it back with valueOf.
        out.putString(STATE_KEY, state.name());
    }

	/**
	 * Fetches a guest token first, then uses it to ask the review service about the email. Success
	 * maps to onSuccess (the email exists), an HTTP 404 maps to onNotFound, and any other failure
	 * maps to onError.
	 */
	public void checkEmailExists(final String email) {

		ApiProvider.getInstance().getTokenService().requestGuestToken(new Listener<Token>() {
			@Override
			public void onResponse(Token response) {
				// A null token ends the check without any listener callback.
				if (null != response) {

					ApiProvider.getInstance().getReviewService().fetchData(email, response, new Listener<Void>() {
						@Override
						public void onResponse(Void response) {
							// Email exists.
							if (listener != null) {
								listener.onSuccess();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Only a 404 that carries a network response counts as not found.
							// Errors without a networkResponse, such as no connection, go to
							// onError.
							if ((null != error && null != error.networkResponse) && error.networkResponse.statusCode == 404) {
								// Email doesn't exist.
								if (listener != null) {
									listener.onNotFound();
								}
							} else {
								if (listener != null) {
									listener.onError(error);
								}
							}
						}
					});
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});

	}

	/**
	 * indexOf follows Gender.values() order, the same order getGenderDisplayNames uses, so a
	 * position picked from the display list maps to the matching API string. An index out of range
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getGenderApiString(int indexOf) {
		return getGenderApiStrings()[indexOf];
	}

	public String[] getGenderApiStrings() {
		Gender[] genders = Gender.values();
		String[] list = new String[genders.length];
		for (int i=0; i<genders.length; i++) {
			Gender g = genders[i];
			list[i] = g.getApiString();
		}
		return list;
	}

	public String[] getGenderDisplayNames(Context context) {
		Gender[] genders = Gender.values();
		String[] list = new String[genders.length];
		for (int i=0; i<genders.length; i++) {
			Gender g = genders[i];
			list[i] = context.getString(g.getDisplayResource());
		}
		return list;
	}

    /**
     * Lazily creates the validator and one reusable field holder, then overwrites the field's
     * value on each call. As a result, calls share that field.
     */
    public boolean isEmailValid(String email) {
        if (emailValidator == null) {
            emailValidator = new ValidateTextEmail();
        }
        if (emailField == null) {
            emailField = new CreateAccountFieldInfo();
        }
        emailField.setValue(email);
        return emailValidator.validate(emailField);
    }

    public CreateAccountState getState() {
        return state;
    }

    public void setState(CreateAccountState state) {
        this.state = state;
    }

	/**
	 * On success, picks the index whose code equals the default locale's country. For example,
	 * locale country "FR" and response [US, FR, DE] give defaultPosition 1. An empty locale
	 * country or no match gives 0.
	 */
	public void loadCountries() {

		ApiProvider.getInstance().getReviewService().getCountries(new Listener<WorldRegionCountry[]>() {
			@Override
			public void onResponse(WorldRegionCountry[] response) {
				if (listener != null) {
					int defaultPosition = 0;
					// getCountry returns an empty string when the locale has no region, and in
					// that case the search is skipped.
					String code = Locale.getDefault().getCountry();
					if (!"".equals(code)) {
						boolean found = false;
						for (int i=0; i<response.length; i++) {
							WorldRegionCountry country = response[i];
							if (code.equals(country.getCode())) {
								found = true;
								defaultPosition = i;
								break;
							}
						}
						if (!found) { // If user's country code isn't found, default to the first country
							defaultPosition = 0;
						}
					}
					listener.onCountriesLoaded(response, defaultPosition);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onCountriesError(error);
				}
			}
		});

	}

	/**
	 * Builds the user locally, then runs guest token, postUser, login, storeUserToken,
	 * fetchCurrentUser, setUser and confirmUser in that order. Any failing step before confirmUser
	 * reports onError and ends the chain.
	 */
	public void createAccount(final String siteId, String firstName, String lastName, final String email, final String password, String gender, String country, String postalCode) {

		final User user = new User(0, email, password, firstName, lastName,
				null, null, null, country, gender, null, null,
				postalCode, false, false, null);
		user.setPassword(password);

		ApiProvider.getInstance().getTokenService().requestGuestToken(new Listener<Token>() {
			@Override
			public void onResponse(Token response) {
				// A null guest token stops account creation without any listener callback.
				if (null != response) {

					// The Integer returned by postUser is not used. The following login reuses the
					// email and password passed to this method.
					ApiProvider.getInstance().getReviewService().postUser(siteId, user, response, new Listener<Integer>() {
						@Override
						public void onResponse(Integer response) {

							// Client is created

							SessionManager.login(email, password, new Listener<Token>() {
								@Override
								public void onResponse(Token response) {
						    		// The token is stored before fetchCurrentUser is called, so it
						    		// is already in place when that request starts.
						    		SessionManager.storeUserToken(response); // Store newly obtained token
									ApiProvider.getInstance().getReviewService().fetchCurrentUser(new Listener<User>() {
										@Override
										public void onResponse(User user) {
											SessionManager.setUser(user);
											// Send a welcome email; its result is ignored.
											ApiProvider.getInstance().getReviewService().confirmUser(new Listener<Void>() {
												@Override
												public void onResponse(Void response) {
												}
											}, new ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError error) {
												}
											});
											// onAccountCreated fires right after confirmUser is
											// queued, without waiting for its result. A
											// confirmUser failure never reaches the listener.
											if (listener != null) {
												listener.onAccountCreated();
											}
										}
									}, new ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											if (listener != null) {
												listener.onError(error);
											}
										}
									});
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (listener != null) {
										listener.onError(error);
									}
								}
							});

						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (listener != null) {
								listener.onError(error);
							}
						}
					});

				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
		
	}

}
