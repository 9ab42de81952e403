/*
 * Carries a gift card balance; as a boxed Double it stays null when absent.
 */
package com.galrelor.domain.apiModels;

public class GiftCardResponse
{
    private Double giftCardBalance;

    public Double getGiftCardBalance() {return giftCardBalance;}
}
