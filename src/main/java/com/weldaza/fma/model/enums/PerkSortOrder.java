/*
 * Supplies comparators for sorting Perk lists, either by title or by points ascending or
 * descending. Both point orders break ties with the TITLE comparator, so perks with equal points
 * keep an ascending title order, and each getComparator() call builds a new Comparator.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Perk;

import java.util.Comparator;

/**
 * These are the different sort orders available for perks.
 */
public enum PerkSortOrder {
    TITLE {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            };
        }
    },
    POINT_ASC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    // Boxing the left point value allows Integer.compareTo, which compares
                    // numerically, so 50 against 100 returns a negative value.
                    int r = Integer.valueOf(lhs.getPoints()).compareTo(rhs.getPoints());
                    return r == 0 ? TITLE.getComparator().compare(lhs, rhs) : r;
                }
        };
        }
    },
    POINT_DESC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    final Integer points1 = lhs.getPoints();
                    // The operands are swapped for descending order, so 100 against 50 puts the
                    // 100-point perk first; ties still fall back to ascending titles.
                    int r = Integer.valueOf(rhs.getPoints()).compareTo(points1);
                    return r == 0 ? TITLE.getComparator().compare(lhs, rhs) : r;
                }
            };
        }
    };

    public abstract Comparator<Perk> getComparator();
}
