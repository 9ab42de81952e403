package com.galrelor.domain.dataModels;

import com.galrelor.android.api.sales.model.pos.cart.CartItem;

import java.util.Calendar;

/** What the buyer fills in for a gift card. */
public class GiftCardViewModel {
    public CartItem item;
    public String fullName;
    public String emailAddress;
    public String subject;
    public String personalMessage;
    public Calendar date;
    public String giftCardLayoutId;
}
