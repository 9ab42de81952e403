/*
 * Holds one service a client has bought as a Serializable bean: its name, the payment, activation
 * and expiry dates, the Program it belongs to, a current flag and two visit counters. No method
 * checks or derives anything. Whoever fills the object must keep the three dates and the two
 * counters consistent with each other. clientServiceId and program have setters but no getters in
 * this class.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A service (pass or membership) the client has bought, with its remaining visits.
 */
public class ClientService implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized earlier
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -7725408512096377318L;

    private Long clientServiceId;
    private String name;
    private Date paymentDate;
    private Date activeDate;
    private Date expirationDate;
    private Program program;
    /**
     * Boxed Boolean, so null is possible and differs from false; Boolean.TRUE.equals(getCurrent())
     * avoids an unboxing NullPointerException.
     */
    private Boolean current;
    /**
     * count and remaining are boxed and stay null until set, so callers that unbox them must check
     * for null first.
     */
    private Integer count;
    private Integer remaining;

    public void setClientServiceId(Long clientServiceId) {
        this.clientServiceId = clientServiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Date getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public Boolean getCurrent() {
        return current;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getRemaining() {
        return remaining;
    }

    public void setRemaining(Integer remaining) {
        this.remaining = remaining;
    }
}
