/*
 * A client's stored card held as text: type, last four digits, holder, expiry month and year, and
 * billing address. It crosses a Parcel through writeToParcel and the Parcel constructor in one
 * fixed field order, and Client also embeds it by Java serialization, so it implements both.
 * hasValidFields tells whether enough of the card is present to use.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The credit card stored on a client's account (only its last four digits are known).
 */
public class ClientCreditCard implements Parcelable, Serializable {

    /**
     * Fixed serialization version. Client writes the card into its own Parcel by Java
     * serialization, so changing this breaks reading cards serialized under the old value.
     */
    private static final long serialVersionUID = 3307712452717335215L;

    private String cardType;
    private String lastFour;
    private String cardHolder;
    private String expMonth;
    private String expYear;
    private String address;
    private String city;
    /**
     * Has no setter; only reading from a Parcel or Java deserialization fills it.
     */
    private String state;
    private String postalCode;

    public ClientCreditCard() {
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * True when the card number, holder and expiry are all known.
     */
    public boolean hasValidFields() {
        // TextUtils.isEmpty treats null and "" as empty. A card with all four fields set to
        // non-empty text passes, while a null or "" expYear fails. cardType and the address fields
        // are not checked, and whitespace-only values pass.
        return !TextUtils.isEmpty(lastFour) && !TextUtils.isEmpty(cardHolder)
                && !TextUtils.isEmpty(expMonth) && !TextUtils.isEmpty(expYear);
    }

    /**
     * Reads the nine fields in the order writeToParcel writes them, so the two must change
     * together.
     */
    protected ClientCreditCard(Parcel in) {
        cardType = in.readString();
        lastFour = in.readString();
        cardHolder = in.readString();
        expMonth = in.readString();
        expYear = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same nine fields, in the same order, that the Parcel constructor reads.
        dest.writeString(cardType);
        dest.writeString(lastFour);
        dest.writeString(cardHolder);
        dest.writeString(expMonth);
        dest.writeString(expYear);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
    }

    /**
     * Entry point Android uses to rebuild cards from a Parcel. It must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<ClientCreditCard> CREATOR = new Parcelable.Creator<ClientCreditCard>() {
        @Override
        public ClientCreditCard createFromParcel(Parcel source) {
            return new ClientCreditCard(source);
        }

        @Override
        public ClientCreditCard[] newArray(int size) {
            return new ClientCreditCard[size];
        }
    };
}
