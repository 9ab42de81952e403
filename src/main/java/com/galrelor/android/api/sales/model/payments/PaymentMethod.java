/*
 * Client payment method whose kind is decided by comparing type case-insensitively; credit cards
 * are further checked through CardUtils for an exchange card type and for expiry. Identity is type
 * plus id, so equals and hashCode treat two instances with the same pair as one, whatever their
 * other fields. PaymentConfiguration links a stored card to its billing info item by matching
 * externalId and then records that item's id here.
 */
package com.galrelor.android.api.sales.model.payments;

import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.helpers.ItemTemplates;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A way the client pays: a stored credit card (type "CreditCard"; an exchange card has card type
 * "Exchange"), a gift card ("GiftCard") or the account credit ("Account"). Gift cards and the
 * account have a balance, cards don't.
 */
public class PaymentMethod implements Serializable {
    private String id;
    private String type;
    private String externalId;
    private BigDecimal balance;
    private String cardType;
    private String cardLastFour;
    private String expirationMonth;
    private String expirationYear;
    private ItemMetadataTemplate securePaymentTemplate;
    /**
     * Stays 0 until PaymentConfiguration.assignBillingInfoItemIds finds a BillingInfoItem with the
     * same externalId.
     */
    private long billingInfoItemId;

    public String getType() {
        return type;
    }

    public String getExternalId() {
        return externalId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public long getBillingInfoItemId() {
        return billingInfoItemId;
    }

    public void setBillingInfoItemId(long billingInfoItemId) {
        this.billingInfoItemId = billingInfoItemId;
    }

    /**
     * Joins type and id with a colon; type "GiftCard" and id "12" give "GiftCard:12", and a null
     * field shows as "null" without throwing.
     */
    public String getUniqueIdentifier() {
        return type + ":" + id;
    }

    /**
     * Looks the key up in the secure payment template through ItemTemplates.getMetadataValue, the
     * same lookup CatalogItem uses for its series template.
     */
    public String getValueFromSecurePaymentTemplate(String key) {
        return ItemTemplates.getMetadataValue(securePaymentTemplate, key);
    }

    public boolean isCreditCard() {
        return "CreditCard".equalsIgnoreCase(type);
    }

    public boolean isExchangeCard() {
        // Checks isCreditCard first, so only a credit card can be an exchange card and CardUtils
        // is consulted only for one.
        return isCreditCard() && CardUtils.brandToCardType(cardType) == 5;
    }

    public boolean isGiftCard() {
        return "GiftCard".equalsIgnoreCase(type);
    }

    public boolean isAccount() {
        return "Account".equalsIgnoreCase(type);
    }

    public boolean isExpired() {
        // Gift cards and the account never count as expired; only a credit card has its month and
        // year passed to CardUtils.
        return isCreditCard() && CardUtils.isCardExpired(expirationMonth, expirationYear);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the unique identifier, so balance or billing info item id don't matter;
        // the case of type does matter here, although isCreditCard and the other kind checks
        // ignore it.
        return o instanceof PaymentMethod && getUniqueIdentifier().equals(((PaymentMethod) o).getUniqueIdentifier());
    }

    @Override
    public int hashCode() {
        // Hashes the same string equals compares, so the two stay consistent when methods are used
        // as HashMap keys or in a HashSet.
        return getUniqueIdentifier().hashCode();
    }
}
