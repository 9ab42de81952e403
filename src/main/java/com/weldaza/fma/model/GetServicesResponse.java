/*
 * Adds a list of services to BaseMindBodyResponse; the getter returns the stored list, or null if
 * none was set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetServicesResponse extends BaseMindBodyResponse {

    private List<Service> services;

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
