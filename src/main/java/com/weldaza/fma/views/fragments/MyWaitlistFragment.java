/*
 * Reuses the MyClassesFragment2 screen, only setting its menuId to the waitlists menu entry.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.classesatqueenslandballet.R;

public class MyWaitlistFragment extends MyClassesFragment2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it replaces any value the base onCreate assigned.
        menuId = R.id.menu_waitlists;
    }
}
