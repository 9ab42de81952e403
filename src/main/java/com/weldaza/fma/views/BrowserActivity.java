/*
 * Hosts a BrowserFragment for the URL in the intent's extra, and lets the fragment set the action
 * bar title and custom view through CustomActionBarActivity.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.actionbar.CustomActionBarActivity;
import com.weldaza.fma.views.fragments.BrowserFragment;

/**
 * Shows the web page of its EXTRA_URL in the app's browser screen.
 */
public class BrowserActivity extends FMAActionBarActivity implements CustomActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, BrowserFragment.newInstance(getIntent().getStringExtra("BrowserActivity.EXTRA_URL")))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarTitle(int id) {
        setTitle(id);
    }

    @Override
    public void setActionBarCustomViewId(int layoutId) {
        // Setting a layout id also turns on the custom display, so the layout shows at once.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(layoutId);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void setActionBarCustomView(View view) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A null view only hides the custom area; the view set before stays on the bar.
            if (view != null) {
                actionBar.setCustomView(view);
            }
            actionBar.setDisplayShowCustomEnabled(view != null);
        }
    }

    @Override
    public View getActionBarCustomView() {
        ActionBar actionBar = getSupportActionBar();
        // Null when there is no action bar, as when the theme provides none.
        return actionBar != null ? actionBar.getCustomView() : null;
    }
}
