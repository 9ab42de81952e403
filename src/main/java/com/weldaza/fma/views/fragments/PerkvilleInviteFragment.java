/*
 * Builds a form that sends an email invite for the currently selected gym and tells the user what
 * reward they can earn. newInstance stores a perk list in the fragment arguments. onCreate picks a
 * referral perk from that list, and onCreateView uses that choice to word the reward text. A click
 * on the send button reaches sendInvite through onButtonClicked. sendInvite shows a loading
 * dialog, queues an InviteRequest and turns the result into a success or error dialog. The
 * inviteRequest field is shared between sendInvite and onDestroyView so that either one can cancel
 * a request still in flight.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.api.request.InviteRequest;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.session.SessionManager;

import java.util.ArrayList;

public class PerkvilleInviteFragment extends AccountBaseFragment {
    /**
     * Bundle key that newInstance writes the perk list under and onCreate reads it back from.
     */
    private final static String ARGS_PERKS = "PerkvilleInviteFragment.ARGS_PERKS";

    /**
     * Stays null when no list was passed or no perk passes the filter; onCreateView then shows the
     * default text with no points figure.
     */
    private Perk referPerk;
    /**
     * Latest queued request, kept so a later send or the destruction of the view can cancel it.
     */
    private InviteRequest inviteRequest;
    private EditText emailInput;
    private Button sendButton;

    /**
     * The perks travel in the arguments Bundle rather than a field, so they are read again when
     * the fragment is recreated. A null list is allowed and simply leaves referPerk null.
     */
    public static PerkvilleInviteFragment newInstance(final ArrayList<Perk> perks) {
        final PerkvilleInviteFragment fragment = new PerkvilleInviteFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(PerkvilleInviteFragment.ARGS_PERKS, perks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every creation so a recreated fragment never keeps a perk chosen from earlier
        // arguments.
        referPerk = null;
        final Bundle args = getArguments();
        if (args != null && args.containsKey(PerkvilleInviteFragment.ARGS_PERKS)) {
            final ArrayList<Perk> perks = args.getParcelableArrayList(PerkvilleInviteFragment.ARGS_PERKS);
            if (perks != null) {
                for (final Perk perk : perks) {
                    // Only the first perk the filter accepts is used; any later matches are
                    // ignored.
                    if (PerkFilters.filterByTitleReferAFriend(perk)) {
                        referPerk = perk;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_perkville_invite, container, false);

        emailInput = view.findViewById(R.id.invite_email);
        final TextView pointsToEarn = view.findViewById(R.id.pkv_points_to_earn);

        final int successAction = ContextCompat.getColor(view.getContext(), R.color.successAction);
        // One listener serves the button and dispatches on view id in onButtonClicked.
        final View.OnClickListener clickListener = (view1) -> PerkvilleInviteFragment.this.onButtonClicked((Button) view1);

        sendButton = view.findViewById(R.id.send_email);
        ButtonStyler.applyButtonColor(sendButton, successAction);
        sendButton.setOnClickListener(clickListener);
        // Starts disabled and is enabled only by the text watcher below once the field holds at
        // least one character.
        sendButton.setEnabled(false);

        // The envelope icon takes the field's default text colour and a 16dp size, and is drawn at
        // the start of the field.
        final IconDrawable iconDrawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
            .color(emailInput.getTextColors().getDefaultColor())
            .sizeDp(16);
        emailInput.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, so any non-empty text enables sending; the address
                // format is not validated here.
                sendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The gym name fills the friend placeholder in both strings. For example, a perk worth 50
        // points is passed as the text "50" together with that name.
        final String friend = getApp().getSelectedGym().getName();
        if (referPerk != null) {
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn, String.valueOf(referPerk.getPoints()), friend));
        } else {
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn_default, friend));
        }

        return view;
    }

    private void sendInvite() {
        // Hide keyboard
        if (getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            }
        }

        // Cancelling first means only the newest request's callbacks can show dialogs.
        if (inviteRequest != null) {
            inviteRequest.cancel();
        }

        final String email = emailInput.getText().toString();
        final String gymId = GymSessionManager.getInstance(getContext()).getGymId();
        // With no stored token, an empty string is sent in its place.
        final String token = (SessionManager.getToken() != null) ? SessionManager.getToken().getAccessToken() : "";

        getDialogHelper().showLoadingDialog();
        inviteRequest = new InviteRequest(gymId, token, email, perkResponse -> {
            if (perkResponse != null) {
                getDialogHelper().dismissProgressDialog();
                // On success the dialog's button pops the back stack and refreshes, leaving this
                // screen.
                if (perkResponse.isSuccess()) {
                    getDialogHelper().showMessageDialog(getString(R.string.pkv_invite_success), (dialogInterface, i) -> {
                        final MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
                        if (mainNavigationActivity != null) {
                            mainNavigationActivity.popBackStackAndRefresh();
                        }

                    });
                } else if (perkResponse.isFailure()
                    && perkResponse.getErrors() != null
                    && perkResponse.getErrors().size() > 0) {
                    // Only the first error's message is shown, even when the response carries
                    // several.
                    final PKVErrorCode error = perkResponse.getErrors().get(0);
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(error.getMessage()));
                } else {
                    // Reached when the response is neither a success nor a failure with errors,
                    // and shows a generic invite-failed message.
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.pkv_invite_failed)));
                }
            } else {
                // A null response is reported as a server data error, not as a failed invite.
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
            }
        }, error -> {
            // Request-level errors are passed straight to the dialog helper rather than wrapped in
            // a message.
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        });
        inviteRequest.enqueue();
    }

    @Override
    public void onDestroyView() {
        // Cancels any request still pending when the view goes away. Clearing the field keeps a
        // later sendInvite from cancelling the same request again.
        if (inviteRequest != null) {
            inviteRequest.cancel();
            inviteRequest = null;
        }
        super.onDestroyView();
    }

    private void onButtonClicked(final Button button) {
        final int id = button.getId();
        // Only the send button's id is handled; clicks with any other id do nothing.
        switch (id) {
            case R.id.send_email:
                sendInvite();
                break;
        }
    }
}
