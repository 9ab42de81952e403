package com.weldaza.fma.views.fragments;

import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.session.SessionManager;

/**
 * Base for screens that need a signed-in account. Each resume either calls onVerified or sends the
 * user elsewhere.
 */
public abstract class RequiredAccountFragment extends RefreshableListFragment {

    @Override
    public void onResume() {
        super.onResume();

        // only let signed-in and verified customers see screen
        if (!getApp().getCredentialsManager().isGuest()) {
            // Verification is skipped when requiresVerification is false. Otherwise an unverified
            // user is sent to the activation tab.
            if (!requiresVerification() || isEmailVerified()) {
                onVerified();
            } else {
                // ask the user to verify their email first
                ((MainNavigationActivity) getActivity()).openTab(ActivateAccountFragment.class.getName());
            }
        } else {
            // revert to default screen
            ((MainNavigationActivity)getActivity()).openDefaultScreen();
        }
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // update text
        View emptyView = getEmptyView();
        // The empty message is applied only when the empty view is a TextView.
        if (emptyView != null && emptyView instanceof TextView) {
            ((TextView)emptyView).setText(getEmptyMessageId());
        }
    }

    private boolean isEmailVerified() {
        // is the email verified?
        boolean verifiedEmail = false;
        // With no user in the session the email counts as unverified.
        if (SessionManager.getUser() != null) {
            verifiedEmail = SessionManager.getUser().isVerified();
        }
        return verifiedEmail;
    }

    protected abstract void onVerified();

    // define whether this fragment requires account email verification
    protected boolean requiresVerification() {
        return true;
    }

    // define which resource to use for empty message
    protected int getEmptyMessageId() {
        return R.string.empty_message;
    }
}
