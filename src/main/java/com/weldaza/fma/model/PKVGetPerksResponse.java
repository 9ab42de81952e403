/*
 * Extends PKVGenericResponse with a list of link strings and a list of Perk entries; getPerks
 * returns the stored list itself, which is null until setPerks is called.
 */
package com.weldaza.fma.model;

import java.util.List;

public class PKVGetPerksResponse extends PKVGenericResponse {

    private static final long serialVersionUID = 4622591768396151325L;

    private List<String> links;
    private List<Perk> perks;

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public List<Perk> getPerks() {
        return perks;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }
}
