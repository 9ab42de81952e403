/*
 * Supplies comparators for sorting PKVVoucher lists. Both expiry orders first place unused
 * vouchers ahead of used ones through UNUSED_FIRST, then compare expiry dates, and then compare
 * titles. TITLE and UNUSED_FIRST can also be used alone, and UNUSED_FIRST leaves ties at 0.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.PKVVoucher;

import java.util.Comparator;

public enum PKVVoucherSortOrder {
    TITLE {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // Plain String compareTo is case-sensitive, so "Zoo" sorts before "apple".
                    return lhs.getPerkTitle().compareTo(rhs.getPerkTitle());
                }
            };
        }
    },
    EXP_DATE_ASC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // The unused group comes first, whatever the dates, and dates are compared
                    // only inside a group.
                    int r = UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (r != 0) {
                        return r;
                    }
                    r = lhs.getExpireDate().compareTo(rhs.getExpireDate());
                    return r == 0 ? TITLE.getComparator().compare(lhs, rhs) : r;
                }
            };
        }
    },
    EXP_DATE_DESC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    int r = UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (r != 0) {
                        return r;
                    }
                    // Swapping the operands gives latest expiry first, while the title tie-break
                    // stays ascending.
                    r = rhs.getExpireDate().compareTo(lhs.getExpireDate());
                    return r == 0 ? TITLE.getComparator().compare(lhs, rhs) : r;
                }
            };
        }
    },
    UNUSED_FIRST {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // Unused sorts before used, and two vouchers with the same state compare as 0.
                    boolean isLhsUnused = lhs.isUnused();
                    boolean isRhsUnused = rhs.isUnused();
                    if (isLhsUnused && !isRhsUnused) {
                        return -1;
                    } else if (!isLhsUnused && isRhsUnused) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }
    };

    public abstract Comparator<PKVVoucher> getComparator();
}
