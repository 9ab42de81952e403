/*
 * Serializable description of a profile action: a string resource for its name, and an icon as
 * either a drawable resource id or a font icon.
 */
package com.weldaza.fma.model.views;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.io.Serializable;

public class ProfileAction implements Serializable {
    /**
     * Fixed id keeps Java serialization from rejecting stored copies because a recomputed class id
     * changed.
     */
    private static final long serialVersionUID = -4752614696157000816L;

    private int nameStringResource;
    private int iconResource;
    private FontAwesomeIcons iconAwesome;

    public int getNameStringResource() {
        return nameStringResource;
    }

    public void setNameStringResource(int nameStringResource) {
        this.nameStringResource = nameStringResource;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public FontAwesomeIcons getIconAwesome() {
        return iconAwesome;
    }

    public void setIconAwesome(FontAwesomeIcons iconAwesome) {
        this.iconAwesome = iconAwesome;
    }
}
