/*
 * Extends BaseMindBodyResponse with the logged-in Client and a guid string, each set through a
 * setter.
 */
package com.weldaza.fma.model;

public class ValidateLoginResponse extends BaseMindBodyResponse {

    private Client client;
    private String guid;

    public void setClient(Client client) {
        this.client = client;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
