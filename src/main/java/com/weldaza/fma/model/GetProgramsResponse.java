/*
 * Extends BaseMindBodyResponse with a list of Program entries; getPrograms returns null until
 * setPrograms has been called.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetProgramsResponse extends BaseMindBodyResponse {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
