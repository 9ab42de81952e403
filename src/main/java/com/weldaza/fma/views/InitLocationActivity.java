package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.fragments.LocationPickerFragment;

/**
 * Lets the user choose the studio: on the first run and from the menu's "change location".
 */
public class InitLocationActivity extends FMAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_location);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, new LocationPickerFragment())
                    .commit();
        }
    }
}
