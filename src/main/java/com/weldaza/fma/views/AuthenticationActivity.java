package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.fragments.AuthenticationOptionsFragment;

/**
 * Signing in: the choice of logging in or creating an account, then that screen. Finishes with
 * RESULT_OK once the user is signed in.
 */
public class AuthenticationActivity extends FMAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, new AuthenticationOptionsFragment())
                    .commit();
        }
    }

    /**
     * Shows the login screen, or the create account screen.
     */
    public void handleAuthentication(boolean login) {
        showFragment(login ? Navigator.loginFragment() : Navigator.createAccountFragment());
    }

    public void handleAuthentication(Fragment fragment) {
        showFragment(fragment);
    }

    public void navigateBack() {
        goBack();
    }

    /**
     * Shows the fragment in place of the current screen.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate();
        showFragment(fragment);
    }
}
