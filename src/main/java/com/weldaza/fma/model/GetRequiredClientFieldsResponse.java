/*
 * Adds client field names, as plain strings, to BaseMindBodyResponse; the getter returns the
 * stored list, so callers share it with this object.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetRequiredClientFieldsResponse extends BaseMindBodyResponse {

    private List<String> requiredClientFields;

    public List<String> getRequiredClientFields() {
        return requiredClientFields;
    }

    public void setRequiredClientFields(List<String> requiredClientFields) {
        this.requiredClientFields = requiredClientFields;
    }
}
