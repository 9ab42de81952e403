package com.galrelor.domain;

/** A class of the schedule as the classes search returns it. */
public class FavoriteClass extends ClassTypeObject {
    /** The class is at a site other than the studio's own. */
    private boolean crossRegional;

    public boolean isCrossRegional() {
        return crossRegional;
    }
}
