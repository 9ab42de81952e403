/*
 * Holds one line of a sale: a link to its Sale, a description, price, amount paid, discount, tax,
 * a returned flag and a quantity. Monetary values are kept as Number, so callers choose the
 * numeric type. Ordering compares the dates of the owning sales and puts items from newer sales
 * first when a list is sorted.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class SaleItem implements Serializable, Comparable<SaleItem> {

    private static final long serialVersionUID = -6789097904969719734L;

    private Sale sale;
    private String description;
    private Number price;
    private Number amountPaid;
    private Number discount;
    private Number tax;
    private Boolean returned;
    private Integer quantity;

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Number getPrice() {
        return price;
    }

    public void setPrice(Number price) {
        this.price = price;
    }

    public Number getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Number amountPaid) {
        this.amountPaid = amountPaid;
    }

    public Number getDiscount() {
        return discount;
    }

    public void setDiscount(Number discount) {
        this.discount = discount;
    }

    public Number getTax() {
        return tax;
    }

    public void setTax(Number tax) {
        this.tax = tax;
    }

    public Boolean getReturned() {
        return returned;
    }

    public void setReturned(Boolean returned) {
        this.returned = returned;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Compares the other item's sale date with this one's, which reverses natural date order. If
     * this sale is dated later than the other, the result is negative and this item sorts first.
     * Both items need a non-null sale with a non-null date, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(SaleItem aSaleItem) {
        Date aDate = aSaleItem.sale.getSaleDateTime();
        Date thisDate = this.sale.getSaleDateTime();
        return aDate.compareTo(thisDate);
    }

    /**
     * Appends the whole Sale through its own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SaleItem [")
                .append("sale=").append(sale)
                .append(", description=").append(description)
                .append(", price=").append(price)
                .append(", amountPaid=").append(amountPaid)
                .append(", discount=").append(discount)
                .append(", tax=").append(tax)
                .append(", returned=").append(returned)
                .append(", quantity=").append(quantity)
                .append("]");

        return sb.toString();
    }

}
