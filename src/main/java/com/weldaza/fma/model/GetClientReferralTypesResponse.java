/*
 * Extends BaseMindBodyResponse with the list of client referral type names; the list is null until
 * setClientReferralTypes is called.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;

public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    private ArrayList<String> clientReferralTypes;

    public ArrayList<String> getClientReferralTypes() {
        return clientReferralTypes;
    }

    public void setClientReferralTypes(ArrayList<String> clientReferralTypes) {
        this.clientReferralTypes = clientReferralTypes;
    }
}
