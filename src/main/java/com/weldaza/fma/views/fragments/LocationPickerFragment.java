/*
 * Lets the user pick a gym from the gyms held in the session store, through three chained spinners
 * (country, state, studio) and a save button, or picks it at once when the store holds exactly one
 * gym. A selection clears the session, stores the gym id, registers the device for notifications
 * and asks SiteDataLoader for that gym's data. From then on the loader and LoginController drive
 * the flow through the callbacks below: a valid site starts login, and a failed or cancelled login
 * falls back to a guest token and a full reload. A ready site leaves for main navigation, and any
 * error shows a dialog whose positive button closes the activity.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.domain.view.SiteDataLoader;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.NotificationRegistrar;
import com.weldaza.fma.views.widgets.GymSelectionBuilder;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.List;

public class LocationPickerFragment extends BaseFragment implements SiteDataLoader.SiteDataListener, LoginController.LoginListener {

  /**
   * Shared with both presenters, which are built on this same store, so a session cleared here is
   * what they read next.
   */
  private GymSessionManager locationStore;
  /**
   * Holds the value of Gym.getId() from the last spinner pick, not a studio id; it stays null
   * until a gym is picked, and the save click checks for that.
   */
  private String selectedStudioId;
  private Button saveButton;
  private SiteDataLoader sessionPresenter;
  private LoginController registrationPresenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_location_picker, container, false);

    locationStore = getApp().getCredentialsManager();
    List<Gym> gyms = locationStore.getGyms();

    saveButton = view.findViewById(R.id.save_location);
    // Enabled only once the studio spinner reports an item that carries a Gym.
    saveButton.setEnabled(false);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectedStudioId != null) {
          selectLocation(selectedStudioId);
        }
      }
    });

    SmartSpinner country = (SmartSpinner) view.findViewById(R.id.country);
    SmartSpinner state = (SmartSpinner) view.findViewById(R.id.state);
    SmartSpinner studio = (SmartSpinner) view.findViewById(R.id.studio);

    // Only the country spinner is given items (below); state and studio are reached through this
    // chain.
    country.setNextSmartSpinner(state);
    country.setVisibleOnlyWithMultipleItems(true);
    country.setHint(R.string.spinner_country_hint);
    state.setNextSmartSpinner(studio);
    state.setVisibleOnlyWithMultipleItems(true);
    state.setHint(R.string.spinner_state_hint);
    studio.setHint(R.string.spinner_studio_hint);

    studio.setOnItemSelectedListener(createItemSelectedListener());
    List<SelectionItem> selectionItems = GymSelectionBuilder.buildSelectionItems(gyms);
    country.setSelectionItems(selectionItems);

    ButtonStyler.applyButtonColor(saveButton, ContextCompat.getColor(getContext(), R.color.primaryAction));

    // Both presenters restore from the same savedInstanceState and report back to this fragment.
    sessionPresenter = new SiteDataLoader(locationStore, this);
    sessionPresenter.restoreState(savedInstanceState);

    registrationPresenter = new LoginController(locationStore, this, this);
    registrationPresenter.onCreate(savedInstanceState);

    // With one gym there is nothing to choose, so the selection runs straight away and the save
    // button stays disabled.
    if (gyms.size() == 1) {
      selectedStudioId = gyms.get(0).getId();
      selectLocation(selectedStudioId);
    }

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pending loader requests are cancelled on pause, and the loading dialog opened by
    // selectLocation is closed with them.
    sessionPresenter.cancelAll();
    getDialogHelper().dismissProgressDialog();
  }

  protected void selectLocation(String locationId) {
    // Remember whether this is the very first gym selected
    boolean isFirstReg = false;
    if (Application.getInstance().getSelectedGym() == null) {
      isFirstReg = true;
    }

    locationStore.clearSession();
    locationStore.setGymId(locationId);

    User user = SessionManager.getUser();
    // With no signed-in user the device is still registered, with an empty user id.
    String userId = user != null ? String.valueOf(user.getId()) : "";
    NotificationRegistrar.registerDevice(getActivity(), userId, false);

    // The dialog stays up until showError, clearSession or onPause dismisses it.
    getDialogHelper().showLoadingDialog();
    sessionPresenter.requestGymInfo(locationId);

    // The lookup happens after setGymId; if the id matches no stored gym, no analytics event is
    // logged.
    Gym gym = locationStore.getGym(locationId);
    if (gym != null && isFirstReg) {
      // Log specific event if first open Registration
      AnalyticsTracker.getInstance().logAmplitudeEvent("(Registration) | Select Location",
          new Object[]{"Studio ID Selected", gym.getStudioID(), "Location ID Selected", gym.getLocationID()});
    } else if (gym != null) {
      // Log selection change
      AnalyticsTracker.getInstance().logAmplitudeEvent("(Location changed)",
          new Object[]{"Studio ID Selected", gym.getStudioID(), "Location ID Selected", gym.getLocationID()});
    }
  }

  private AdapterView.OnItemSelectedListener createItemSelectedListener() {
    return new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The button is enabled first, and then disabled again through onNothingSelected if the
        // item carries no Gym; in that case selectedStudioId keeps its earlier value.
        saveButton.setEnabled(true);
        Gym gym = (Gym) ((SelectionItem) parent.getItemAtPosition(pos)).getValue();
        if (gym != null) {
          selectedStudioId = gym.getId();
        } else {
          onNothingSelected(parent);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        saveButton.setEnabled(false);
      }
    };
  }

  @Override
  public void onClientResult(Client client, Exception error) {
    // The client and the error are both ignored; every result triggers a full reload.
    sessionPresenter.loadAll();
  }


  @Override
  public void onLoginStarted() {

  }

  @Override
  public void onFacebookLoginStarted() {

  }

  @Override
  public void onLoginCancelled() {
    // If login is cancelled, the session goes on as a guest: the user is cleared, the guest token
    // is stored, and the data is reloaded.
    ApiProvider.getInstance().getTokenService().requestGuestToken(new Response.Listener<Token>() {
      @Override
      public void onResponse(Token token) {
        SessionManager.setUser(null);
        SessionManager.storeAccessToken(token);
        sessionPresenter.loadAll();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        showError(error);
      }
    });
  }

  @Override
  public void onUserResult(User user, Exception error) {
    // A failed user lookup takes the same guest-token path as onLoginCancelled; on success, login
    // is started instead.
    if (error != null) {
      ApiProvider.getInstance().getTokenService().requestGuestToken(new Response.Listener<Token>() {
        @Override
        public void onResponse(Token token) {
          SessionManager.setUser(null);
          SessionManager.storeAccessToken(token);
          sessionPresenter.loadAll();
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          showError(error);
        }
      });
    } else {
      registrationPresenter.startLogin();
    }
  }

  @Override
  public void onSiteValid(GymSessionManager sessionManager) {
    // A valid site moves the flow on to login.
    registrationPresenter.startLogin();
  }

  @Override
  public void onSiteReady(GymSessionManager sessionManager) {
    // The site is fully loaded, so the user is taken to main navigation.
    clearSession();
  }

  @Override
  public void onSessionError(Exception exception) {
    showError(exception);
  }

  @Override
  public void onConversionPrompt(String username, String password, EngageUser engageUser) {
    sessionPresenter.loadAll();
  }

  @Override
  public void onConversionRequired(User user, String accessToken) {

  }

  @Override
  public void onCredentialsRequired(String prompt, String email) {

  }

  @Override
  public void onRegistrationFailed(Exception exception) {

  }

  @Override
  public void onEmailAlreadyLinked(String email) {

  }

  @Override
  public void onConvertPrompt(String token, String email, EngageUser accountInfo) {
  }

  @Override
  public void onFacebookLinkRequired(String accessToken) {

  }

  /**
   * Dismisses any progress dialog first; only the positive button finishes the activity, and any
   * other button leaves the picker open.
   */
  private void showError(Exception exception) {
    getDialogHelper().dismissProgressDialog();
    getDialogHelper().showErrorDialog(exception, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          getActivity().finish();
        }
      }
    });

  }

  private void clearSession() {
    getDialogHelper().dismissProgressDialog();
    // Started with the application context taken from the activity.
    Navigator.startMainNavigation(getActivity().getApplication(), null);
  }
}
