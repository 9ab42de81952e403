/*
 * Holds the outcome of a cart checkout call: the classes, enrollments, appointments and shopping
 * cart returned, plus the status and message fields inherited from the base response. Two methods
 * read the server's message text. One maps known payment errors to user-facing string resources,
 * and the other pulls the two totals out of a total-mismatch error.
 */
package com.weldaza.fma.model;

import com.weldaza.classesatqueenslandballet.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutShoppingCartResponse extends BaseMindBodyResponse
{
    private List<ClassData> classes;
    private List<ClassSchedule> enrollments;
    private List<Appointment> appointments;
    private ShoppingCart shoppingCart;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(final List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(final List<Appointment> appointments) {
        this.appointments = appointments;
    }

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(final List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    public ShoppingCart getShoppingCart()
    {
        return shoppingCart;
    }

    public void setShoppingCart(final ShoppingCart shoppingCart)
    {
        this.shoppingCart = shoppingCart;
    }

    /**
     * Pattern.matches must match the whole message, so extra text before or after a known error
     * sends it to the base class's mapping.
     */
    @Override
    public int getHumanizedMessageResource()
    {
        if (Pattern.matches("Payment (.*) must have a positive amount.", getMessage()))
        {
            return R.string.mbo_checkout_error;
        } else if (Pattern.matches("Payment method  does not allow for payments greater than .*", getMessage())) {
            return R.string.mbo_checkout_error_invalid;
        } else {
            return super.getHumanizedMessageResource();
        }
    }

    /**
     * Returns the server's calculated total, not the difference, when the two totals quoted in a
     * mismatch message are less than 0.50 apart; otherwise it returns zero. For example, a payment
     * of 100.00 against a calculated 100.01 differs by 0.01, so 100.01 comes back.
     */
    public BigDecimal getPennyDiff() {
        Pattern p = Pattern.compile("The input payment total \\((.*)\\) does not match the calculated total \\((.*)\\) for the entire cart.");
        Matcher matcher = p.matcher(this.getMessage());
        if (matcher.matches()) {
            String paymentTotal = matcher.group(1);
            String calculatedTotal = matcher.group(2);
            if (null != paymentTotal && paymentTotal.length() > 0 && null != calculatedTotal && calculatedTotal.length() > 0 ) {

                BigDecimal paymentAmount = BigDecimal.ZERO;
                BigDecimal calculatedAmount = BigDecimal.ZERO;

                // A parse failure always ends in zero: if the first parse throws, both amounts
                // stay zero; if only the second throws, the calculated amount stays zero, and
                // either that zero or the fallback is returned.
                try {
                    paymentAmount = new BigDecimal(paymentTotal);
                    calculatedAmount = new BigDecimal(calculatedTotal);
                } catch (NumberFormatException nfe) {
                    // ignore
                }

                // compareTo ignores scale, so 0.5 and 0.50 compare equal; a gap of exactly 0.50 is
                // rejected.
                if (calculatedAmount.subtract(paymentAmount).abs().compareTo(BigDecimal.valueOf(0.50)) < 0) {
                    return calculatedAmount;
                }
            }
        }
        return BigDecimal.ZERO;
    }

    @Override
    public String toString() {
        return "CheckoutShoppingCartResponse [classes=" + classes + ", enrollments=" + enrollments + ", appointments="
                + appointments + ", shoppingCart=" + shoppingCart + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + "]";
    }
}
