/*
 * Resolves the signed-in user's email for account screens, preferring the client held by the gym
 * session manager and otherwise falling back to the shared session's username.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.data.session.SessionManager;

public abstract class AccountBaseFragment extends BaseFragment {
    protected String getUserEmail() {
        GymSessionManager gymSessionManager = getApp().getCredentialsManager();
        String email;
        if (gymSessionManager.getClient() != null) {
            email = gymSessionManager.getClient().getEmail();
        } else {
            email = SessionManager.getUser().getUsername();
        }
        return email;
    }

}
