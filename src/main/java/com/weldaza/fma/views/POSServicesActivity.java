/*
 * Hosts one fragment in R.id.fragment_content, chosen once from the launch extras. The toolbar's
 * up arrow closes the screen.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.POSServicesFragment;

/**
 * Shows the services of a category (POSServicesFragment), or with
 * EXTRA_SERVICE_ACTIVITY_VERSION the services for a booking (BuyServicesFragment);
 * the intent's extras are the fragment's arguments.
 */
public class POSServicesActivity extends FMAActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_services);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the earlier fragment itself. Adding one
        // again here would stack a second copy on top of it.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // Only the presence of the key counts, not its value. When there are no extras at all,
            // the empty bundle leads to POSServicesFragment.
            Fragment fragment = args.containsKey("POSServicesActivity.EXTRA_SERVICE_ACTIVITY_VERSION")
                    ? new BuyServicesFragment() : new POSServicesFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, which returns to whatever screen is below instead of a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
