/*
 * Static predicates for perks that match on the upper-cased title, so the match ignores case: one
 * for the intro-points or point-adjustment phrases, one for refer-a-friend perks that earn.
 */
package com.weldaza.fma.model.filters;

import com.weldaza.fma.model.Perk;

public class PerkFilters {
    private static final String[] FILTERS = {"INTRO POINTS", "POINT ADJUSTMENT"};
    private static final CharSequence REFER_A_FRIEND = "REFER A FRIEND";

    public static boolean filterValues(Perk perk) {
        boolean found = false;
        for (String filter : FILTERS) {
            // A title containing either phrase, for example "Welcome Intro Points", returns true
            // at once; toUpperCase uses the default locale.
            found = perk.getTitle().toUpperCase().contains(filter);
            if (found) {
                return true;
            }
        }
        return false;
    }

    public static boolean filterByTitleReferAFriend(Perk perk) {
        return perk.getTitle().toUpperCase().contains(REFER_A_FRIEND) && perk.isEarn();
    }
}
