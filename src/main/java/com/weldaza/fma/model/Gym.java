/*
 * Describes a gym by city, country, state, name, studio and numeric studio and location IDs, plus
 * a favorite flag. It can be passed between Android components as a Parcelable or written out
 * through Java serialization. Equality and hashing rest on the id alone, so two gyms with the same
 * id but different names or favorite flags count as one, for instance in a set.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Gym implements Parcelable, Serializable {

    /**
     * Fixed version for Java serialization, so changing it makes previously serialized Gym data
     * unreadable.
     */
    private static final long serialVersionUID = -2621713482390040658L;

    private String city;

    private String country;

    private String id;

    private String name;

    private String state;

    private String studio;

    private Integer studio_id;

    private Integer location_id;

    /**
     * Carried in the parcel as a byte but left out of toString, equals and hashCode.
     */
    private boolean favorite;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public Integer getStudioID() {
        return studio_id;
    }

    public void setStudioID(Integer studioId) {
        this.studio_id = studioId;
    }

    public Integer getLocationID() {
        return location_id;
    }

    public void setLocationID(Integer locationId) {
        this.location_id = locationId;
    }

    /**
     * compare between two gym
     */
    @Override
    public boolean equals(Object o) {
        // Compares ids only. A gym whose id is null equals nothing, not even another gym without
        // an id, and a null id on this side against a set id on the other gives false.
        Gym other = (Gym) o;
        if (other.getId() == null) {
            return false;
        }
        return other.getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the id alone, using 0 when the id is missing.
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return "Gym [city=" + city + ", country=" + country + ", id=" + id + ", name=" + name + ", state=" + state
                + ", studio=" + studio + ", studioID= " + studio_id + ", locationID=" + location_id + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, because a
        // parcel stores values by position, not by name.
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.state);
        dest.writeString(this.studio);
        // writeValue is used for the Integer IDs so that a null survives the round trip, which
        // writeInt could not carry.
        dest.writeValue(this.studio_id);
        dest.writeValue(this.location_id);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    public Gym() {
    }

    protected Gym(Parcel in) {
        this.city = in.readString();
        this.country = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.state = in.readString();
        this.studio = in.readString();
        // readValue returns an Object that is cast back to Integer and is null when a null was
        // written.
        this.studio_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.favorite = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Gym> CREATOR = new Parcelable.Creator<Gym>() {
        @Override
        public Gym createFromParcel(Parcel source) {
            return new Gym(source);
        }

        @Override
        public Gym[] newArray(int size) {
            return new Gym[size];
        }
    };

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

}
