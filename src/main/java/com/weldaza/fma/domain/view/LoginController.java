/*
 * Drives sign-in for the app. It covers email and password login through an anonymous token and an
 * account lookup, Facebook login through the Facebook SDK, conversion of existing site accounts,
 * loading the gym client record, and password reset. Most steps are Volley listener pairs, so each
 * flow is a chain of nested callbacks that ends in a LoginListener or PasswordResetListener call.
 * Flows share the GymSessionManager (site id via its contact, the current Client), the static
 * SessionManager (token, user), the allowConversion flag and the in-flight client request.
 * Facebook results arrive only if onCreate registered the callback and the host forwards
 * onActivityResult.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.GetClientsRequest;
import com.weldaza.fma.api.request2.SendUserNewPasswordRequest;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.error.NetworkException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.StringUtils;
import com.galrelor.connect.utils.VolleyErrorUtils;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import app.logging.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginController extends BasePresenter {

	/**
	 * The in-flight client lookup. createAccount cancels any previous one before starting another,
	 * and both of its callbacks reset this to null.
	 */
	private GetClientsRequest createAccountRequest;
	/**
	 * Supplies the site id through getContact().getSiteid() and holds the current Client. It may
	 * be null until onStart fills it.
	 */
	private GymSessionManager session;
	/**
	 * Only one of fragment or activity is set, depending on the constructor used. getContext
	 * prefers the activity, and loginWithFacebook hands whichever is set to LoginManager.
	 */
	private Fragment fragment;
	private Activity activity;
	private LoginListener listener;
	/**
	 * Receives password reset outcomes. onStop clears it, so results arriving after that are
	 * dropped.
	 */
	private PasswordResetListener callback;
	/**
	 * When true, a 401 from the password login in loginExistingUser leads to the linked-email
	 * prompt instead of an error. It starts false.
	 */
	private boolean allowConversion;
	/**
	 * Collects Facebook login results. It only sees them when onActivityResult forwards them here.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Registered in onCreate. On success it continues with the server login using the Facebook
     * token. Cancel does nothing, so the LoginListener gets no onLoginCancelled for it.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult result) {
			loginFacebookToken(result.getAccessToken().getToken());
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException exception) {
			// A FacebookException is not a VolleyError, so notifyClientError wraps it in an
			// ApiException with the invalid-login message and reports it through onClientResult.
			notifyClientError(null, exception);
        	AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Login with Facebook tapped", "Error", true);
        }
    };

	/**
	 * Outcomes of every login flow. Each call is skipped when no listener was given.
	 */
	public interface LoginListener {

		void onUserResult(User user, Exception exception);

		void onClientResult(Client client, Exception exception);

		void onConversionRequired(User user, String password);

		void onFacebookLinkRequired(String accessToken);

		void onCredentialsRequired(String username, String password);

		void onConversionPrompt(String username, String password, EngageUser user);

		void onRegistrationFailed(Exception e);

		void onEmailAlreadyLinked(String username);

		void onConvertPrompt(String username, String password, EngageUser user);

		void onLoginStarted();

		void onLoginCancelled();

		void onFacebookLoginStarted();

	}

	public interface PasswordResetListener {

		void onSuccess();

		void onError(Exception e);

	}

	public interface UsernameListener {

		void onUsername(String username);

		void onError(Exception e);

	}

	/**
	 * Shared setup for both public constructors. The session may be null here and is filled in by
	 * onStart.
	 */
	private LoginController(GymSessionManager session, LoginListener listener) {
		this.session = session;
		this.listener = listener;
		this.allowConversion = false;
	}

	public LoginController(GymSessionManager session, Fragment fragment, LoginListener listener) {
		this(session, listener);
		this.fragment = fragment;
	}

	public LoginController(GymSessionManager session, Activity activity, LoginListener listener) {
		this(session, listener);
		this.activity = activity;
	}

	/**
	 * Re-acquires the gym session if none was provided.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if(session == null)
			session = GymSessionManager.getInstance(getContext());

	}

	/**
	 * With a stored login it just reloads the user. Otherwise the null credentials make
	 * loginWithCredentials fetch an anonymous token and then end in onLoginCancelled.
	 */
	public void signIn() {
		if (SessionManager.isLoggedIn()) {
			refreshUser();
		} else {
			loginWithCredentials(null, null);
		}
	}

	/**
	 * Chain: fetch an anonymous token, store it, then look the email up with fetchData. If found,
	 * it logs in via loginExistingUser. A 404 leads to loginAfterCredentialError, which ends in a
	 * conversion prompt. Any other failure clears the client and user.
	 */
	public void loginWithCredentials(final String email, final String password) {
		if (listener != null) {
			listener.onLoginStarted();
		}

		Listener<Token> getTokenListener = new Listener<Token>() {
			public void onResponse(final Token token) {
				// Stored first, so the session keeps the anonymous token even when the credentials
				// turn out to be missing.
				SessionManager.storeAccessToken(token);
				// An empty or null email or password skips the lookup, clears the client and
				// reports onLoginCancelled.
				if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password)) {
					Listener<Void> listener = new Listener<Void>() {
						public void onResponse(Void object) {
							loginExistingUser(email, password, false);
						}
					};
					ErrorListener errorListener = new ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							// Only a 404 means the email has no account and moves on to the site
							// login. A null error, a missing response or any other status is a
							// hard failure. notifyUserError passes a non-null VolleyError through
							// unchanged.
							if (error == null || (error.networkResponse == null)
									|| (error.networkResponse.statusCode != 404)) {
								session.setClient(null);
								SessionManager.setUser(null);
								notifyUserError(null, error);
							} else {
								loginAfterCredentialError(email, password, false);
							}
						}
					};
					ApiProvider.getInstance().getReviewService().fetchData(email, token, listener, errorListener);
				} else {
					session.setClient(null);
					notifyNoCredentials();
					return;
				}
			}
		};

		// Failing to get the anonymous token always reports the generic network message, whatever
		// the cause.
		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(final VolleyError error) {
				session.setClient(null);
				notifyNetworkError(null);
			}
		};

		ApiProvider.getInstance().getTokenService().requestAnonymousToken(getTokenListener, errorListener);
	}

	/**
	 * Logs in with email and password, then checks whether the user belongs to this gym's site. If
	 * not, it logs in again scoped to the site and passes that token with the site id to
	 * revokeToken before reloading the user. A failure at any site step falls back to
	 * fallbackSyncUserInfo, which still reloads the user. conversionRequired only feeds analytics.
	 */
	private void loginExistingUser(final String email, final String password, final boolean conversionRequired) {
		Listener<Token> listener = new Listener<Token>() {
			public void onResponse(final Token token) {
				Listener<List<UserSite>> siteListener = new Listener<List<UserSite>>() {
					public void onResponse(final List<UserSite> sites) {
						final String siteId = session.getContact().getSiteid();
						// For example, siteId "123" with a site list containing id 123 gives true.
						// A non-numeric site id gives false.
						boolean inApp = isUserInSite(sites, siteId);
						if (!inApp) {
							Listener<Token> tokenListener = new Listener<Token>() {
								public void onResponse(Token token) {
									Listener<Void> userListener = new Listener<Void>() {
										public void onResponse(Void object) {
											refreshUser();
										}
									};
									ErrorListener error = new ErrorListener() {
										public void onErrorResponse(VolleyError error) {
											fallbackSyncUserInfo();
										}
									};
									ApiProvider.getInstance().getReviewService().revokeToken(siteId, token, userListener, error);
								}
							};
							ErrorListener error = new ErrorListener() {
								public void onErrorResponse(VolleyError error) {
									fallbackSyncUserInfo();
								}
							};
							SessionManager.loginWithCode(email, password, siteId, tokenListener, error);
						} else {
							refreshUser();
						}
					}
				};

				ErrorListener errorListener = new ErrorListener() {
					public void onErrorResponse(final VolleyError error) {
						fallbackSyncUserInfo();
					}
				};

				ReferenceDataCache.getInstance().getUserSites(siteListener, errorListener);

				// Logged as soon as the password login succeeds, before the site check has
				// resolved.
				AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Logged in with username and email", "User exists", true, "Required conversion", conversionRequired, "Error", false);
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(final VolleyError error) {
				// Only a 401 with conversion allowed reroutes. loginAfterCredentialError then
				// reports onEmailAlreadyLinked(email) instead of a conversion prompt.
				if (allowConversion) {
					if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode == 401)) {
						loginAfterCredentialError(email, password, true);
						return;
					}
				}

				// Wrapped in a NetworkException even when the error itself is null.
				notifyUserError(null, new NetworkException(error));
				AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Logged in with username and email", "User exists", true, "Required conversion", conversionRequired, "Error", true);
			}
		};

		SessionManager.login(email, password, listener, errorListener);
	}

    /**
     * Fallback when adding the user to the site fails: syncs and fetches the user info instead.
     */
    private void fallbackSyncUserInfo(){
        AppLog.log("Fallback, sync and fetch user info");
        ApiProvider.getInstance().getReviewService().confirmUser(null, null);
        refreshUser();
    }


    /**
     * Gets a guest token and creates the Engage user for this site. On success it logs analytics.
     * If the email looks like an email address it logs in with it; otherwise the caller gets the
     * new user and password through onConversionRequired.
     */
    public void convertAccount(final String email, final String password, final EngageUser engageUser) {
		final String siteId = session.getContact().getSiteid();
        ApiProvider.getInstance().getTokenService().requestGuestToken(new Listener<Token>() {
            @Override
            public void onResponse(final Token mbToken) {
                Listener<User> convertAccountListener = new Listener<User>() {
                    public void onResponse(final User user) {
                        int userId = user.getId();

						Map<String, String> params = new HashMap<String, String>();
						params.put("Action", "User Converted to Connect");
						params.put("UserID", String.valueOf(userId));
						AnalyticsTracker.getInstance().trackEvent("Conversion", params);

						AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Prompt", "MBAcctConvert", true, "Error", false);

						if (Pattern.matches("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", email)) {
							loginExistingUser(email, password, true);
						} else {
							if (listener != null) {
								listener.onConversionRequired(user, password);
							}
						}
                    }
                };

                ErrorListener errorListener = new ErrorListener() {
                    public void onErrorResponse(final VolleyError error) {
                        // Stays 0 when no error code can be read from the response, and is logged
                        // as ErrorCode 0.
                        int code = 0;
                        ErrorCodeResponse r = VolleyErrorUtils
                                .getErrorCodeResponse(error);
                        if (r != null) {
                            code = r.ErrorCode;
                            // Each of the three known codes maps to its own listener prompt. Any
                            // other code, and any error whose body gives no code, reports the
                            // generic network message. Both analytics events are logged afterwards
                            // in every case.
                            switch (code) {
                                case 618:
                                    if (listener != null) {
                                        listener.onConvertPrompt(email, password, engageUser);
                                    }
                                    break;
                                case 354:
                                    if (listener != null) {
                                        listener.onCredentialsRequired(email, password);
                                    }
                                    break;
                                case 329:
                                    if (listener != null) {
                                        listener.onEmailAlreadyLinked(null);
                                    }
                                    break;
                                default:
                                    notifyNetworkError(null);
                                    break;
                            }
                        } else {
                            notifyNetworkError(null);
                        }

                        AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Logged in with username and email", "User exists", "Requires Conversion", "Error", true);
                        AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Prompt", "MBAcctConvert", true, "Error", true, "ErrorCode", code);
                    }
                };

                ApiProvider.getInstance().getReviewService().createEngageUser(siteId, mbToken, engageUser, convertAccountListener, errorListener);
            }
        }, new ErrorListener(){

            // Failing to get the guest token reports only the generic network message.
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyNetworkError(null);
            }
        });
	}

	/**
	 * Logs in scoped to the gym's site and wraps the resulting token with the password in an
	 * EngageUser. emailAlreadyLinked chooses between onEmailAlreadyLinked and onConversionPrompt.
	 * On failure it clears the client and reports a NetworkException through onClientResult.
	 */
	private void loginAfterCredentialError(final String email, final String password, final boolean emailAlreadyLinked) {
		String siteId = session.getContact().getSiteid();

		Listener<Token> listener = new Listener<Token>() {
			public void onResponse(final Token token) {
				EngageUser user = new EngageUser(token, password);

				if (LoginController.this.listener != null) {
					if (emailAlreadyLinked) {
						LoginController.this.listener.onEmailAlreadyLinked(email);
					} else {
						LoginController.this.listener.onConversionPrompt(email, password, user);
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(final VolleyError error) {
				session.setClient(null);
				notifyClientError(null, error);
			}
		};

		SessionManager.loginWithCode(email, password, siteId, listener, errorListener);
	}

	/**
	 * Falls back from the activity to the fragment's activity, then to the application.
	 * fragment.getActivity() can be null while the fragment is detached, and the string lookups in
	 * the notify methods depend on this.
	 */
	private Context getContext() {
		if(activity!=null)
			return activity;
		else if(fragment!= null)
			return fragment.getActivity();
		else
			return Application.getInstance();
	}

	private void notifyNoCredentials() {
		if (listener != null) {
			listener.onLoginCancelled();
		}
	}

	private void notifySuccess(final User user) {
		if (listener != null) {
			listener.onUserResult(user, null);
		}
	}

	/**
	 * A VolleyError becomes a NetworkException. Anything else, including null, becomes an
	 * ApiException with the invalid-login message and the original as cause.
	 */
	private void notifyClientError(final Client client, Exception e) {
		Exception exception;
		if (e instanceof VolleyError) {
			exception = new NetworkException((VolleyError) e);
		} else {
			exception = new ApiException(getContext().getString(R.string.dialog_invalid_login_message), e);
		}
		
		if (listener != null) {
			listener.onClientResult(client, exception);
		}
	}

	/**
	 * A null error is replaced by the invalid-login ApiException, so the listener always receives
	 * a non-null exception.
	 */
	private void notifyUserError(User user, Exception e) {
		if (e == null) {
			e = new ApiException(getContext().getString(R.string.dialog_invalid_login_message));
		}

		if (listener != null) {
			listener.onUserResult(user, e);
		}
	}

	/**
	 * Always sends the generic network message and drops any cause. Every call here passes a null
	 * user.
	 */
	private void notifyNetworkError(User user) {
		Exception exception = new Exception(getContext().getString(R.string.network_operation_error));

		if (listener != null) {
			listener.onUserResult(user, exception);
		}
	}

	/**
	 * A valid token with the email permission skips the Facebook dialog. Otherwise LoginManager
	 * asks for that permission, and the result comes back through onActivityResult,
	 * callbackManager and facebookCallback. With no activity set, the fragment is used.
	 */
	public void loginWithFacebook() {
		final AccessToken facebookToken = AccessToken.getCurrentAccessToken();

		//Reuse the current Facebook token if it is still valid and grants the email permission
		if (facebookToken != null && !facebookToken.isExpired() && facebookToken.getPermissions().contains("email")) {
			loginFacebookToken(facebookToken.getToken());
		} else {
			List<String> permission = Collections.singletonList("email");

			if (activity != null) {
				LoginManager.getInstance().logInWithReadPermissions(activity, permission);
			} else {
				LoginManager.getInstance().logInWithReadPermissions(fragment, permission);
			}
		}
	}

	/**
	 * Exchanges the Facebook token for a session through SessionManager.loginWithToken. Both
	 * outcomes log out of the Facebook SDK, which clears its current token, so the next
	 * loginWithFacebook shows the dialog again. The local listener shadows the field, hence
	 * LoginController.this.listener below.
	 */
	private void loginFacebookToken(final String accessToken) {
		if (listener != null) {
			listener.onFacebookLoginStarted();
		}

		Listener<Token> listener = new Listener<Token>() {
			public void onResponse(final Token token) {
				LoginManager.getInstance().logOut();
				refreshUser();
                AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Login with Facebook tapped", "Error", false);
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(final VolleyError error) {
				LoginManager.getInstance().logOut();
				// A 401 means no account is linked to this Facebook token. The token is handed
				// back so the caller can, for example, call registerWithFacebook. Other failures
				// clear the client and user and report the Volley message.
				if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
					if (LoginController.this.listener != null) {
						LoginController.this.listener.onFacebookLinkRequired(accessToken);
					}
				} else {
					Exception e = new ApiException(error.getMessage(), error);
					session.setClient(null);
					SessionManager.setUser(null);
					notifyUserError(null, e);
				}

				AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Login with Facebook tapped", "Error", true);
			}
		};

		SessionManager.loginWithToken(accessToken, listener, errorListener);
	}


	
	/**
	 * Loads the current user, stores it and clears the client, so the Client must be loaded again
	 * through the create-account path. Without a stored login it reports onLoginCancelled.
	 */
	public void refreshUser() {
		if (SessionManager.isLoggedIn()) {
			Listener<User> listener = new Listener<User>() {
				public void onResponse(final User user) {
					SessionManager.setUser(user);
                    session.setClient(null);
					notifySuccess(user);
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					notifyUserError(null, error);
				}
			};

			ApiProvider.getInstance().getReviewService().fetchCurrentUser(listener, errorListener);
		} else {
			notifyNoCredentials();
		}
	}

	public void startLogin() {
		showLoginPrompt(false);
	}
	
	public void showLoginPrompt(final boolean forceRefresh) {
		showCreateAccountPrompt(forceRefresh, listener);
	}
	
	/**
	 * Decides conversionRequired before loading the client. The site list is checked only when the
	 * user is verified, the gym enables account creation and no client is held yet. Not being in
	 * the site, or failing to load the list, gives true; skipping the check gives false. The
	 * listener parameter shadows the field, so results go to whatever the caller passes.
	 */
	public void showCreateAccountPrompt(final boolean forceRefresh, final LoginListener listener) {
		GymSettings gymSettings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
		boolean enableCreateAccount = gymSettings != null ? gymSettings.getEnableCreateAccount() : false;
		boolean createAccount = (SessionManager.getUser() != null && SessionManager.getUser().isVerified() && enableCreateAccount && !session.hasClient());

		if (createAccount) {
			Listener<List<UserSite>> siteListener = new Listener<List<UserSite>>() {
				public void onResponse(final List<UserSite> sites) {
					String siteId = session.getContact().getSiteid();
					boolean conversionRequired = !isUserInSite(sites, siteId);
					createAccount(forceRefresh, listener, conversionRequired);
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					boolean conversionRequired = true;
					createAccount(forceRefresh, listener, conversionRequired);
				}
			};
			ReferenceDataCache.getInstance().getUserSites(siteListener, errorListener);
		} else {
			createAccount(forceRefresh, listener, false);
		}
	}

	/**
	 * Needs a stored login, or it reports onLoginCancelled. It cancels any earlier lookup, then
	 * stores the returned Client in the session and reports it. Failures clear the client.
	 */
	private void createAccount(final boolean forceRefresh, final LoginListener listener, final boolean conversionRequired) {
		if (SessionManager.isLoggedIn()) {
			if (createAccountRequest != null) {
				createAccountRequest.cancel();
			}

			Listener<GetClientsResponse> getClientsListener = new Listener<GetClientsResponse>() {
				public void onResponse(final GetClientsResponse response) {
					Client client = response.getClient();
					createAccountRequest = null;
					session.setClient(client);

					if (listener != null) {
						listener.onClientResult(client, null);
					}
				}
			};

			ErrorListener errorListener = new ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					createAccountRequest = null;
					session.setClient(null);
					Exception exception;
					// An informational (1xx) status is reported as no client without an error
					if (error.networkResponse != null && error.networkResponse.statusCode >= 100
							&& error.networkResponse.statusCode < 200) {
						createAccountRequest = null;
						session.setClient(null);
						exception = null;
						if (listener != null) {
							listener.onClientResult(null, exception);
						}
					} else {
						// Any other status, including no response at all, becomes an ApiException
						// with the server-data message.
						exception = new ApiException(getContext().getString(R.string.server_data_error), error);
						if (listener != null) {
							listener.onClientResult(null, exception);
						}
					}
				}
			};

			createAccountRequest = new GetClientsRequest(errorListener, getClientsListener, forceRefresh, conversionRequired);
			createAccountRequest.execute();
		} else {
			notifyNoCredentials();
		}
	}

	/**
	 * The site id is parsed as an integer and matched against each UserSite id. A null or
	 * non-numeric id throws NumberFormatException and gives false, as does a null or empty list.
	 * Example: "42" against ids [7, 42] gives true.
	 */
	private boolean isUserInSite(List<UserSite> sites, String siteId) {
		boolean inApp;

		try {
			int site = Integer.parseInt(siteId);

			inApp = false;
			if (sites != null && sites.size() > 0) {
				for (UserSite userSite : sites) {
					if (userSite.getSiteId() == site) {
						inApp = true;
						break;
					}
				}
			}
		} catch (NumberFormatException e) {
			inApp = false;
		}

		return inApp;
	}

	/**
	 * Registers the Facebook callback. This must happen before a Facebook login dialog returns, or
	 * its result is lost.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only detaches the password reset callback. LoginListener calls can still arrive after this.
	 */
	@Override
	public void onStop() {
		setCallback(null);
	}

	/**
	 * Gets an anonymous token and signs the Facebook token up as a new account for this site. On
	 * success it logs in with that token. A 409 reports onRegistrationFailed with the
	 * already-linked message. Other failures, including the token request, go through
	 * notifyClientError as a NetworkException.
	 */
	public void registerWithFacebook(final String accessToken) {
		final ApiProvider requestManager = ApiProvider.getInstance();
		requestManager.getTokenService().requestAnonymousToken(new Listener<Token>() {
			public void onResponse(Token token) {

				Listener<ThirdPartyProviderSignUpModel> listener = new Listener<ThirdPartyProviderSignUpModel>() {
					public void onResponse(ThirdPartyProviderSignUpModel model) {
						loginFacebookToken(accessToken);
						AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | Connected with Facebook to create a new account", "Error", false);
					}
				};

				ErrorListener errorListener = new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
							notifyFacebookAlreadyLinked(error);
						} else {
							notifyClientError(null, error);
						}

						AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | Connected with Facebook to create a new account", "Error", true);
					}
				};

                final String siteId = session.getContact().getSiteid();
                requestManager.getReviewService().signUpThirdParty(siteId, token, ThirdPartyProviderSignUpModel.TypeEnum.FACEBOOK, accessToken, listener, errorListener);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyClientError(null, error);
			}
		});
	}
	
	/**
	 * Logs out of the Facebook SDK first so a later attempt prompts for an account again.
	 */
	private void notifyFacebookAlreadyLinked(Exception e) {
		LoginManager.getInstance().logOut();
		String errorMessage = getContext().getString(R.string.account_create_from_facebook_signup_already_linked);
		if (listener != null) {
			this.listener.onRegistrationFailed(new ApiException(errorMessage, e));
		}
	}

	/**
	 * Does nothing, with no callback, when no user is stored. Otherwise it runs confirmUser and
	 * then reads the username from the stored user.
	 */
	public void requestUsername(final UsernameListener usernameListener) {
		final String siteId = session.getContact().getSiteid();
		if(SessionManager.getUser() != null) {
			Listener<Void> listener = new Listener<Void>() {
				@Override
				public void onResponse(Void obj) {
					String username = SessionManager.getUser().getUsername();
					if(usernameListener != null)
						usernameListener.onUsername(username);
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Only the Volley message is kept; the error itself is not attached.
					ApiException e = new ApiException(error.getMessage());
					if(usernameListener != null)
						usernameListener.onError(e);
				}
			};
			ApiProvider.getInstance().getReviewService().confirmUser(listener, errorListener);
		}
	}

	public void setAllowConversion(boolean allowConversion) {
		this.allowConversion = allowConversion;
	}

	public void setCallback(PasswordResetListener callback) {
		this.callback = callback;
	}
	
	/**
	 * With a stored user it resets through the site directly. Otherwise it looks the email up with
	 * the stored token: found goes to the site reset. A 404 with attemptResetByEmail falls back to
	 * the email reset. Any other error goes to the callback.
	 */
	public void sendPasswordReset(final String email, final boolean attemptResetByEmail) {
		if (SessionManager.getUser() != null) {
			resetPasswordBySite(email);
		} else {
			Listener<Void> listener = new Listener<Void>() {
				@Override
				public void onResponse(Void object) {
					resetPasswordBySite(email);
				}
			};

			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(!attemptResetByEmail || error.networkResponse == null || error.networkResponse.statusCode != 404){
						if(callback!=null)	callback.onError(error);
					}else{
						sendPasswordResetEmail(email);
					}
				}
			};
			ApiProvider.getInstance().getReviewService().fetchData(email, SessionManager.getToken(), listener, errorListener);
		}
	}

	/**
	 * Holds the email reset request while it runs; the error path clears it.
	 */
	private SendUserNewPasswordRequest forgotPasswordRequest;

	private void sendPasswordResetEmail(final String email) {
		com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				forgotPasswordRequest = null;
				if(callback!= null){
					callback.onError(error);
				}
			}
		};

		Listener<BaseMindBodyResponse> listener = new Listener<BaseMindBodyResponse>() {
			@Override
			public void onResponse(BaseMindBodyResponse response) {
				// A response can arrive without being a success. That case is reported with the
				// invalid-email message instead of the raw response.
				if (response.isSuccess()) {
					if(callback != null) { callback.onSuccess();}
				} else {
					if(callback != null){
						callback.onError(new ApiException(Application.getInstance().getString(R.string.forgot_password_invalid_email)));
					}
				}
			}
		};

		forgotPasswordRequest = new SendUserNewPasswordRequest(email, errorListener, listener);
		forgotPasswordRequest.execute();
	}
	
	/**
	 * Submits the reset for this gym's site with the stored token and forwards the outcome to the
	 * callback, if one is set.
	 */
	private void resetPasswordBySite(String email) {
		final String siteId = session.getContact().getSiteid();

		Listener<Void> listener = new Listener<Void>() {
			@Override
			public void onResponse(Void object) {
				if(callback!=null)	callback.onSuccess();
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback!=null)	callback.onError(error);
			}
		};

		ApiProvider.getInstance().getReviewService().submitData(siteId, email, SessionManager.getToken(), listener, errorListener);
	}
}
