/*
 * Reuses LocationParser unchanged except that it reads a HomeLocation element, through one shared
 * instance returned by getInstance.
 */
package com.weldaza.fma.xml.parsers;

public class HomeLocationParser extends LocationParser {

    private static HomeLocationParser instance = new HomeLocationParser();

    public HomeLocationParser() {
        super();
    }

    @Override
    protected String getRootTagName() {
        return "HomeLocation";
    }

    public static LocationParser getInstance() {
        return instance;
    }
}
