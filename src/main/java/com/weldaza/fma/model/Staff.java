/*
 * Holds a staff member as a bean that can be Java-serialized or sent through an Android Parcel,
 * and supplies a name comparator for sorting. writeToParcel and the protected Parcel constructor
 * must keep the same field order and matching method pairs. writeValue/readValue carry the boxed
 * id and male flag so that nulls survive. getComparatorByName orders by name, ignores case and
 * puts entries with no name after the named ones.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A staff member (instructor or practitioner) of the business site.
 */
public class Staff implements Parcelable, Serializable {

    /**
     * Fixed stream version for Java serialization; changing it breaks reading instances that were
     * stored earlier.
     */
    private static final long serialVersionUID = -2466530853402874310L;

    private Long id;
    private String name;
    private String firstName;
    private String lastName;
    private String bio;
    private Boolean male;
    private String imageUrl;

    public Staff() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setMale(Boolean male) {
        this.male = male;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sorts staff by name, staff without a name last.
     */
    public static Comparator<Staff> getComparatorByName() {
        // Creates a new stateless comparator on each call, so a caller can keep one instance and
        // reuse it.
        return new Comparator<Staff>() {
            @Override
            public int compare(Staff lhs, Staff rhs) {
                // A null Staff is treated like one with a null name, so lists with null elements
                // sort without a NullPointerException.
                String lhsName = lhs != null ? lhs.getName() : null;
                String rhsName = rhs != null ? rhs.getName() : null;
                if (lhsName == null) {
                    // If both names are missing the result is 0. If only the left one is missing
                    // the result is 1, which moves it after the right. For example, null against
                    // "Ana" gives 1, and "Ana" against null gives -1.
                    return rhsName == null ? 0 : 1;
                } else if (rhsName == null) {
                    return -1;
                }
                // Ignores case, so "ana" and "Ana" compare as 0 and keep their input order under a
                // stable sort such as Collections.sort.
                return lhsName.compareToIgnoreCase(rhsName);
            }
        };
    }

    /**
     * Must read the fields in the order writeToParcel writes them; a mismatch puts values into the
     * wrong fields or fails a cast.
     */
    protected Staff(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        bio = in.readString();
        male = (Boolean) in.readValue(Boolean.class.getClassLoader());
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(bio);
        dest.writeValue(male);
        dest.writeString(imageUrl);
    }

    /**
     * Android finds this public static final CREATOR field by name to rebuild a Staff from a
     * Parcel.
     */
    public static final Parcelable.Creator<Staff> CREATOR = new Parcelable.Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel source) {
            return new Staff(source);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };
}
