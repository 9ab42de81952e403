package com.weldaza.fma.views;

import android.support.v7.app.AppCompatActivity;

import com.weldaza.fma.Application;
import com.weldaza.fma.model.GymSettings;

/**
 * Base of the activities that bring their own toolbar as action bar.
 */
public abstract class FMAActionBarActivity extends AppCompatActivity {

    public Application getApp() {
        return (Application) getApplication();
    }

    /**
     * The settings of the chosen studio, or null before its info is loaded.
     */
    public GymSettings getGymSettings() {
        return getApp().getCredentialsManager().getGymSettings();
    }
}
