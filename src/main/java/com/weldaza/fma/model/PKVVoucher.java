/*
 * Holds one voucher record: the perk it belongs to, its location, status, title, codes, expiry
 * date, fine print and points deducted. Its only logic is isUnused, which reads the status string.
 * The other methods are plain getters and setters, and toString lists every field for logging.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class PKVVoucher implements Serializable {

    private static final long serialVersionUID = 8633818417750779665L;

    /**
     * Compared against the upper-cased status in isUnused, so it must stay all upper case.
     */
    private static final String UNUSED = "UNUSED";

    /**
     * The primitive IDs and points default to 0 when never set, while the String and Date fields
     * default to null.
     */
    private long perkID;
    private long locationID;
    private String locationName;
    private String externalLocationID;
    private String voucherStatus;
    private String perkTitle;
    private String externalCouponCode;
    /**
     * The setter and getter hand over the Date reference itself, so changing the returned Date
     * changes this voucher's expiry.
     */
    private Date expireDate;
    private String voucherCode;
    private String finePrint;
    private int pointsDeducted;

    public long getPerkID() {
        return perkID;
    }

    public void setPerkID(long perkID) {
        this.perkID = perkID;
    }

    public String getExternalLocationID() {
        return externalLocationID;
    }

    public void setExternalLocationID(String externalLocationID) {
        this.externalLocationID = externalLocationID;
    }

    public long getLocationID() {
        return locationID;
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public int getPointsDeducted() {
        return pointsDeducted;
    }

    public void setPointsDeducted(int pointsDeducted) {
        this.pointsDeducted = pointsDeducted;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    public String getPerkTitle() {
        return perkTitle;
    }

    public void setPerkTitle(String perkTitle) {
        this.perkTitle = perkTitle;
    }

    public String getExternalCouponCode() {
        return externalCouponCode;
    }

    public void setExternalCouponCode(String externalCouponCode) {
        this.externalCouponCode = externalCouponCode;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    /**
     * Matches the status regardless of case: "unused" or "Unused" gives true, and any other text
     * gives false. A null status gives false without calling toUpperCase.
     */
    public boolean isUnused() {
        return voucherStatus != null && UNUSED.equals(voucherStatus.toUpperCase());
    }

    /**
     * Includes every field; primitive fields print as numbers and null references as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PKVVoucher[")
                .append("perkID=").append(perkID)
                .append(", voucherStatus=").append(voucherStatus)
                .append(", perkTitle=").append(perkTitle)
                .append(", externalCouponCode=").append(externalCouponCode)
                .append(", expireDate=").append(expireDate)
                .append(", voucherCode=").append(voucherCode)
                .append(", externalLocationID").append(externalLocationID)
                .append(", locationID").append(locationID)
                .append(", locationName").append(locationName)
                .append(", finePrint").append(finePrint)
                .append(", pointsDeducted").append(pointsDeducted)
                .append("]");

        return sb.toString();
    }

}
