package com.weldaza.fma.resources;

import com.weldaza.classesatqueenslandballet.R;

/**
 * The attribute sets of the app's custom views.
 */
public final class Styleables {

    /** MiniContractSummaryView's attributes; index 0 is showStartDate. */
    public static final int[] MiniContractSummaryView = R.styleable.MiniContractSummaryView;

    private Styleables() {
    }
}
