/*
 * Stores four strings behind getters and setters and can be written with Java serialization; each
 * field is null until set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A promotion: an image with a caption and the link it opens.
 */
public class Promo implements Serializable {

    /**
     * Kept fixed so that serialized promotions stay readable after compatible changes to the
     * class; a different value makes older streams fail to deserialize.
     */
    private static final long serialVersionUID = -8547095000962131457L;

    private String title;
    private String url;
    private String link;
    private String flurryIdentifier;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFlurryIdentifier() {
        return flurryIdentifier;
    }

    public void setFlurryIdentifier(String flurryIdentifier) {
        this.flurryIdentifier = flurryIdentifier;
    }
}
