/*
 * Extends PKVGenericResponse with the result of a points redemption: link strings, a list of
 * PKVVoucher entries and an int balance, each with a setter and no getter.
 */
package com.weldaza.fma.model;

import java.util.List;

public class PKVRedeemPointsResponse extends PKVGenericResponse {

    private static final long serialVersionUID = -2938407196358818705L;

    private List<String> links;
    private List<PKVVoucher> expanded;
    /**
     * Primitive int, so it reads 0 if the response never set it.
     */
    private int balance;

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
