/*
 * Lists the two genders the app offers. Each one pairs the exact text sent to and read from the
 * server with a string resource used to show it to the user.
 */
package com.galrelor.domain;

import android.support.annotation.StringRes;

import com.weldaza.classesatqueenslandballet.R;

public enum Gender {
    MALE("Male", R.string.gender_display_male),
    FEMALE("Female", R.string.gender_display_female);

    private final String apiString;
    @StringRes
    private final int displayResource;

    Gender(String apiString, @StringRes int displayResource) {
        this.apiString = apiString;
        this.displayResource = displayResource;
    }

    /** The value the server takes and gives. */
    public String getApiString() {
        return apiString;
    }

    @StringRes
    public int getDisplayResource() {
        return displayResource;
    }
}
