/*
 * Extends PKVGenericResponse with a list of link strings, stored by reference when set.
 */
package com.weldaza.fma.model;

import java.util.List;

public class PKVAddClientResponse extends PKVGenericResponse {

    private static final long serialVersionUID = -5331570452744712346L;

    private List<String> links;

    public void setLinks(List<String> links) {
        this.links = links;
    }
}
