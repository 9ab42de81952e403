package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * A field that must be agreed to (the liability release) must be "true".
 */
public class ValidateBoolean implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return Boolean.parseBoolean(field.getValue());
    }
}
