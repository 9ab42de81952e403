/*
 * Shows the user's account screen as a list with profile details, an account balance with unpaid
 * classes, and recent pricing options; it can also link the account to Facebook. Each call to
 * onVerified starts four fetch chains: programs then client services, payment configuration then
 * visits, countries then the user's province, and the current user. Each chain counts a shared
 * latch down on its success, failure and skip paths. A background thread waits on that latch and
 * then builds the list on the UI thread. A second latch holds the province lookup until the
 * country list and the payment-configuration step have both reported. The checkout presenter and
 * payment state are kept across recreation.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.GetClientServicesRequest;
import com.weldaza.fma.api.request2.GetClientVisitsRequest;
import com.weldaza.fma.api.request2.GetProgramsRequest;
import com.weldaza.fma.domain.view.CartCheckoutPresenter;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.PosPaymentState;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.weldaza.fma.views.adapters.MyAccountAdapter;
import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.PaymentMethodUtils;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class MyAccountFragment extends RequiredAccountFragment
        implements CartCheckoutPresenter.PaymentConfigListener, RetainedStateFragment.ScheduleFilterCallbacks {
    private WorldRegionCountry selectedCountry;
    /**
     * Set by the province lookup when a province's code equals the user's numeric state, and
     * passed to the adapter; it stays null if no match or lookup happens.
     */
    private WorldRegionProvince selectedProvince;
    /**
     * Must receive every activity result through onActivityResult, or a Facebook login started
     * from this fragment never reaches facebookCallback.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private GetProgramsRequest programsRequest;
    private GetClientServicesRequest servicesRequest;
    private GetClientVisitsRequest visitsRequest;
    private Request<WorldRegionCountry[]> countriesRequest;
    private Request<WorldRegionProvince[]> provincesRequest;

    private GymSessionManager sessionManager;
    private CartCheckoutPresenter presenter;

    private List<ClientService> clientServices = new ArrayList<>();
    private List<Program> programs = new ArrayList<>();
    private List<Visit> visits = new ArrayList<Visit>();
    /**
     * Filled by the country response and then only read by the province thread, which treats null
     * as no country found.
     */
    private Set<WorldRegionCountry> countries;
    /**
     * Holds the payment configuration and methods from the presenter; buildAccountItems reads the
     * account balance from it, and it is written into and read back from the saved-instance
     * bundle.
     */
    private PosPaymentState profileState;
    /**
     * Starts at two: one count from the countries request and one from the payment-configuration
     * step (or its skip), after which the province lookup may run.
     */
    private CountDownLatch setupLatch;
    /**
     * Starts at four, one count per fetch chain; reaching zero triggers buildAccountItems.
     */
    private CountDownLatch loadLatch;

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            // A successful login goes straight to linking, using the freshly granted token.
            linkFacebookAccount(result.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            ApiException error = new ApiException(getString(R.string.dialog_facebook_user_cancel));
            getDialogHelper().showErrorDialog(error);
        }

        @Override
        public void onError(FacebookException e) {
            getDialogHelper().showErrorDialog(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = getApp().getCredentialsManager();
        FacebookSdk.sdkInitialize(Application.getInstance().getApplicationContext());
        // Registering here, before any login can start, lets results forwarded through
        // callbackManager reach facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // Restores the payment state written by onSaveInstanceState under POS_CACHE_KEY when the
        // fragment is recreated.
        profileState = PosPaymentState.fromBundle(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so the Facebook SDK can finish a login it started with this
        // fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean requiresVerification() {
        // This screen loads without account verification.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_myaccount, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup presenter, if necessary
        if (presenter == null) {
            // A presenter restored through restoreState is kept, so a pending
            // payment-configuration load survives recreation instead of being replaced.
            presenter = new CartCheckoutPresenter();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the whole load, creating fresh latches and a new waiting
        // thread.
        onVerified();
    }

    @Override
    protected void onVerified() {
        // With no adapter yet, a blocking dialog is shown; on a reload, only the refresh indicator
        // is used so the existing list stays visible.
        if (getListAdapter() == null) {
            getDialogHelper().showLoadingDialog();
        } else {
            setRefreshing(true);
        }

        // One count each for programs/services, payment config/visits, province, and current user;
        // every path of those four chains must count down once, or the list is never built.
        loadLatch = new CountDownLatch(4);
        // Created before any loader runs, because loadVisitsOrSkip and loadCountries may count it
        // down straight away.
        setupLatch = new CountDownLatch(2);
        loadPrograms();
        loadVisitsOrSkip();
        loadProvinces();
        loadClientInfo();
        // Waiting on a latch blocks, so it runs off the main thread and hops back with
        // runOnUiThread to touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted, the wait ends early and the list is still built with
                    // whatever data has arrived.
                    loadLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                // The fragment may have been detached while waiting; without an activity the build
                // is skipped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildAccountItems();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        // The listener is set before super.onResume, so presenter callbacks arriving during resume
        // reach this fragment.
        presenter.setPaymentConfigListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the presenter and dropping the adapter means the next resume rebuilds the list
        // from a fresh load.
        presenter.reset();
        if (getListAdapter() != null) {
            setListAdapter(null);
        }
        // Each in-flight request is cancelled and its field nulled, so no stale response writes
        // into the lists after the fragment is paused.
        if (programsRequest != null) {
            programsRequest.cancel();
            programsRequest = null;
        }
        if (servicesRequest != null) {
            servicesRequest.cancel();
            servicesRequest = null;
        }
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        if (countriesRequest != null) {
            countriesRequest.cancel();
            countriesRequest = null;
        }
        if (provincesRequest != null) {
            provincesRequest.cancel();
            provincesRequest = null;
        }

        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(PosPaymentState.POS_CACHE_KEY, profileState.toBundle());
    }


    /**
     * Covers the payment-configuration and visits chain; a client's counts are released later by
     * onPaymentConfigLoaded or onPaymentConfigError.
     */
    private void loadVisitsOrSkip() {
        // Only attempt to load visits if user is a member
        if (!sessionManager.hasClient()) {
            if (visits != null)
                visits.clear();
            // Without a client neither visits nor a payment configuration are fetched, so both
            // latches are released here at once.
            loadLatch.countDown();
            setupLatch.countDown();
        } else {
            // The presenter reports back through onPaymentConfigLoaded or onPaymentConfigError,
            // which continue this chain.
            presenter.loadPaymentConfiguration();
        }
    }

    /**
     * Starts the programs-then-services chain; its single loadLatch count is released either here,
     * in the error or failed-response path, or by loadClientServices.
     */
    private void loadPrograms() {
        // If programs request is in progress, cancel it
        if (programsRequest != null) {
            programsRequest.cancel();
        }

        // Only load programs if user is a member
        if (!sessionManager.hasClient()) {
            if (programs != null) {
                programs.clear();
            }

            if (clientServices != null) {
                clientServices.clear();
            }
            // Non-clients get no programs or services, and the chain's count is released
            // immediately.
            loadLatch.countDown();
        } else {
            programsRequest = new GetProgramsRequest(false,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (programs != null) {
                                programs.clear();
                            }
                            // The services request is never started on this path, and the chain's
                            // count is released here.
                            servicesRequest = null;
                            loadLatch.countDown();
                        }
                    },
                    new Response.Listener<GetProgramsResponse>() {
                        @Override
                        public void onResponse(GetProgramsResponse response) {
                            // Clear reference to request
                            programsRequest = null;

                            if (response.isSuccess()) {
                                programs.clear();
                                // Programs must be in place first, because loadClientServices
                                // builds its program-id filter from this list.
                                programs.addAll(response.getPrograms());

                                // Load client services once programs are ready
                                loadClientServices();
                            } else {
                                // A non-success response ends the chain without loading services,
                                // leaving the previous services list as it was.
                                loadLatch.countDown();
                            }
                        }
                    });

            // Execute request
            programsRequest.execute();
        }
    }

    /**
     * Refreshes the stored user that buildAccountItems and the province lookup read; a user who is
     * not logged in just releases the count.
     */
    private void loadClientInfo() {
        if (SessionManager.isLoggedIn()) {
            ApiProvider.getInstance().getReviewService().fetchCurrentUser(new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    SessionManager.setUser(user);
                    // Confirmation runs as a background call whose outcome is ignored; the latch
                    // is counted down without waiting for it.
                    ApiProvider.getInstance().getReviewService().confirmUser(new
                                    Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    loadLatch.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadLatch.countDown();
                }
            });
        } else {
            loadLatch.countDown();
        }
    }

    /**
     * Ends the programs chain: each of its paths releases the one loadLatch count that
     * loadPrograms handed over.
     */
    private void loadClientServices() {
        // If client services request is in progress, cancel it
        if (servicesRequest != null) {
            servicesRequest.cancel();
        }

        // Only load client services if user is a member
        if (!sessionManager.hasClient()) {
            if (clientServices != null)
                clientServices.clear();
            loadLatch.countDown();
        } else {
            // Calculate range
            Calendar calendar = new GregorianCalendar();
            // The window runs from two calendar months back to now; Calendar clamps a day past the
            // shorter month's end to that month's last day.
            calendar.add(Calendar.MONTH, -2);
            Date startDate = calendar.getTime();
            Date endDate = Calendar.getInstance().getTime();

            // Generate list of program Ids
            int[] programIds = new int[programs.size()];
            for (int i = 0; i < programs.size(); i++) {
                programIds[i] = (programs.get(i).getId());
            }

            servicesRequest = new GetClientServicesRequest(
                    startDate, endDate, programIds, null, false,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            servicesRequest = null;
                            loadLatch.countDown();
                        }
                    },
                    new Response.Listener<GetClientServicesResponse>() {
                        @Override
                        public void onResponse(GetClientServicesResponse response) {
                            servicesRequest = null;

                            if (response.isSuccess()) {
                                clientServices.clear();
                                clientServices.addAll(response.getClientServices());

                                // Sorted by the response's date comparator before being turned
                                // into list rows.
                                Collections.sort(clientServices, GetClientServicesResponse.getSaleItemComparatorByDate());
                            }

                            loadLatch.countDown();
                        }
                    });

            servicesRequest.execute();
        }
    }

    /**
     * Runs on the UI thread once loadLatch reaches zero. Rows are added in a fixed order: profile
     * details if a user is stored, then balance if there is a client, then one row per client
     * service.
     */
    private void buildAccountItems() {
        GymSettings gymSettings = sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
        Client client = sessionManager.getClient();
        // With no gym info or settings, profile editing defaults to off and no edit listener is
        // attached.
        boolean allowEdit = gymSettings != null ? gymSettings.getAllowEditProfile() : false;

        // Create list items
        List<MyAccountItem<?>> items = new ArrayList<>();
        List<MyAccountItem<?>> serviceAccountItems = MyAccountItem.createList(clientServices, MyAccountItem.MyAccountType.AccountService);

        if (SessionManager.getUser() != null) {
            ClientAccountItem clientAccountItem = new ClientAccountItem();
            clientAccountItem.setMboUser(SessionManager.getUser());
            clientAccountItem.setMemberCreditCardOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainNavigationActivity) getActivity()).showFragment(Navigator.profileFragment());
                }
            });
            clientAccountItem.setSyncFacebookOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialogHelper().showFacebookLinkDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Check if user is already logged in.
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    // An existing unexpired token is reused only if it already
                                    // carries the email permission; otherwise a new login asking
                                    // for email is started, and its result arrives through
                                    // facebookCallback.
                                    if (accessToken != null && !accessToken.isExpired()) {
                                        // If the user has granted email permission, then we can go ahead and link the account
                                        if (accessToken.getPermissions().contains("email")) {
                                            linkFacebookAccount(accessToken.getToken());
                                        } else {
                                            LoginManager.getInstance().logInWithReadPermissions(MyAccountFragment.this, Collections.singletonList("email"));
                                        }
                                        // Otherwise, we need to log in
                                    } else {
                                        LoginManager.getInstance().logInWithReadPermissions(MyAccountFragment.this, Collections.singletonList("email"));
                                    }
                                    break;
                            }
                        }
                    });
                }
            });

            // The edit action is wired only when gym settings allow it, so the row has no edit
            // listener otherwise.
            if (allowEdit) {
                clientAccountItem.setClientEditOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainNavigationActivity) getActivity()).showFragment(Navigator.updateAccountFragment());
                    }
                });
            }

            MyAccountItem clientAccountAccountItem = new MyAccountItem<>();
            clientAccountAccountItem.setData(clientAccountItem);
            clientAccountAccountItem.setType(MyAccountItem.MyAccountType.ClientInfo);
            items.add(clientAccountAccountItem);
        }

        if (client != null) {
            MyAccountItem balanceItem;
            ClientBalanceItem accountBalanceItem = new ClientBalanceItem();
            // The balance comes from the account payment method in profileState; with no such
            // method or no balance on it, the shown balance is zero.
            PaymentMethod primaryPaymentMethod = PaymentMethodUtils.getAccountPaymentMethod(profileState.getPaymentMethods());
            BigDecimal balance = BigDecimal.ZERO;
            if (primaryPaymentMethod != null && primaryPaymentMethod.getBalance() != null) {
                balance = primaryPaymentMethod.getBalance();
            }
            accountBalanceItem.setBalance(CardUtils.toDoubleOrZero(balance));
            // The visits list loaded over the last six months is handed over as the unpaid-classes
            // source.
            accountBalanceItem.setUnpaidClasses(visits);
            balanceItem = new MyAccountItem<>();
            balanceItem.setData(accountBalanceItem);
            balanceItem.setType(MyAccountItem.MyAccountType.BalanceInfo);
            items.add(balanceItem);
        }

        items.addAll(serviceAccountItems);

        MyAccountAdapter myAccountAdapter = new MyAccountAdapter(getActivity(), sessionManager, items,
                new MyAccountAdapter.UnpaidClassesListener() {
                    @Override
                    public void onUnpaidClassesClicked(String[] unpaidClasses) {
                        new StyledDialog.Builder(getContext())
                                .setTitle(R.string.profile_myaccount_unpaid_classes)
                                .setItems(unpaidClasses, null)
                                .show();
                    }
                },
                selectedProvince);

        // Set a section header if no client services exist
        if (clientServices.size() == 0)
            myAccountAdapter.addSections(new String[]{getString(R.string.profile_myaccount_pricing_options)});

        // Set adapter
        setListAdapter(myAccountAdapter);

        // Both the refresh indicator and the loading dialog are cleared, since either one may have
        // been shown by onVerified.
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Called only after the payment configuration loads; every path releases that chain's
     * loadLatch count.
     */
    private void loadVisits() {
        // Cancel existing request
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // Calculate start and end date for visit calculation
        Calendar calendar = new GregorianCalendar();
        // Covers the six calendar months up to now.
        calendar.add(Calendar.MONTH, -6);
        Date startDate = calendar.getTime();
        Date endDate = Calendar.getInstance().getTime();

        // Create request for visits
        visitsRequest = new GetClientVisitsRequest(
                startDate, endDate, true,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        visitsRequest = null;
                        visits.clear();
                        loadLatch.countDown();
                    }
                },
                new Response.Listener<GetVisitsResponse>() {
                    @Override
                    public void onResponse(GetVisitsResponse response) {
                        visitsRequest = null;
                        visits.clear();

                        if (response.isSuccess()) {
                            List<Visit> visitList = response.getVisits();
                            // Sorted with the response's date comparator and then reversed, so
                            // visits end up in the opposite of that comparator's order.
                            Collections.sort(visitList, GetVisitsResponse.getVisitComparatorByDate());

                            // Reverse order of visits
                            Collections.reverse(visitList);

                            // Set visits list
                            visits.addAll(visitList);
                        }
                        loadLatch.countDown();
                    }
                });

        // Execute visits request
        visitsRequest.execute();
    }

    /**
     * Starts the countries request, then waits on a worker thread for setupLatch before resolving
     * the user's province; every exit of that thread releases one loadLatch count.
     */
    private void loadProvinces() {
        loadCountries();

        // Spawn setup thread
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setupLatch.await();
                } catch (InterruptedException e) {
                    // The wait was interrupted, so the count is released and the interrupt flag
                    // restored before leaving.
                    Timber.w("Caught InterruptedException waiting to begin province request");
                    loadLatch.countDown();
                    Thread.currentThread().interrupt();
                    return;
                }

                User mMboUser = SessionManager.getUser();
                final String country = mMboUser.getCountry();
                final String state = mMboUser.getState();

                // If this is an empty string or null, return
                if (country == null || country.isEmpty() || state == null || state.isEmpty()) {
                    loadLatch.countDown();
                    return;
                }

                // If the state is not a numeric code, then don't bother with the request
                if (!state.matches("[0-9]+")) {
                    loadLatch.countDown();
                    return;
                }

                if (countries != null) {
                    for (WorldRegionCountry candidate : countries) {
                        // The country is matched by exact name equality against the user's stored
                        // country string.
                        if (candidate.getName().equals(country)) {
                            selectedCountry = candidate;
                            break;
                        }
                    }
                }

                if (selectedCountry == null) {
                    Timber.w("Couldn't identify user's country");
                    loadLatch.countDown();
                    return;
                }

                if (provincesRequest != null) {
                    provincesRequest.cancel();
                }

                provincesRequest = ApiProvider.getInstance().getReviewService().getProvinces(selectedCountry, new Response.Listener<WorldRegionProvince[]>() {
                    @Override
                    public void onResponse(WorldRegionProvince[] response) {
                        for (int i = 0; i < response.length; i++) {
                            // The province whose code equals the user's state string wins; with no
                            // match selectedProvince stays as it was.
                            if (response[i].getCode().equals(state)) {
                                selectedProvince = response[i];
                                break;
                            }
                        }

                        loadLatch.countDown();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadLatch.countDown();
                    }
                });
            }
        })).start();
    }

    private void loadCountries() {
        if (countriesRequest != null) {
            countriesRequest.cancel();
        }

        // Already-cached countries release a setupLatch count at once, without waiting for the new
        // response.
        if (countries != null && countries.size() > 0) {
            setupLatch.countDown();
        }

        countriesRequest = ApiProvider.getInstance().getReviewService().getCountries(new Response.Listener<WorldRegionCountry[]>() {
            @Override
            public void onResponse(WorldRegionCountry[] response) {
                // The response replaces the cached set; a failure leaves any earlier set in place
                // but still releases the latch.
                countries = new HashSet<>(Arrays.asList(response));
                setupLatch.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setupLatch.countDown();
            }
        });
    }

    /**
     * Links the given Facebook token to the signed-in account using the contact's site id and the
     * stored session token; nothing is requested when no session token exists.
     */
    protected void linkFacebookAccount(String accessToken) {
        getDialogHelper().showLoadingDialog();
        if (SessionManager.getToken() != null) {
            String siteId = sessionManager.getContact().getSiteid();
            Token token = SessionManager.getToken();
            ApiProvider.getInstance().getReviewService().linkThirdParty(siteId, token, ThirdPartyProviderSignUpModel.TypeEnum.FACEBOOK, accessToken,
                    response -> {
                        getDialogHelper().dismissProgressDialog();
                        if (response.isSuccess()) {
                            getDialogHelper().showMessageDialog(getString(R.string.profile_link_facebook_success), (DialogInterface.OnClickListener) null);
                            // Success is logged with the Error property false, while the failure
                            // branch below logs the same event with it set to true.
                            AnalyticsTracker.getInstance().logAmplitudeEvent("(My Info) | Connected Facebook to existing account", "Error", false);
                        } else {
                            ApiException error = new ApiException(getString(R.string.profile_link_facebook_error));
                            getDialogHelper().showErrorDialog(error);
                        }
                    }, (error) -> {
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                        AnalyticsTracker.getInstance().logAmplitudeEvent("(My Info) | Connected Facebook to existing account", "Error", true);
                    }
            );
        }
    }

    /**
     * POS request listener methods
     */

    @Override
    public void onPaymentConfigLoaded(PaymentConfiguration paymentConfiguration) {
        // Releasing setupLatch here lets the province lookup proceed; this chain's loadLatch count
        // is left for loadVisits to release.
        setupLatch.countDown();
        loadVisits();
        profileState.setPaymentConfiguration(paymentConfiguration);
        // The cast assumes the configuration returns its methods as an ArrayList; these stored
        // methods feed the balance row.
        profileState.setPaymentMethods((ArrayList<PaymentMethod>) paymentConfiguration.getPaymentMethods());
    }

    @Override
    public void onPaymentConfigError(Exception e) {
        // On failure no visits are loaded, so both latch counts this chain owes are released here.
        loadLatch.countDown();
        setupLatch.countDown();
    }

    @Override
    public Map<String, Object> saveState() {
        HashMap<String, Object> stateObjects = new HashMap<>();
        if (presenter != null)
            stateObjects.put(presenter.getClass().getSimpleName(), presenter);

        return stateObjects;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> stateObjects) {
        // A map without that key gives a null presenter, and onViewCreated then creates a new one.
        presenter = (CartCheckoutPresenter) stateObjects.get(CartCheckoutPresenter.class.getSimpleName());
    }
}
