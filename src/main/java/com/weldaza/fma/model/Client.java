/*
 * A client record of the business site that can cross a Parcel and can also be Java-serialized.
 * writeToParcel and the Client(Parcel) constructor share one fixed field order, and the nested
 * ClientCreditCard and Location go into the Parcel as Serializable objects. setClient overwrites
 * one instance with another's values, and isActionFailed reads the action set after an add or
 * update. UserHelper copies profile fields between a Client and a User in both directions.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A client (member) of the business site, as read from and sent to the client service.
 */
public class Client implements Parcelable, Serializable {

    /**
     * Fixed stream version for Java serialization. Changing it makes clients serialized earlier
     * unreadable, while adding fields under the same value is tolerated.
     */
    private static final long serialVersionUID = -4213365926314271571L;

    /**
     * The action value that isActionFailed looks for.
     */
    private static final String ACTION_FAILED = "Failed";

    /**
     * Kept as a String, not a number, both here and in the Parcel.
     */
    private String id;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * isActionFailed compares this against "Failed".
     */
    private String action;
    /**
     * Boxed so that unknown (null) differs from false; writeValue and readValue carry that null
     * through the Parcel. accountBalance, inactive and liabilityRelease work the same way.
     */
    private Boolean isProspect;
    /**
     * May be null. writeStringList and createStringArrayList bring a null list back as null.
     */
    private ArrayList<String> messages;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String email;
    private String gender;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    private String emailOptIn;
    private String photoURL;
    private String username;
    private String password;
    private String referredBy;
    /**
     * Travels in the Parcel as epoch milliseconds, with -1 standing for null.
     * UserHelper.userFromClient formats it as MM/dd/yyyy.
     */
    private Date birthDate;
    private String emergencyContactInfoName;
    private String emergencyContactInfoPhone;
    private String emergencyContactInfoRelationship;
    private Double accountBalance;
    /**
     * Written into the Parcel by Java serialization rather than as a Parcelable.
     */
    private ClientCreditCard clientCreditCard;
    private Boolean inactive;
    /**
     * Written with writeSerializable and read back with a cast to Location.
     */
    private Location homeLocation;
    private Boolean liabilityRelease;

    /**
     * Leaves every field null. UserHelper.clientFromUser uses it when it is given no client.
     */
    public Client() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsProspect(Boolean isProspect) {
        this.isProspect = isProspect;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getEmailOptIn() {
        return emailOptIn;
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmergencyContactInfoName() {
        return emergencyContactInfoName;
    }

    public void setEmergencyContactInfoName(String emergencyContactInfoName) {
        this.emergencyContactInfoName = emergencyContactInfoName;
    }

    public String getEmergencyContactInfoPhone() {
        return emergencyContactInfoPhone;
    }

    public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
        this.emergencyContactInfoPhone = emergencyContactInfoPhone;
    }

    public String getEmergencyContactInfoRelationship() {
        return emergencyContactInfoRelationship;
    }

    public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
        this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public ClientCreditCard getClientCreditCard() {
        return clientCreditCard;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }

    public void setInactive(Boolean inactive) {
        this.inactive = inactive;
    }

    public Location getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(Location homeLocation) {
        this.homeLocation = homeLocation;
    }

    public Boolean getLiabilityRelease() {
        return liabilityRelease;
    }

    public void setLiabilityRelease(Boolean liabilityRelease) {
        this.liabilityRelease = liabilityRelease;
    }

    /**
     * True when the server reports that adding or updating this client failed.
     */
    public boolean isActionFailed() {
        // Case-sensitive and null-tolerant: "Failed" gives true, while "failed" or a null action
        // gives false.
        return ACTION_FAILED.equals(action);
    }

    /**
     * Takes every value of the given client.
     */
    public void setClient(Client other) {
        this.id = other.id;
        this.firstName = other.firstName;
        this.middleName = other.middleName;
        this.lastName = other.lastName;
        this.action = other.action;
        this.isProspect = other.isProspect;
        this.messages = other.messages;
        this.addressLine1 = other.addressLine1;
        this.addressLine2 = other.addressLine2;
        this.city = other.city;
        this.state = other.state;
        this.country = other.country;
        this.postalCode = other.postalCode;
        this.email = other.email;
        this.gender = other.gender;
        this.mobilePhone = other.mobilePhone;
        this.homePhone = other.homePhone;
        this.workPhone = other.workPhone;
        this.emailOptIn = other.emailOptIn;
        this.photoURL = other.photoURL;
        this.username = other.username;
        this.password = other.password;
        this.referredBy = other.referredBy;
        this.birthDate = other.birthDate;
        this.emergencyContactInfoName = other.emergencyContactInfoName;
        this.emergencyContactInfoPhone = other.emergencyContactInfoPhone;
        this.emergencyContactInfoRelationship = other.emergencyContactInfoRelationship;
        this.accountBalance = other.accountBalance;
        this.clientCreditCard = other.clientCreditCard;
        this.inactive = other.inactive;
        this.homeLocation = other.homeLocation;
        this.liabilityRelease = other.liabilityRelease;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one side
     * only, or moved, shifts every later read and corrupts the rebuilt client.
     */
    protected Client(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        action = in.readString();
        // readValue gives back null as well as true or false, matching writeValue on the other
        // side.
        isProspect = (Boolean) in.readValue(Boolean.class.getClassLoader());
        messages = in.createStringArrayList();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        postalCode = in.readString();
        email = in.readString();
        gender = in.readString();
        mobilePhone = in.readString();
        homePhone = in.readString();
        workPhone = in.readString();
        emailOptIn = in.readString();
        photoURL = in.readString();
        username = in.readString();
        password = in.readString();
        referredBy = in.readString();
        // -1 is the marker that writeToParcel writes for a missing birth date.
        long tmpBirthDate = in.readLong();
        birthDate = tmpBirthDate == -1 ? null : new Date(tmpBirthDate);
        emergencyContactInfoName = in.readString();
        emergencyContactInfoPhone = in.readString();
        emergencyContactInfoRelationship = in.readString();
        accountBalance = (Double) in.readValue(Double.class.getClassLoader());
        // Deserializes a fresh card object, so the client read back has its own ClientCreditCard,
        // separate from the one written.
        clientCreditCard = (ClientCreditCard) in.readSerializable();
        inactive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        homeLocation = (Location) in.readSerializable();
        liabilityRelease = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * No file descriptors are inside, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel format and must match Client(Parcel) field for field.
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(action);
        dest.writeValue(isProspect);
        dest.writeStringList(messages);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(mobilePhone);
        dest.writeString(homePhone);
        dest.writeString(workPhone);
        dest.writeString(emailOptIn);
        dest.writeString(photoURL);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(referredBy);
        // writeLong cannot carry null, so a missing date is written as -1; any other date goes as
        // epoch milliseconds.
        dest.writeLong(birthDate != null ? birthDate.getTime() : -1);
        dest.writeString(emergencyContactInfoName);
        dest.writeString(emergencyContactInfoPhone);
        dest.writeString(emergencyContactInfoRelationship);
        dest.writeValue(accountBalance);
        // Stored as a Java-serialized object inside the Parcel, not through the card's own
        // Parcelable code.
        dest.writeSerializable(clientCreditCard);
        dest.writeValue(inactive);
        dest.writeSerializable(homeLocation);
        dest.writeValue(liabilityRelease);
    }

    /**
     * Lets Android rebuild a Client, or an array of them, from a Parcel. It must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            // A new array of the given size, with every slot null.
            return new Client[size];
        }
    };
}
