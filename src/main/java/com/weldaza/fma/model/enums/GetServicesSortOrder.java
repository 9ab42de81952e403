/*
 * Supplies comparators for sorting Services, where every order first groups services by type group
 * through TYPE_GROUP_ASC. Within a group, ALPHABETICALLY compares names ignoring case, and the two
 * price orders compare online price, then fall back to the alphabetical comparator on ties. Each
 * getComparator call builds a new anonymous comparator.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

/**
 * An enum to represent different sort order for Services
 */

public enum GetServicesSortOrder {
    ALPHABETICALLY{
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // When type groups tie, names are lowercased before comparing, so "apple"
                    // sorts before "Banana".
                    int r = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    return r == 0 ?
                            lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase())
                            : r;
                }
            };
        }
    },
    PRICE_ASC{
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int r = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (r == 0) {
                        r = lhs.getOnlinePrice().compareTo(rhs.getOnlinePrice());
                        if (r == 0) {
                            // Equal prices fall through to ALPHABETICALLY, which repeats the type
                            // group comparison (already 0 here) before comparing names.
                            r = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return r;
                }
        };
        }
    },
    PRICE_DESC{
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int r = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (r == 0) {
                        // Operands are swapped for descending price: with lhs at 20 and rhs at 10,
                        // 10 compared to 20 is negative, so lhs comes first.
                        r = rhs.getOnlinePrice().compareTo(lhs.getOnlinePrice());
                        if (r == 0) {
                            r = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return r;
                }
            };
        }
    },
    TYPE_GROUP_ASC{
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // A null type group sorts last: lhs null and rhs set gives 1 - 0 = 1, while
                    // both null gives 0.
                    return lhs.getTypeGroup() != null && rhs.getTypeGroup() != null ?
                            lhs.getTypeGroup().compareTo(rhs.getTypeGroup())
                            : (lhs.getTypeGroup() == null ? 1 : 0) - (rhs.getTypeGroup() == null ? 1 : 0);
                }
            };
        }
    }
    ;

    /**
     * Each constant overrides this to return its own ordering.
     */
    public abstract Comparator<Service> getComparator();
}
