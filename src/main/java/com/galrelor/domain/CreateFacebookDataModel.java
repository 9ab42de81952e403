/*
 * Carries two values, a newsletter opt-in flag and a country of origin, set through the
 * constructor or setters and read back through getters.
 */
package com.galrelor.domain;

public class CreateFacebookDataModel {
    private boolean optIntoNewsletters;
    private String countryOfOrigin;

    /**
     * Both values are stored as given; the country string is not checked, so null or empty text
     * passes through unchanged.
     */
    public CreateFacebookDataModel(boolean optIntoNewsletters, String countryOfOrigin) {
        this.optIntoNewsletters = optIntoNewsletters;
        this.countryOfOrigin = countryOfOrigin;
    }

    public boolean isOptIntoNewsletters() {
        return optIntoNewsletters;
    }

    public void setOptIntoNewsletters(boolean optIntoNewsletters) {
        this.optIntoNewsletters = optIntoNewsletters;
    }

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }
}
