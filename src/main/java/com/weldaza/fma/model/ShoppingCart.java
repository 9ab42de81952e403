package com.weldaza.fma.model;

/**
 * The shopping cart that CheckoutShoppingCart returns with the checked-out classes, enrollments and appointments.
 */
public class ShoppingCart {
}
