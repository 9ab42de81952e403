/*
 * Holds one location's settings as a Serializable bean of plain getters and setters, with no logic
 * linking one field to another. Most flags are nullable Boolean fields whose boolean getters treat
 * null the same as false, so an unset flag reads as off; apptStartByBookTime is the one flag whose
 * getter returns the raw Boolean instead. String and Integer values come back exactly as set. A
 * static helper turns a hyphenated locale string into a Locale. toString prints the raw fields, so
 * an unset flag shows null there even though its getter reports false.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Locale;

public class LocationMBOSettings implements Serializable {

    private static final long serialVersionUID = 8111147009242023996L;

    /**
     * Kept as the raw string; the static getLocale does not read this field, so callers must pass
     * the value in themselves.
     */
    private String studioLocale;
    private String timeZoneOffset;
    private String timeZoneOffsetMin;
    private String displayTimeOffset;
    /**
     * Boolean rather than boolean so a flag can stay unset (null); the getters below map null to
     * false, while toString still prints null.
     */
    private Boolean autoEmail;
    private Boolean useResources;
    private Boolean useResourcesAppt;
    private Boolean useOnlineStore;
    private Boolean useClientPhotos;
    private Boolean useClientPhotos1;
    private Boolean useOnlineStore1;
    private String studioCountryCode;
    private String locationCountryCode;
    /**
     * An Integer passed through unchanged, so getUseRegionCurrency returns null when it was never
     * set; callers unboxing it into an int must check for that first.
     */
    private Integer useRegionCurrency;
    private Boolean apptVariableEndTime;
    private Boolean apptDirectConfirm;
    private Boolean apptRequireResource;
    private Boolean apptEnableSmartBooking;
    private Boolean apptStartByBookTime;
    private Boolean showFullTrnName;
    private Boolean showLiability;
    private Boolean allowSignup;
    private Boolean useStates;
    private Boolean enableOnlineStore;
    private Boolean enableFacebookLogin;
    private Boolean subsInRed;

    public String getStudioLocale() {
        return studioLocale;
    }

    public void setStudioLocale(String studioLocale) {
        this.studioLocale = studioLocale;
    }


    /**
     * Boolean.TRUE.equals gives true only for a stored TRUE: null and FALSE both give false, and
     * the call cannot throw on null; the other boolean getters below use the same pattern.
     */
    public boolean getAutoEmail() {
        return Boolean.TRUE.equals(autoEmail);
    }

    public void setAutoEmail(Boolean autoEmail) {
        this.autoEmail = autoEmail;
    }

    public boolean getUseResources() {
        return Boolean.TRUE.equals(useResources);
    }

    public void setUseResources(Boolean useResources) {
        this.useResources = useResources;
    }

    public boolean getUseResourcesAppt() {
        return Boolean.TRUE.equals(useResourcesAppt);
    }

    public void setUseResourcesAppt(Boolean useResourcesAppt) {
        this.useResourcesAppt = useResourcesAppt;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getTimeZoneOffsetMin() {
        return timeZoneOffsetMin;
    }

    public void setTimeZoneOffsetMin(String timeZoneOffsetMin) {
        this.timeZoneOffsetMin = timeZoneOffsetMin;
    }

    public String getDisplayTimeOffset() {
        return displayTimeOffset;
    }

    public void setDisplayTimeOffset(String displayTimeOffset) {
        this.displayTimeOffset = displayTimeOffset;
    }

    public boolean getUseOnlineStore() {
        return Boolean.TRUE.equals(useOnlineStore);
    }

    public void setUseOnlineStore(Boolean useOnlineStore) {
        this.useOnlineStore = useOnlineStore;
    }

    public boolean getUseClientPhotos() {
        return Boolean.TRUE.equals(useClientPhotos);
    }

    public void setUseClientPhotos(Boolean useClientPhotos) {
        this.useClientPhotos = useClientPhotos;
    }

    /**
     * Splits on hyphens and uses the first two parts as language and country, so "en-US" gives
     * Locale("en", "US") and "en-US-x" also gives Locale("en", "US"), with the rest ignored. A
     * null input, or one with no hyphen such as "en", returns null, so callers must handle a null
     * Locale.
     */
    public static Locale getLocale(String studioLocale) {
        String[] localeInfo = studioLocale != null ? studioLocale.split("-") : null;
        // String.split drops trailing empty parts, so "en-" yields one part and returns null here,
        // while "-US" yields two parts and reaches the constructor with an empty language.
        if (localeInfo == null || !(localeInfo.length > 1)) {
            return null;
        }

        return new Locale(localeInfo[0], localeInfo[1]);
    }

    public String getStudioCountryCode() {
        return studioCountryCode;
    }

    public void setStudioCountryCode(String studioCountryCode) {
        this.studioCountryCode = studioCountryCode;
    }

    public Integer getUseRegionCurrency() {
        return useRegionCurrency;
    }

    public void setUseRegionCurrency(Integer useRegionCurrency) {
        this.useRegionCurrency = useRegionCurrency;
    }

    public String getLocationCountryCode() {
        return locationCountryCode;
    }

    public void setLocationCountryCode(String locationCountryCode) {
        this.locationCountryCode = locationCountryCode;
    }

    public boolean getApptVariableEndTime() {
        return Boolean.TRUE.equals(apptVariableEndTime);
    }

    public void setApptVariableEndTime(Boolean apptVariableEndTime) {
        this.apptVariableEndTime = apptVariableEndTime;
    }

    public boolean getApptDirectConfirm() {
        return Boolean.TRUE.equals(apptDirectConfirm);
    }

    public void setApptDirectConfirm(Boolean apptDirectConfirm) {
        this.apptDirectConfirm = apptDirectConfirm;
    }

    public boolean getApptRequireResource() {
        return Boolean.TRUE.equals(apptRequireResource);
    }

    public void setApptRequireResource(Boolean apptRequireResource) {
        this.apptRequireResource = apptRequireResource;
    }

    public boolean getApptEnableSmartBooking() {
        return Boolean.TRUE.equals(apptEnableSmartBooking);
    }

    public void setApptEnableSmartBooking(Boolean apptEnableSmartBooking) {
        this.apptEnableSmartBooking = apptEnableSmartBooking;
    }


    /**
     * Unlike the other flag getters this returns the stored Boolean unchanged, so it can return
     * null, and unboxing that result into a boolean throws NullPointerException.
     */
    public Boolean getApptStartByBookTime() {
        return this.apptStartByBookTime;
    }

    public void setApptStartByBookTime(Boolean apptStartByBookTime) {
        this.apptStartByBookTime = apptStartByBookTime;
    }

    public boolean getShowFullTrnName() {
        return Boolean.TRUE.equals(showFullTrnName);
    }

    public void setShowFullTrnName(Boolean showFullTrnName) {
        this.showFullTrnName = showFullTrnName;
    }

    public boolean getShowLiability() {
        return Boolean.TRUE.equals(showLiability);
    }

    public void setShowLiability(Boolean showLiability) {
        this.showLiability = showLiability;
    }

    public boolean getAllowSignup() {
        return Boolean.TRUE.equals(allowSignup);
    }

    public void setAllowSignup(Boolean allowSignup) {
        this.allowSignup = allowSignup;
    }

    public boolean getUseStates() {
        return Boolean.TRUE.equals(useStates);
    }

    public void setUseStates(Boolean useStates) {
        this.useStates = useStates;
    }

    public boolean getUseClientPhotos1() {
        return Boolean.TRUE.equals(useClientPhotos1);
    }

    public void setUseClientPhotos1(Boolean useClientPhotos1) {
        this.useClientPhotos1 = useClientPhotos1;
    }

    public boolean getUseOnlineStore1() {
        return Boolean.TRUE.equals(useOnlineStore1);
    }

    public void setUseOnlineStore1(Boolean useOnlineStore1) {
        this.useOnlineStore1 = useOnlineStore1;
    }

    public boolean getEnableOnlineStore() {
        return Boolean.TRUE.equals(enableOnlineStore);
    }

    public void setEnableOnlineStore(Boolean enableOnlineStore) {
        this.enableOnlineStore = enableOnlineStore;
    }

    public boolean getEnableFacebookLogin() {
        return Boolean.TRUE.equals(enableFacebookLogin);
    }

    public void setEnableFacebookLogin(Boolean enableFacebookLogin) {
        this.enableFacebookLogin = enableFacebookLogin;
    }

    public boolean getSubsInRed() { return Boolean.TRUE.equals(subsInRed); }

    /**
     * The setter normalises its argument and stores false for null, so once this is called the
     * field is never null and toString shows false rather than null.
     */
    public void setSubsInRed(Boolean subsInRed) { this.subsInRed = Boolean.TRUE.equals(subsInRed); }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so unset Boolean and Integer
        // fields print as null; the order follows neither the declarations nor the getters.
        return "LocationCountryCode[AutoEmail=" + autoEmail + ", UseResources=" + useResources + ", UseResourcesAppt=" + useResourcesAppt +
                ", StudioLocale=" + studioLocale + ", TimeZoneOffset=" + timeZoneOffset +
                ", TimeZoneOffsetMin=" + timeZoneOffsetMin + ", DisplayTimeOffset=" + displayTimeOffset +
                ", UseOnlineStore=" + useOnlineStore + ", UseClientPhotos=" + useClientPhotos +
                ", StudioCountryCode=" + studioCountryCode + ", LocationCountryCode=" + locationCountryCode +
                ", useRegionCurrency=" + useRegionCurrency +
                ", ApptVariableEndTime=" + apptVariableEndTime +
                ", ApptDirectConfirm=" + apptDirectConfirm +
                ", ApptRequireResource=" + apptRequireResource +
                ", ApptEnableSmartBooking=" + apptEnableSmartBooking +
                ", ShowFullTrnName=" + showFullTrnName +
                ", ShowLiability=" + showLiability +
                ", ApptStartByBookTime=" + apptStartByBookTime +
                ", AllowSignup=" + allowSignup +
                ", UseStates=" + useStates +
                ", UseClientPhotos1=" + useClientPhotos1 +
                ", UseOnlineStore1=" + useOnlineStore1 +
                ", EnableOnlineStore=" + enableOnlineStore +
                ", EnableFacebookLogin=" + enableFacebookLogin +
                ",SubsInRed=" + subsInRed +
                "]";
    }


}
