/*
 * Serializable record of one sale in the client's history: an id, the Location, and a sale time,
 * date and combined date-time kept as three separate Date fields.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A sale of the client's purchase history.
 */
public class Sale implements Serializable {

    private static final long serialVersionUID = 6094734950787416624L;

    private Long saleId;
    /**
     * The three dates are set independently, and nothing here keeps saleDateTime in line with
     * saleDate and saleTime, so each caller picks the one it reads.
     */
    private Date saleTime;
    private Date saleDate;
    private Date saleDateTime;
    private Location location;

    public void setSaleId(Long saleId) {
        this.saleId = saleId;
    }

    public void setSaleTime(Date saleTime) {
        this.saleTime = saleTime;
    }

    public Date getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public Date getSaleDateTime() {
        return saleDateTime;
    }

    public void setSaleDateTime(Date saleDateTime) {
        this.saleDateTime = saleDateTime;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
