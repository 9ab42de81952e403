/*
 * Holds card details for storing a new card. All six values are strings taken as given, with no
 * checks or formatting, and are set once in the constructor; the class declares no getters.
 */
package com.galrelor.android.api.sales.model.pos;

/**
 * A credit card to store as a payment method of the signed-in client.
 */
public class ConnectCreditCardPaymentAddRequest {
    private String cardNumber;
    private String cardHolder;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    /**
     * Argument order matters: month comes before year and cvv before postalCode, and swapped
     * strings are not caught.
     */
    public ConnectCreditCardPaymentAddRequest(String cardNumber, String cardHolder, String expirationMonth,
                                              String expirationYear, String cvv, String postalCode) {
        this.cardNumber = cardNumber;
        this.cardHolder = cardHolder;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvv = cvv;
        this.postalCode = postalCode;
    }
}
