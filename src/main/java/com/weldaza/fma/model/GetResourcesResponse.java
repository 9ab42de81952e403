/*
 * Adds a list of resources to BaseMindBodyResponse; it stays null until the setter is called.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetResourcesResponse extends BaseMindBodyResponse {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
