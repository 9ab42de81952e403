/*
 * Carries a voucher lookup result as a list of link strings and a list of expanded voucher
 * objects, on top of the status and errors kept by PKVGenericResponse.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

public class PKVGetVouchersResponse extends PKVGenericResponse implements Serializable {

    private static final long serialVersionUID = 189377633111454655L;

    private List<String> links;
    private List<PKVVoucher> expanded;

    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public List<PKVVoucher> getExpanded() {
        return expanded;
    }

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }

    /**
     * Status and errors come from the parent's getters; a list that was never set prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PKVGetVouchersResponse[")
                .append("status=").append(this.getStatus())
                .append(", links=").append(links)
                .append(", expanded=").append(expanded)
                .append(", errors=").append(this.getErrors())
                .append("]");

        return sb.toString();
    }

}
