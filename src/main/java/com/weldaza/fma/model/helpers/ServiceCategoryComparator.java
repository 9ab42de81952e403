/*
 * Orders ServiceCategory objects by name and ignores case; a null name counts as the empty string,
 * so those categories sort first.
 */
package com.weldaza.fma.model.helpers;

import com.galrelor.domain.ServiceCategory;

import java.util.Comparator;

/**
 * Sorts the service categories of the store by name.
 */
public class ServiceCategoryComparator implements Comparator<ServiceCategory> {

    @Override
    public int compare(ServiceCategory lhs, ServiceCategory rhs) {
        // lhs and rhs themselves must not be null, because getName is called on them directly.
        String lhsName = lhs.getName() != null ? lhs.getName() : "";
        String rhsName = rhs.getName() != null ? rhs.getName() : "";
        return lhsName.compareToIgnoreCase(rhsName);
    }
}
