/*
 * Serializable menu entry that groups promotions: an id, a display name and a single char for the
 * icon glyph. Because the glyph is one UTF-16 char, it can only hold a code point from the Basic
 * Multilingual Plane.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A group of promotions shown as one menu entry, with its FontAwesome icon.
 */
public class PromosGroup implements Serializable {

    private static final long serialVersionUID = 7151870311580467742L;

    /**
     * Primitive long, so an unset id is 0.
     */
    private long id;
    private String name;
    /**
     * Defaults to the char value 0 until setFontAwesomeIcon is called.
     */
    private char fontAwesomeIcon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getFontAwesomeIcon() {
        return fontAwesomeIcon;
    }

    public void setFontAwesomeIcon(char fontAwesomeIcon) {
        this.fontAwesomeIcon = fontAwesomeIcon;
    }
}
