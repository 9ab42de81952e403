/*
 * Supplies comparators for sorting catalog feed entries, where each container holds either a
 * catalog item or a package. Each constant returns a new Comparator on every getComparator() call,
 * and each one first uses checkNull so that null containers sort last. The name, price and deal
 * orders each read the name, price or deal flag from the package or from the item, and both price
 * orders break ties by name. getComparator(secondarySort) wraps any constant so that its ties are
 * settled by another comparator.
 */
package com.weldaza.fma.model.enums;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.util.Comparator;

public enum CatalogFeedItemPackageSortOrder {
    ALPHABETICALLY {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    // Nonzero r means exactly one side is null; zero with lhs null means both are
                    // null and equal, so past this check both containers are non-null.
                    int r = checkNull(lhs, rhs);
                    if (lhs == null && r == 0 || r != 0) {
                        return r;
                    }
                    // Reads the package name when a package is present and otherwise the item
                    // name, so the package wins if a container holds both.
                    String s1 = lhs.getPackage() != null ? lhs.getPackage().getName() : lhs.getItem().getName();
                    String s2 = rhs.getPackage() != null ? rhs.getPackage().getName() : rhs.getItem().getName();
                    // Lower-casing both names makes the order case-insensitive: "apple" against
                    // "Banana" compares "apple" with "banana" and returns a negative value.
                    return s1.toLowerCase().compareTo(s2.toLowerCase());
                }
            };
        }
    },
    PRICE_ASC {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int r = checkNull(lhs, rhs);
                    if (lhs == null && r == 0 || r != 0) {
                        return r;
                    }
                    // This checks the item first, the reverse of the name order; an item uses its
                    // sale price and a package uses getSortPrice.
                    final BigDecimal price1 = lhs.getItem() != null ? lhs.getItem().getSalePrice() : getSortPrice(lhs.getPackage());
                    final BigDecimal price2 = rhs.getItem() != null ? rhs.getItem().getSalePrice() : getSortPrice(rhs.getPackage());
                    // A null price counts as zero, so a price of 10 against a null price compares
                    // 10 with 0 and returns a positive value, placing the null-priced entry first.
                    int r2 = (price1 == null ? BigDecimal.ZERO : price1).compareTo(price2 == null ? BigDecimal.ZERO : price2);
                    if (r2 == 0) {
                        // Equal prices fall back to the case-insensitive name order, so the result
                        // stays stable across equally priced entries.
                        return ALPHABETICALLY.getComparator().compare(lhs, rhs);
                    }
                    return r2;
                }
            };
        }
    },
    PRICE_DESC {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int r = checkNull(lhs, rhs);
                    if (lhs == null && r == 0 || r != 0) {
                        return r;
                    }
                    final BigDecimal price1 = lhs.getItem() != null ? lhs.getItem().getSalePrice() : getSortPrice(lhs.getPackage());
                    final BigDecimal price2 = rhs.getItem() != null ? rhs.getItem().getSalePrice() : getSortPrice(rhs.getPackage());
                    // The operands are swapped to get descending order; null prices still count as
                    // zero and so come after every positive price.
                    int r2 = (price2 == null ? BigDecimal.ZERO : price2).compareTo(price1 == null ? BigDecimal.ZERO : price1);
                    if (r2 == 0) {
                        return ALPHABETICALLY.getComparator().compare(lhs, rhs);
                    }
                    return r2;
                }
            };
        }
    },
    DEALS_FIRST {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int r = checkNull(lhs, rhs);
                    if (lhs == null && r == 0 || r != 0) {
                        return r;
                    }

                    // Items report their own deal flag, while packages are checked through
                    // CartItemUtil.isDeal.
                    boolean isDeal1 = lhs.getItem() != null ? lhs.getItem().isDeal() : CartItemUtil.isDeal(lhs.getPackage());
                    boolean isDeal2 = rhs.getItem() != null ? rhs.getItem().isDeal() : CartItemUtil.isDeal(rhs.getPackage());
                    if (isDeal1 && !isDeal2) {
                        return -1;
                    }
                    if (!isDeal1 && isDeal2) {
                        return 1;
                    }
                    // Returns 0 when both or neither are deals, with no tie-break; wrap this order
                    // with getComparator(secondarySort) to order within each group.
                    return 0;
                }
            };
        }
    };

    /**
     * Contract packages sort by their autopay price and all other packages by their discount
     * price.
     */
    private static BigDecimal getSortPrice(CatalogPackage cp) {
        return cp.isContract() ? cp.getPricing().getAutopayPrice() : cp.getPricing().getDiscountPrice();
    }

    public abstract Comparator<CatalogItemOrPackageContainer> getComparator();

    /**
     * Builds a comparator that applies this constant's own order first and consults secondarySort
     * only on a tie.
     */
    public Comparator<CatalogItemOrPackageContainer> getComparator(final Comparator<CatalogItemOrPackageContainer> secondarySort) {
        return new Comparator<CatalogItemOrPackageContainer>() {
            @Override
            public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                // CatalogFeedItemPackageSortOrder.this is the constant this method was called on,
                // so the call dispatches to that constant's overriding getComparator().
                int r1 = CatalogFeedItemPackageSortOrder.this.getComparator().compare(lhs, rhs);
                if (r1 == 0) {
                    return secondarySort.compare(lhs, rhs);
                }
                return r1;
            }
        };
    }

    // Null entries sort after non-null ones; returns 0 when both or neither are null.
    private static int checkNull(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
        if ((lhs == null && rhs == null)
            || (lhs != null && rhs != null)) {
            return 0;
        }

        return lhs == null ? 1 : -1;
    }
}
