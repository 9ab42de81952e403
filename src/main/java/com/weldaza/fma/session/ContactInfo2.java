package com.weldaza.fma.session;

/**
 * Provides access to the site id and location id of a gym's contact.
 */
public interface ContactInfo2 {

    String getLocationid();

    String getSiteid();
}
