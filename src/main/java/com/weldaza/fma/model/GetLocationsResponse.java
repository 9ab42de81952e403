/*
 * Adds a list of locations to BaseMindBodyResponse; the getter returns the stored list itself, not
 * a copy.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetLocationsResponse extends BaseMindBodyResponse {

    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
