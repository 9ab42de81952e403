package com.galrelor.android.api.sales.model.pos.packages;

import java.math.BigDecimal;

/**
 * What a package costs: paid today, and per billing cycle of a contract.
 */
public class PackagePricing {
    private BigDecimal discountPrice;
    private BigDecimal autopayPrice;

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public BigDecimal getAutopayPrice() {
        return autopayPrice;
    }
}
