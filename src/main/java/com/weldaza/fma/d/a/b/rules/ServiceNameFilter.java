/*
 * Tests service names against the substrings in AppConfig.buyServicesFilter. GetServicesParser
 * uses it to drop matching services from parsed lists.
 */
package com.weldaza.fma.d.a.b.rules;

import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.Service;

public class ServiceNameFilter {

    /**
     * Returns true if the service name contains any of the AppConfig.buyServicesFilter substrings.
     */
    public static boolean matchesFilter(Service service) {
        String[] filters = AppConfig.buyServicesFilter;

        if (hasFilters()) {
            // Only the name is lowercased; filter entries are compared as they are.
            String serviceName = service.getName().toLowerCase();

            for (String nameFilter : filters) {
                if (serviceName.contains(nameFilter)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasFilters() {
        String[] filters = AppConfig.buyServicesFilter;

        // A lone empty entry counts as no filter, because every name contains the empty string and
        // would otherwise match.
        return filters.length != 0
                && !(filters.length == 1 && "".equals(filters[0]));
    }
}
