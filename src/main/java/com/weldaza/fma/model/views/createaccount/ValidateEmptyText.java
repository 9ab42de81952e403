/*
 * Passes a create-account field only when its value has some character other than whitespace.
 */
package com.weldaza.fma.model.views.createaccount;

import android.text.TextUtils;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * A required text field must not be blank.
 */
public class ValidateEmptyText implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        // A value of only spaces trims to "" and fails.
        return field.getValue() != null && !TextUtils.isEmpty(field.getValue().trim());
    }
}
