/*
 * Holds the client's account on the points service as a Serializable bean: status, names, user and
 * last-location ids, points balance and e-mail. The only logic is isActive, which compares the
 * stored status text with "active" and ignores case.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The client's Perkville account: name, e-mail and points balance.
 */
public class PKVEntity implements Serializable {

    private static final long serialVersionUID = -640474409786733409L;

    /**
     * The status value that isActive treats as active.
     */
    private static final String STATUS_ACTIVE = "active";

    /**
     * Free-text status as received; isActive is the only code here that interprets it.
     */
    private String status;
    private String firstName;
    private String lastName;
    /**
     * These three ints are primitives, so an unset balance reads as 0 points and not as missing.
     */
    private int userId;
    private int lastLocation;
    private int balance;
    private String email;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLastLocation(int lastLocation) {
        this.lastLocation = lastLocation;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * True when the Perkville account is connected and active.
     */
    public boolean isActive() {
        // Calling equalsIgnoreCase on the constant keeps a null status from throwing. For example,
        // "ACTIVE" gives true, while null or "inactive" gives false.
        return STATUS_ACTIVE.equalsIgnoreCase(status);
    }
}
