/*
 * On every resume, signed-in users get onVerified; guests are sent to the default screen, which
 * requires a MainNavigationActivity host.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.MainNavigationActivity;

public abstract class VerificationGateFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();

        // only let signed-in users see screen
        if (!getApp().getCredentialsManager().isGuest()) {
            onVerified();
        } else {
            // revert to default screen
            ((MainNavigationActivity)getActivity()).openDefaultScreen();
        }
    }

    protected abstract void onVerified();
}
