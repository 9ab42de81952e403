/*
 * Adds a list of session times to the fields of BaseMindBodyResponse; the list is null until set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetActiveSessionTimesResponse extends BaseMindBodyResponse {

    private List<Time> times;

    public List<Time> getTimes() {
        return times;
    }

    public void setTimes(List<Time> times) {
        this.times = times;
    }
}
