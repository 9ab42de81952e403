/*
 * Serializable pair of a display label and a URL string, one entry in Contact's extraLinks;
 * neither value is checked, so an empty or malformed url is passed on unchanged.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An extra link shown on the contact screen.
 */
public class ExtraLink implements Serializable {

    private static final long serialVersionUID = 5240979553813770958L;

    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
