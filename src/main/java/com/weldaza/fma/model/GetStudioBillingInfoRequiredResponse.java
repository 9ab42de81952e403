/*
 * Adds a list of client alerts to BaseMindBodyResponse; the getter returns it as stored, or null
 * if it was never set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

    private List<ClientAlert> clientAlerts;

    public List<ClientAlert> getClientAlerts() {
        return clientAlerts;
    }

    public void setClientAlerts(List<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }
}
