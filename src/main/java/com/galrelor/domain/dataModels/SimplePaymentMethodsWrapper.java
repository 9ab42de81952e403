package com.galrelor.domain.dataModels;

import com.galrelor.android.api.sales.model.payments.PaymentMethod;

import java.util.ArrayList;

/**
 * Wrapper for the different payment methods
 * this will contain an ArrayList of GiftCards and an ArrayList of PaymentMethods
 *
 * this was made to make retrieving the different ones easier.
 */
public class SimplePaymentMethodsWrapper
{
    private ArrayList<GiftCard> giftCards;
    private ArrayList<PaymentMethod> creditCards;
    private ArrayList<PaymentMethod> exchangeCards;

    public SimplePaymentMethodsWrapper()
    {
        giftCards = new ArrayList<>();
        creditCards = new ArrayList<>();
        exchangeCards = new ArrayList<>();

    }

    public void addExchangeCard(PaymentMethod paymentMethod) {exchangeCards.add(paymentMethod);}

    public void addCreditCard(PaymentMethod paymentMethod){creditCards.add(paymentMethod);}

    public void addGiftCard(GiftCard giftCard){giftCards.add(giftCard);}

    public ArrayList<GiftCard> getGiftCards(){return giftCards;}

    public ArrayList<PaymentMethod> getCreditCards(){return creditCards;}

    public ArrayList<PaymentMethod> getExchangeCards(){ return exchangeCards;}

    public void clear()
    {
        giftCards.clear();
        creditCards.clear();
        exchangeCards.clear();
    }
}
