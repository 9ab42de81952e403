/*
 * Stores one gift card as a row of the gift_cards table, which ORMLite maps column by column from
 * the annotated fields. Callers fill it through the setters and read back only the site and user
 * ids.
 */
package com.galrelor.domain.dataModels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A gift card the user has entered, kept in the database per user and site. */
@DatabaseTable(tableName = "gift_cards")
public class GiftCard {
    /**
     * ORMLite assigns this key when the row is inserted, so a card built in code keeps the default
     * zero until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int dbId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String number;
    @DatabaseField
    private double amount;
    @DatabaseField
    private double balance;
    @DatabaseField
    private int siteId;
    @DatabaseField
    private String businessName;
    @DatabaseField
    private int userId;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * The accessors spell ID in capitals, but the column takes the field's own name, siteId.
     */
    public int getSiteID() {
        return siteId;
    }

    public void setSiteID(int siteId) {
        this.siteId = siteId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
