package com.galrelor.domain;

/** A state or province of a country. */
public class WorldRegionProvince {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
