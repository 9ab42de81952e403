/*
 * Carries a list of client services alongside the status, message and paging values inherited from
 * the base response, and provides a comparator that callers can pass to a sort to show the most
 * recently paid services first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {

    List<ClientService> clientServices;

    public List<ClientService> getClientServices() {
        return clientServices;
    }

    public void setClientServices(List<ClientService> clientServices) {
        this.clientServices = clientServices;
    }


    /**
     * sort client services in decreasing order by payment date, then by name.
     */
    public static Comparator<ClientService> getSaleItemComparatorByDate() {
        return new Comparator<ClientService>() {
            @Override
            public int compare(ClientService lhs, ClientService rhs) {

                // Services without a payment date go after those with one; two undated services
                // compare equal and their names are not consulted.
                if (lhs.getPaymentDate() == null && rhs.getPaymentDate() == null) {
                    return 0;
                }
                if (lhs.getPaymentDate() == null && rhs.getPaymentDate() != null) {
                    return 1;
                }
                if (lhs.getPaymentDate() != null && rhs.getPaymentDate() == null) {
                    return -1;
                }
                // decreasing by date
                int dateCompare = rhs.getPaymentDate().compareTo(lhs.getPaymentDate());
                if (dateCompare == 0 && lhs.getName() != null && rhs.getName() != null) {
                    return lhs.getName().compareTo(rhs.getName());
                }
                return dateCompare;
            }
        };
    }

    @Override
    public String toString() {
        return "GetClientServicesResponse [clientServices=" + clientServices + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }
}
