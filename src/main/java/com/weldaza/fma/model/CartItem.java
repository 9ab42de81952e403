/*
 * Holds one shopping-cart entry as a plain serializable bean: a service, an optional discount, and
 * the appointments and enrollment, class and course IDs tied to it, plus an action string, an
 * entry ID and a quantity. Every field is a boxed or reference type, so each reads as null until
 * its setter runs. The getters and setters pass list references straight through without copying.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

public class CartItem implements Serializable
{

    /**
     * Fixed stream identifier for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = -9118398572151188481L;
    private Service item;
    private Double discountAmount;
    private List<Appointment> appointments;
    private List<Long> enrollmentIDs;
    private List<Long> classIDs;
    private List<Long> courseIDs;
    private String action;
    private Long cartItemID;
    private Integer quantity;


    public Service getItem()
    {
        return item;
    }

    public void setItem(final Service item)
    {
        this.item = item;
    }

    public Double getDiscountAmount()
    {
        return discountAmount;
    }

    public void setDiscountAmount(final Double discountAmount)
    {
        this.discountAmount = discountAmount;
    }

    public List<Appointment> getAppointments()
    {
        return appointments;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this item.
     */
    public void setAppointments(final List<Appointment> appointments)
    {
        this.appointments = appointments;
    }

    public List<Long> getEnrollmentIDs() {
        return enrollmentIDs;
    }

    public void setEnrollmentIDs(final List<Long> enrollmentIDs) {
        this.enrollmentIDs = enrollmentIDs;
    }

    public List<Long> getClassIDs() {
        return classIDs;
    }

    public void setClassIDs(final List<Long> classIDs) {
        this.classIDs = classIDs;
    }

    public List<Long> getCourseIDs() {
        return courseIDs;
    }

    public void setCourseIDs(final List<Long> courseIDs) {
        this.courseIDs = courseIDs;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public Long getCartItemID() {
        return cartItemID;
    }

    public void setCartItemID(final Long cartItemID) {
        this.cartItemID = cartItemID;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(final Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Prints every field, calling toString on the service and on each list element, so the text
     * grows with the number of attached appointments.
     */
    @Override
    public String toString()
    {
        return "CartItem [id=" + cartItemID + ", item=" + item + ", discountAmount=" + discountAmount + ", appointments="
                + appointments + ", enrollmentIDs=" + enrollmentIDs + ", classIDs=" + classIDs + ", courseIDs="
                + courseIDs + ", action=" + action + ", quantity=" + quantity + "]";
    }
}
