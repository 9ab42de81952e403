package com.galrelor.android.api.sales.model.pos.packages;

import com.galrelor.android.api.sales.model.payments.PaymentMethod;

/**
 * A package in the cart, with the ids of the cart items it brought and, for a contract,
 * the payment method that pays its billing cycles.
 */
public class CartPackage {
    private String id;
    private CatalogPackage catalogPackage;
    private String[] cartItems;
    private PackagePricing pricing;
    private PaymentMethod contractPaymentMethod;

    public CatalogPackage getCatalogPackage() {
        return catalogPackage;
    }

    public String[] getCartItems() {
        return cartItems;
    }

    public PackagePricing getPricing() {
        return pricing;
    }

    public PaymentMethod getContractPaymentMethod() {
        return contractPaymentMethod;
    }

    public void setContractPaymentMethod(PaymentMethod contractPaymentMethod) {
        this.contractPaymentMethod = contractPaymentMethod;
    }
}
