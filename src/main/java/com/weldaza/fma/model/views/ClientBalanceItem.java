/*
 * Holds a client's account balance together with the visits counted as unpaid classes.
 */
package com.weldaza.fma.model.views;

import com.weldaza.fma.model.Visit;

import java.util.List;

public class ClientBalanceItem {
    private double balance;
    private List<Visit> unpaidClasses;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<Visit> getUnpaidClasses() {
        return unpaidClasses;
    }

    public void setUnpaidClasses(List<Visit> unpaidClasses) {
        this.unpaidClasses = unpaidClasses;
    }
}
