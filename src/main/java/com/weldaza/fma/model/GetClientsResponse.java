/*
 * Adds a single Client, not a list, to the fields of BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

public class GetClientsResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
