/*
 * Holds one studio location of the site and can be sent either by Java serialization or through an
 * Android Parcel. writeToParcel and the protected Parcel constructor must handle the sixteen
 * fields in the same order and with matching method pairs. Boxed numbers and the Boolean use
 * writeValue/readValue, which keep nulls, and text uses writeString/readString. Android rebuilds
 * instances through CREATOR, which calls that constructor. The empty constructor plus setters is
 * the other way to build an instance.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A location (studio) of the business site, as read from GetLocations and a client's HomeLocation.
 */
public class Location implements Parcelable, Serializable {

    /**
     * Fixed stream version for Java serialization; changing it breaks deserializing instances that
     * were stored earlier.
     */
    private static final long serialVersionUID = 4383915329457052311L;

    private Integer id;
    private Integer siteId;
    private String businessDescription;
    private Integer facilitySquareFeet;
    private Integer treatmentRooms;
    private Boolean hasClasses;
    private String name;
    private String address;
    private String address2;
    private String phone;
    private String city;
    private String stateProvCode;
    private String postalCode;
    private Double latitude;
    private Double longitude;
    private String description;

    /**
     * Empty constructor for building an instance through the setters; unparceling goes through the
     * protected constructor instead.
     */
    public Location() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    public void setFacilitySquareFeet(Integer facilitySquareFeet) {
        this.facilitySquareFeet = facilitySquareFeet;
    }

    public void setTreatmentRooms(Integer treatmentRooms) {
        this.treatmentRooms = treatmentRooms;
    }

    public void setHasClasses(Boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateProvCode(String stateProvCode) {
        this.stateProvCode = stateProvCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so adding, removing or reordering a field on only one side shifts every later value
     * into the wrong field or makes a cast throw ClassCastException.
     */
    protected Location(Parcel in) {
        // readValue returns the boxed value or null, matching writeValue; the cast fails if a
        // different type was written at this position, for example a Double where an Integer is
        // read.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        siteId = (Integer) in.readValue(Integer.class.getClassLoader());
        // readString pairs with writeString and gives back null when null was written.
        businessDescription = in.readString();
        facilitySquareFeet = (Integer) in.readValue(Integer.class.getClassLoader());
        treatmentRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        hasClasses = (Boolean) in.readValue(Boolean.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        address2 = in.readString();
        phone = in.readString();
        city = in.readString();
        stateProvCode = in.readString();
        postalCode = in.readString();
        // Coordinates are read as Double, matching the two writeValue calls for latitude and
        // longitude.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        description = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before the value, so a null id is written and read back as
        // null rather than failing.
        dest.writeValue(id);
        dest.writeValue(siteId);
        dest.writeString(businessDescription);
        dest.writeValue(facilitySquareFeet);
        dest.writeValue(treatmentRooms);
        dest.writeValue(hasClasses);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(phone);
        dest.writeString(city);
        dest.writeString(stateProvCode);
        dest.writeString(postalCode);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(description);
    }

    /**
     * Android looks up this public static final field named CREATOR to unparcel a Location;
     * without it, reading one from a Bundle or Intent fails at run time.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the Parcel machinery fills
            // element by element.
            return new Location[size];
        }
    };
}
