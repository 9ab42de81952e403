package com.weldaza.fma.model.views.createaccount;

import android.util.Patterns;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * The field must hold an e-mail address.
 */
public class ValidateTextEmail implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return field.getValue() != null && Patterns.EMAIL_ADDRESS.matcher(field.getValue().trim()).matches();
    }
}
