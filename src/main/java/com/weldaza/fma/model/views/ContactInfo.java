/*
 * Describes one row of the contact screen: a ContactInfoType for the row kind, a title, an info
 * text and an optional click listener. The listener's callback receives the clicked View and this
 * ContactInfo. All four fields are set and read through plain accessors with no checks.
 */
package com.weldaza.fma.model.views;

import android.view.View;

/**
 * One row of the contact screen: its kind, title, text and the action its button runs.
 */
public class ContactInfo {

    /**
     * The kind of row; code that builds or shows rows can choose a layout or action from it.
     */
    public enum ContactInfoType {
        ContactLogo,
        ContactHours,
        ContactNormal,
        ContactPhone,
        ContactEmail,
        ContactButton
    }

    /**
     * Because the ContactInfo itself is passed back, one listener can serve many rows and tell
     * them apart by type or info.
     */
    public interface ContactItemActionClickListener {
        void onContactItemActionClick(View v, ContactInfo contactInfo);
    }

    private ContactInfoType type;
    private String title;
    private String info;
    /**
     * Stays null until set, so code that invokes it must check for null first.
     */
    private ContactItemActionClickListener actionListener;

    public ContactInfoType getType() {
        return type;
    }

    public void setType(ContactInfoType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public ContactItemActionClickListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ContactItemActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
