/*
 * Builds Comparator<Gym> objects. The byState, byStudio and byCountry comparators compare one text
 * field, ignoring case, and put null gyms or null fields last. favoriteFirst puts null gyms first,
 * then favorites before non-favorites. Among gyms with the same favorite status it puts those
 * matching the supplied gym's state ahead, then orders by country, state and studio. Each factory
 * call returns a new stateless instance, so favoriteFirst simply calls the others on every
 * comparison.
 */
package com.weldaza.fma.api.url;

import com.weldaza.fma.model.Gym;

import java.util.Comparator;

/**
 * This class contains various Comparator for the Gym class.
 */
public class GymComparators {

    public static Comparator<Gym> byState() {
        return new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                return compareStates(lhs, rhs);
            }

            public int compareStates(Gym lhs, Gym rhs) {
                // A null gym and a null state count as the same missing value, and two missing
                // values compare as 0.
                if ((lhs == null || lhs.getState() == null) && (rhs == null || rhs.getState() == null)) return 0;
                // A missing value sorts after any present one, so a missing lhs returns 1 and a
                // missing rhs returns -1.
                if (lhs == null || lhs.getState() == null) return 1;
                if (rhs == null || rhs.getState() == null) return -1;
                // Because case is ignored, "ohio" and "Ohio" tie, and favoriteFirst then falls
                // through to its next key.
                return lhs.getState().compareToIgnoreCase(rhs.getState());
            }
        };
    }

    public static Comparator<Gym> byStudio() {
        return new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                return compareStudios(lhs, rhs);
            }

            public int compareStudios(Gym lhs, Gym rhs) {
                if ((lhs == null || lhs.getStudio() == null) && (rhs == null || rhs.getStudio() == null)) return 0;
                if (lhs == null || lhs.getStudio() == null) return 1;
                if (rhs == null || rhs.getStudio() == null) return -1;
                return lhs.getStudio().compareToIgnoreCase(rhs.getStudio());
            }
        };
    }

    public static Comparator<Gym> byCountry() {
        return new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                return compareCountries(lhs, rhs);
            }

            public int compareCountries(Gym lhs, Gym rhs) {
                if ((lhs == null || lhs.getCountry() == null) && (rhs == null || rhs.getCountry() == null)) return 0;
                if (lhs == null || lhs.getCountry() == null) return 1;
                if (rhs == null || rhs.getCountry() == null) return -1;
                return lhs.getCountry().compareToIgnoreCase(rhs.getCountry());
            }
        };
    }

    /**
     * The captured gym is only read for its state, through byState.
     */
    public static Comparator<Gym> favoriteFirst(final Gym gym) {
        return new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                return compareFavoriteFirst(lhs, rhs);
            }

            public int compareFavoriteFirst(Gym lhs, Gym rhs) {
                if (lhs == null && rhs == null) return 0;
                // Unlike the field comparators, this one puts null gyms before non-null ones.
                if (lhs == null) return -1;
                if (rhs == null) return 1;

                // Favorite status is the same on both sides, so the other keys decide the order.
                if ((!lhs.isFavorite() && !rhs.isFavorite()) || (lhs.isFavorite() && rhs.isFavorite())) {

                    /*
                     * Get states for lhs and rhs and compare them with the state of the supplied
                     * gym.  If one has the same state and the other does not, the one with
                     * the same state has the primary sort.
                    */
                    int lhsPrimary = byState().compare(lhs, gym);
                    // With gym state "TX", lhs "tx" and rhs "CA", lhsPrimary is 0 and rhsPrimary
                    // is not, so lhs comes first. If both or neither match, the next keys decide.
                    int rhsPrimary = byState().compare(rhs, gym);

                    if (lhsPrimary == 0 && rhsPrimary != 0) return -1;
                    if (lhsPrimary != 0 && rhsPrimary == 0) return 1;

                    /*
                     * Sort by country first
                     */
                    int value = byCountry().compare(lhs, rhs);
                    // Each later key is only checked when every earlier key is tied.
                    if (value == 0) {
                        /*
                         * Secondly sort by state
                         */
                        value = byState().compare(lhs, rhs);
                        if (value == 0) {
                            /*
                             * If both are the same, sort them by studio name
                             */
                            value = byStudio().compare(lhs, rhs);
                        }
                    }
                    return value;
                } else if (lhs.isFavorite()) {
                    /*
                     * Favorites come before non-favorites
                     */
                    return -1;
                } else {
                    // Only rhs is a favorite, so rhs sorts first.
                    return 1;
                }
            }
        };
    }
}
