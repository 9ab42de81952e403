/*
 * Holds a studio location with three ids (its own, its site's and its id within that site), plus
 * its name and its studio's name and image URL, all exposed through getters only.
 */
package com.galrelor.domain;

/** A studio location of the Connect API. */
public class Location {
    private int id;
    private int siteId;
    private int siteLocationId;
    private String name;
    private String studioName;
    private String studioImageUrl;

    public int getId() {
        return id;
    }

    public int getSiteId() {
        return siteId;
    }

    public int getSiteLocationId() {
        return siteLocationId;
    }

    public String getName() {
        return name;
    }

    public String getStudioName() {
        return studioName;
    }

    public String getStudioImageUrl() {
        return studioImageUrl;
    }
}
