/*
 * A signed-in user's profile held as plain fields. UserHelper.userFromClient builds one through
 * the long constructor from a studio Client, and the only setters change the password and the
 * country.
 */
package com.galrelor.domain;

public class User {
    private int id;
    private String username;
    /**
     * Stored as given; userFromClient passes null here.
     */
    private String password;
    private String firstname;
    private String lastname;
    private String address;
    private String city;
    private String state;
    private String country;
    private String gender;
    /**
     * Held as text; userFromClient writes it in MM/dd/yyyy form.
     */
    private String birthday;
    private String mobilePhone;
    private String zip;
    private boolean verified;
    private boolean marketingOptIn;
    private String profileImageUrl;
    /**
     * No constructor parameter and no setter set this, so it stays false unless set by reflection.
     */
    private boolean exchangeUser;

    /**
     * Leaves every field at its default, for code that fills the fields itself.
     */
    public User() {
    }

    /**
     * Takes every field except exchangeUser, in declaration order. With sixteen mostly-String
     * parameters, swapped arguments still compile, so each call site must follow this order.
     */
    public User(int id, String username, String password, String firstname, String lastname,
                String address, String city, String state, String country, String gender, String birthday, String mobilePhone,
                String zip, boolean verified, boolean marketingOptIn, String profileImageUrl) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.address = address;
        this.city = city;
        this.state = state;
        this.country = country;
        this.gender = gender;
        this.birthday = birthday;
        this.mobilePhone = mobilePhone;
        this.zip = zip;
        this.verified = verified;
        this.marketingOptIn = marketingOptIn;
        this.profileImageUrl = profileImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * Same rule as Staff.getFullName: the parts are joined by a space and trimmed, so a null
     * firstname with lastname "Lee" gives "Lee", and both null give "".
     */
    public String getFullName() {
        return ((firstname == null ? "" : firstname) + " " + (lastname == null ? "" : lastname)).trim();
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getZip() {
        return zip;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isMarketingOptIn() {
        return marketingOptIn;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isExchangeUser() {
        return exchangeUser;
    }
}
