package com.weldaza.fma.domain.view;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.User;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Presenter that checks that the user is ready to create or edit an account. It uses the
 * {@link CreateAccountViewDomain} and {@link LoginController} to look up current values and validate them.
 * Since both of these can operate asynchronously, a latch is used during the callback so that at least one
 * listener callback is made regardless of exceptions or validation errors.
 */
public abstract class CreateAccountBaseDomain<T,L extends CreateAccountBaseDomain.ResultListener> extends com.weldaza.fma.domain.view.BasePresenter implements CreateAccountViewDomain
        .CreateAccountListener, LoginController.LoginListener {

    protected CreateAccountViewDomain createAccountDomain;

    private LoginController loader;
    /**
     * Bound to the looper of the thread that builds the presenter, which must therefore have one.
     */
    private Handler handler = new Handler();
    private GymSessionManager session;
    private CountDownLatch verifyLatch;
    private L listener;
    private boolean loading;

    /**
     * Create a new CreateAccountBaseDomain.
     *
     * @param fragment the fragment the login controller works with
     * @param session the gym session
     * @param listener receives the result callbacks
     */
    public CreateAccountBaseDomain(Fragment fragment, GymSessionManager session, L listener) {
        this.listener = listener;
        loader = new LoginController(session, fragment, this);
        createAccountDomain = new CreateAccountViewDomain(session, this);
        this.session = session;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loader != null) {
            loader.onStart();
        }
        if (session == null) {
            // Falls back to the application-wide session if none was supplied.
            session = GymSessionManager.getInstance(Application.getInstance());
        }
        if (createAccountDomain != null) {
            createAccountDomain.onStart();
        }
    }

    @Override
    public void onStop() { // When we're stopped, remove the listener so it can't get called after we're cleaned.
        super.onStop();
        // Every listener call checks for null, so after a stop the result is dropped rather than
        // delivered.
        setListener(null);
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginStarted() {
    }

    /**
     * Refreshes the user if it isn't verified yet; otherwise starts loading and validating the account values.
     */
    protected void verifyUser() { // First, we make sure the user is properly set up.
        com.galrelor.domain.User user = SessionManager.getUser();
        // Loading stays true until one of the listener outcomes or a failure callback clears it.
        setLoading(true);


        // An unverified user is refreshed first. The flow carries on in onUserResult, which starts
        // the load only once the session user is verified.
        if (!user.isVerified()) {
            loader.refreshUser();

        } else { // The user is verified, so use the login controller and the view domain to check user values.
            beginLoad();
        }

    }

    private void beginLoad() {
        // A fresh latch for each load, so a count-down left over from an earlier load cannot
        // release this wait early.
        verifyLatch = new CountDownLatch(1);
        startLoader();
        startCreateAccountDomain();

    }

    /**
     * Set up our personal view domain to validate our login information.
     */
    private void startCreateAccountDomain() {
        createAccountDomain.reload();
    }

    /**
     * Lets the login controller check the login state.
     */
    private void startLoader() {
        loader.showLoginPrompt(true);
    }


    /**
     * Continues the flow once the account values are validated.
     */
    protected abstract void onReady();

    /**
     * Called when {@link LoginController} can't validate the user.
     *
     * @param user
     * @param exception
     */
    @Override
    public void onUserResult(User user, Exception exception) {
        // The session user is checked, not the user passed in, so the result depends on what the
        // refresh stored.
        if (!SessionManager.getUser().isVerified()) {
            setLoading(false);
            if (listener != null) {
                listener.onVerifyRequired();
            }
        } else { // We have a verified user, now time to make sure that we have the data
             // required to edit our profile

            beginLoad();
        }
    }

    @Override
    public void onClientResult(final Client client, final Exception exception) {
        // Stored before validation, even when the client is null or the download failed.
        Application.getInstance().getCredentialsManager().setClient(client);
        // We've downloaded the values. Now let's validate them
        new Thread(new Runnable() {
            @Override
            public void run() { // Wait until the count down listener is finished, but don't wait more than 10 seconds
                try {
                    // The wait ends when onInvalidFields or onFailure counts the latch down, or
                    // after 10 seconds. A timeout is not reported, and validation still runs.
                    verifyLatch.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Handler was created on the constructing thread, so validation and every
                // listener callback run on that thread rather than this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;

                        // Missing gym info or settings count as both account creation and profile
                        // editing being disabled.
                        boolean createAccountEnabled = settings != null ? settings.getEnableCreateAccount() : false;
                        boolean allowProfileEdit = settings != null ? settings.getAllowEditProfile() : false;

                        // Validation goes ahead only with no error and either a downloaded client
                        // or account creation enabled. A null client with account creation
                        // disabled ends in the error branch below.
                        if (exception == null && (client != null || createAccountEnabled)) {
                            if (createAccountDomain.prefillAndValidate()) {
                                // Valid values that need a liability agreement go on to the
                                // subclass. Otherwise the user is sent to the account screen, or
                                // gets an error if profile editing is off.
                                if (createAccountDomain.needsLiabilityAgreement()) {
                                    onReady();
                                } else {
                                    setLoading(false);
                                    if (!allowProfileEdit) { // Profile editing is not allowed.
                                        String message = Application.getInstance().getString
                                                (R.string
                                                        .booking_create_account_disabled);
                                        Exception apiException= new ApiException(message);

                                        if (listener != null) {
                                            listener.onError(apiException);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onAccountRequired();
                                        }
                                    }
                                }
                            } else {
                                if (!allowProfileEdit) { // Profile editing is not allowed.
                                    String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                    Exception apiException = new ApiException(message);
                                    setLoading(false);
                                    if (listener != null) {
                                        listener.onError(apiException);
                                    }

                                } else {
                                    notifyComplete();
                                }
                            }
                        } else {
                            // When account creation is enabled, this branch is only reached with a
                            // non-null exception, so its message can be read.
                            Exception apiException = null;
                            if (!createAccountEnabled) {
                                String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                // The wrapped exception can be null here, for instance when no
                                // client was returned and no error was given.
                                apiException = new ApiException(message, exception);
                            } else {
                                apiException = new ApiException(exception.getMessage(), exception);
                            }
                            setLoading(false);
                            if (listener != null) {
                                listener.onError(apiException);
                            }
                        }

                    }
                });
            }
        }).start();
    }


    @Override
    public void onLoginCancelled() {
        Exception exception = new ApiException(Application.getInstance().getString(R.string
                .user_credentials_expired));
        // Cancelling goes through the normal result path. Because the exception is non-null, it
        // always ends in onError with the expired-credentials message.
        onClientResult(null, exception);

    }

    @Override
    public void onClientSaved(AddOrUpdateClientResponse updateResponse) {
    }

    @Override
    public void onInvalidFields(List<CreateAccountViewDomain.AccountField> items) { // It can be invalid at this point, but we just want to unlock the latch and get out.
        verifyLatch.countDown();
    }

    @Override
    public void onCredentialsRequired(String message, String title) {

    }

    @Override
    public void onConversionPrompt(String message, String title, EngageUser engageUser) {
    }

    @Override
    public void onConversionRequired(User user, String email) {
    }

    @Override
    public void onConvertPrompt(String message, String title, EngageUser engageUser) {
    }

	public void startRequest(LoginController.UsernameListener listener) {
        // Loading is not cleared here; the login callbacks that follow reset it.
        setLoading(true);
		loader.requestUsername(listener);
	}

	@Override
	public void onFailure(Exception volleyError) {
        // A failed request still releases the waiting validation thread.
        verifyLatch.countDown();
	}

    @Override
    public void onFacebookLinkRequired(String email) {
        setLoading(false);
    }

    @Override
    public void onFacebookLoginStarted() {

    }

    @Override
    public void onRegistrationFailed(Exception exception) {
        setLoading(false);
    }

    @Override
    public void onEmailAlreadyLinked(String email) {
        setLoading(false);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected GymSessionManager getSession() {
        return session;
    }

    private void notifyComplete() {
        setLoading(false);
        if (listener != null) {
            listener.onComplete();
        }
    }


    @Override
    public void onSaveError(Exception e) {

    }

    /**
     * Receives the result of the account check.
     */
    public interface ResultListener {

        /**
         * Called when they're ready to create/edit an account.
         */
        public void onAccountRequired();

        /**
         * Called when the user needs to verify before proceeding.
         */
        public void onVerifyRequired();

        /**
         * Called when the user is ready to make a booking.
         */
        public void onComplete();

        /**
         * Called when something's gone wrong.
         */
        public void onError(Exception exception);
    }


}
