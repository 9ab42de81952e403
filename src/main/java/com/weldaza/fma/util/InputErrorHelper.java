/*
 * Clears an error shown on a text field and removes any color filter left on its background.
 */
package com.weldaza.fma.util;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

public class InputErrorHelper {
    public static void clearError(TextInputLayout inputLayout, EditText editText) {
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
        editText.getBackground().clearColorFilter();
    }
}
