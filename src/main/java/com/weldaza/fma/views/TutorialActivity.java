/*
 * Displays a tutorial layout over a tinted background built from the tutorial colour with an alpha
 * factor of 0.8; a tap anywhere on it tells the app the tutorial was dismissed, then closes the
 * screen.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;

/**
 * Overlay tutorial shown on top of the app; tapping it dismisses the tutorial.
 */
public class TutorialActivity extends FMAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        View content = findViewById(R.id.tutorial_view);
        content.setBackgroundColor(ColorUtils.adjustAlpha(ContextCompat
                .getColor(this, R.color.tutorialBackground), 0.8f));
        // The listener is on the whole tutorial view, so any tap on it both dismisses and
        // finishes.
        content.setOnClickListener(v -> {
            getApp().dismissTutorial();
            finish();
        });
    }

}
