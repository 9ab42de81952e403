/*
 * Wraps purchased sale items with the inherited status and paging values, and supplies a
 * comparator that orders items with the oldest sale first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetPurchasesResponse extends BaseMindBodyResponse {

    /**
     * Package-private and null until the setter assigns it.
     */
    List<SaleItem> saleItems;

    public List<SaleItem> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }

    /**
     * sort sale item in increasing order by sale date, missing dates last.
     */
    public static Comparator<SaleItem> getSaleItemComparatorByDate() {
        return new Comparator<SaleItem>() {
            @Override
            public int compare(SaleItem lhs, SaleItem rhs) {
                // sort by sale date
                if (lhs.getSale().getSaleDate() == null && rhs.getSale().getSaleDate() == null) {
                    return 0;
                }
                if (lhs.getSale().getSaleDate() == null && rhs.getSale().getSaleDate() != null) {
                    return 1;
                }
                if (lhs.getSale().getSaleDate() != null && rhs.getSale().getSaleDate() == null) {
                    return -1;
                }
                // Pairs with a missing date were handled above, so both dates here are non-null
                // and compare ascending.
                return lhs.getSale().getSaleDate().compareTo(rhs.getSale().getSaleDate());
            }
        };
    }

    @Override
    public String toString() {
        return "GetPurchasesResponse [saleItems=" + saleItems + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + "]";
    }
}
