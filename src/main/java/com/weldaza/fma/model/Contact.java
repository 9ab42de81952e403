/*
 * Holds the gym's contact card as a Serializable bean: site and location ids, address lines,
 * phone, e-mail, web and social links, free-text comments, one hours string per weekday,
 * coordinates and a list of ExtraLink entries. Through the two overridden getters, code typed
 * against ContactInfo2 can read the site and location ids without knowing the rest of the card.
 * Every setter stores the given reference as it is, with no parsing or validation.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.session.ContactInfo2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The gym's contact card from the app back end: the studio's site and location ids, address, hours and links.
 */
public class Contact implements Serializable, ContactInfo2 {

    /**
     * Fixed stream version for Java serialization; changing it breaks reading instances that were
     * serialized earlier.
     */
    private static final long serialVersionUID = -3129867016180925414L;

    /**
     * Both ids are kept as Strings, so compare them with equals and not with numeric comparison.
     */
    private String siteid;
    private String locationid;
    private String title;
    private String address;
    private String address2;
    private String phone;
    private String email;
    private String website;
    private String facebook;
    private String twitter;
    private String comments;
    /**
     * One free-text string per weekday, shown as given; nothing here parses or checks these times,
     * and any day may be null.
     */
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    /**
     * Boxed Doubles that stay null until set, so check both before building a map position from
     * them.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Declared as ArrayList, so setExtraLinks accepts only that type; the list is stored by
     * reference, so the caller and this object see each other's changes.
     */
    private ArrayList<ExtraLink> extraLinks;

    @Override
    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    /**
     * Second ContactInfo2 getter; like getSiteid it returns the raw string and may return null.
     */
    @Override
    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<ExtraLink> getExtraLinks() {
        return extraLinks;
    }

    public void setExtraLinks(ArrayList<ExtraLink> extraLinks) {
        this.extraLinks = extraLinks;
    }
}
