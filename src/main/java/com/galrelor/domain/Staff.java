/*
 * A staff member that the schedule shows and that can be picked in a multi-choice dialog. As a
 * ParcelableModel, it travels in a Parcel as its class name plus JSON, so every field here
 * survives the trip, masked included.
 */
package com.galrelor.domain;

import com.weldaza.fma.views.dialogs.MultiChoiceDialogFragment;

/** A staff member as the schedule shows them. */
public class Staff extends ParcelableModel implements MultiChoiceDialogFragment.Selectable {
    private long id;
    private String name;
    private String firstName;
    private String lastName;
    private String bio;
    private String imageUrl;
    /** A staff member the studio hides from clients. */
    private boolean masked;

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

    /**
     * Joins first and last name with a space and trims the result, so a missing part leaves no
     * stray space: "Ana" and null give "Ana", and both null give "".
     */
    public String getFullName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isMasked() {
        return masked;
    }

    /**
     * Returns name, not the full name, so it is null when only the first and last names were set.
     */
    @Override
    public String toString() {
        return name;
    }
}
