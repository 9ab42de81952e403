/*
 * Plain bean for one inbox message: an id, a read flag, the text, a location string and a creation
 * date. It implements neither Serializable nor Parcelable, so it cannot go into an Intent extra as
 * it is.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A push message of the gym, as listed in the notifications inbox.
 */
public class GCMMessage {

    private int id;
    /**
     * Primitive boolean, so a new instance counts as unread until setRead(true) is called.
     */
    private boolean read;
    private String text;
    private String location;
    private Date dateCreated;

    public void setId(int id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
