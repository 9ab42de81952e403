package com.weldaza.fma.model.views;

/**
 * Checks the value of a form field.
 */
public interface ValidateField<T> {

    boolean validate(T field);
}
