package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio promotion code: a fixed or percentage discount, for every service or for one category, product or program.
 */
public class MBOPromo implements Serializable {

    private static final long serialVersionUID = -1544370081374939925L;

    private String promotionCode;
    private Long categoryID;
    private Long productID;
    private Long programID;
    private Long supplierID;
    private Double discAmt;
    private Double discPerc;

    public String getPromotionCode() {
        return promotionCode;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public Long getProductID() {
        return productID;
    }

    public Long getProgramID() {
        return programID;
    }

    public Long getSupplierID() {
        return supplierID;
    }

    public Double getDiscAmt() {
        return discAmt;
    }

    public Double getDiscPerc() {
        return discPerc;
    }
}
