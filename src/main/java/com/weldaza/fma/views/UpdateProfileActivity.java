/*
 * Hosts an account-update fragment for filling in required profile fields and reports to analytics
 * how the screen was left. Two flags hold that outcome. A back press sets dismissed and records in
 * the reference-data cache that the required fields were skipped. A call to finishActivity with
 * request code 45232 sets completed, returns RESULT_OK and finishes. onDestroy logs both flags in
 * a single event.
 */
package com.weldaza.fma.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.views.fragments.UpdateAccountFragment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.api.request.ReferenceDataCache;

import java.util.Locale;

/**
 * Shows the fragment for completing the required profile fields.
 */
public class UpdateProfileActivity extends FMAActionBarActivity {

    /**
     * Set only by onBackPressed and completed only by finishActivity; both are read in onDestroy.
     */
    private boolean dismissed;
    private boolean completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        // Both flags are reset on every creation and not saved in the bundle, so a recreated
        // activity reports false for both until the user acts again.
        dismissed = false;
        completed = false;

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.update_profile_screen_title);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

            // The back chevron points right in right-to-left locales and left otherwise.
            FontAwesomeIcons icon = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) ?
                    FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left;
            Drawable d = new IconDrawable(this, icon)
                    .colorRes(R.color.navigationBarItems)
                    .actionBarSize();

            actionBar.setHomeAsUpIndicator(d);
        }

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.add(R.id.fragment_content,
                    UpdateAccountFragment.newInstance(true));
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        this.dismissed = true;
        // The skip is recorded before super.onBackPressed, which by default finishes the activity.
        ReferenceDataCache.getInstance().setSkippedRequiredFields(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destruction, including recreation, and reports whatever the flags
        // hold at that moment.
        AnalyticsTracker.getInstance().logAmplitudeEvent("(Login) | Required fields and liability waiver presented",
                "Dismissed", dismissed,
                "Completed", completed);
    }

    @Override
    public void finishActivity(int code) {
        // the update-account request code marks the requirements as completed
        if (code == 45232) {
            completed = true;
            // RESULT_OK lets the caller tell completion apart from a back press, which leaves the
            // default cancelled result.
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other request code gets the normal behaviour of finishing a child activity
            // started with that code.
            super.finishActivity(code);
        }
    }
}
