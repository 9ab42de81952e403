package com.weldaza.fma.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;

/**
 * Base of the app's full-screen activities: access to the application and a stack of
 * fragments in the content frame.
 */
public abstract class FMAActivity extends AppCompatActivity {

    public Application getApp() {
        return (Application) getApplication();
    }

    /**
     * Shows the fragment in the content frame, on top of the current one.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Returns to the previous fragment, or closes the activity when none is left.
     */
    public void goBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
