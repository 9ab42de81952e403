/*
 * Adds one LocationMBOSettings object to the fields of BaseMindBodyResponse; the getter returns it
 * as stored, or null if it was never set.
 */
package com.weldaza.fma.model;

public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

    private LocationMBOSettings locationSettings;

    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
    }
}
