package com.galrelor.domain;

import java.util.Date;

/**
 * Class: GeofenceViewModel
 *
 * This class holds the details of a visit at a location:
 * the class name, start time, site and visit id.
 */

public class GeofenceViewModel {

    public String className;
    public Date startTime;
    public long visitId;
    public int siteId;

}
