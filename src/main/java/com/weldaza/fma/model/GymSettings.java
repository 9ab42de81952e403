/*
 * Carries a serializable set of per-gym feature switches, sort orders, counts, a barcode format, a
 * feedback address and id filters. Each one is read and written through a plain getter and setter,
 * and no logic links one field to another. Boolean and Integer settings are boxed, so a value that
 * was never set stays null. A handful of getters turn that null into false while the rest hand it
 * straight back, so a caller has to know which kind it calls before unboxing. Both sort orders
 * start at PRICE_ASC and every other field starts null.
 */
package com.weldaza.fma.model;

import android.support.annotation.NonNull;

import com.weldaza.fma.model.enums.CatalogFeedItemPackageSortOrder;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.StringUtils;
import com.google.zxing.BarcodeFormat;

import java.io.Serializable;
import java.util.List;

/**
 * Contains yes/no, true/false, int, and string settings that are used to control the behavior of certain features within
 * the app.
 */
public class GymSettings implements Serializable
{
    /**
     * Fixed so that Java serialization keeps accepting previously written instances across
     * compatible field changes; changing this number makes those stored or passed instances fail
     * to deserialize with an InvalidClassException.
     */
    private static final long       serialVersionUID                       = 8672111847565588877L;

    /**
     * Unset counts as off, because isInstructorNameAvailable reads null as false.
     */
    private Boolean                 instructorNameAvailable;

    /**
     * Handed back unchanged by isSpaceInClassAvailable, so it can be null.
     */
    private Boolean                 spaceInClassAvailable;

    /**
     * Raw Boolean read through isClassDurationAvailable, which can return null.
     */
    private Boolean                 classDurationAvailable;

    private Boolean                 allowMobileSignup;

    /**
     * Null until set, and isRecurringReservations returns it unchanged.
     */
    private Boolean                 recurringReservations;

    /**
     * isAndroidEnabled folds null and FALSE into a primitive false.
     */
    private Boolean                 androidEnabled;

    /**
     * A ZXing barcode format; nothing here picks a default, so it stays null until setBarcodeType
     * runs.
     */
    private BarcodeFormat           barcodeType;

    /**
     * Starts at PRICE_ASC so a new instance already has an order before any setter runs; passing
     * null to the setter still replaces it with null.
     */
    private GetServicesSortOrder    getServicesSortOrder                   = GetServicesSortOrder.PRICE_ASC;

    /**
     * Same default as getServicesSortOrder, and it can likewise be overwritten with null.
     */
    private CatalogFeedItemPackageSortOrder catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.PRICE_ASC;

    /**
     * Plain text with no validation here; null until set.
     */
    private String                  feedbackEmail;

    /**
     * No range is checked, so zero, negative or null values pass through the setter and getter
     * unchanged.
     */
    private Integer                 appointmentsDescriptionLines;

    /**
     * enableWorkshops, enableAppointments and enableClasses all start null and their getters
     * return that null, so at this level none of them is on or off by default.
     */
    private Boolean                 enableWorkshops;

    private Boolean                 enableAppointments;

    private Boolean                 enableClasses;

    private Boolean                 enableMyInfoAppointments;

    private Boolean                 groupAppointmentsPrograms;

    private Boolean                 sortAppointmentsByDate;

    private Boolean                 enableBuyServicesTab;

    private Boolean                 enableWhatshotTab;

    private Boolean                 forceWebPayments;

    private Boolean                 showWorkshopsInClassesTab;

    private Boolean                 allowEditProfile;

    private Boolean                 hideUserPhoto;

    private Boolean                 hideIdCard;

    private Boolean                 hideMyWaitlists;

    private Boolean                 hideMyPurchases;

    private Boolean                 hideMyAccount;

    private Boolean                 hideMyAttendance;

    /**
     * getEnableCreateAccount returns false, not null, while this is unset.
     */
    private Boolean                 enableCreateAccount;

    private Boolean                 allowWorkshopsSignUp;
    
    private Boolean                  perkvilleEnabled;
    
    /**
     * Read as false when null by getSendLocationIDOnCheckout.
     */
    private Boolean                sendLocationIDOnCheckout;
    
    /**
     * Returned unchanged by getDisableCCPayments, so null is possible.
     */
    private Boolean                 disableCCPayments;

    /**
     * getHideMyProfile treats null as false.
     */
    private Boolean                 hideMyProfile;

    private Boolean                 showQuickPicker;

    /**
     * getHideMap treats null as false.
     */
    private Boolean                 hideMap;

    /**
     * Boxed and returned as-is, so null means not set; no bound is enforced.
     */
    private Integer                 appointmentsDaysAhead;

    private Boolean                 hideWaitlistConfirmInfo;

    private Boolean                 hideLogin;

    private Boolean                 hideFacebookLogin;

    private Boolean                 allowAppointmentsSignUp;

    /**
     * This flag and the next three are boxed and returned raw by their getters.
     */
    private Boolean                 disableMBOTabsClasses;

    private Boolean                 disableMBOTabsAppointments;

    private Boolean                 disableMBOTabsWorkshops;

    private Boolean                 disableMBOTabsManagement;

    /**
     * Returned as-is like appointmentsDaysAhead, so it can be null and is not range-checked.
     */
    private Integer                 classesDaysAhead;

    private Boolean                 hideScheduleFilter;

    /**
     * getEnableLiveEdit substitutes Boolean.FALSE while this is null.
     */
    private Boolean                 enableLiveEdit;

    private Boolean                 disableForgotPassword;

    /**
     * Null until set, and the getter does not substitute a screen.
     */
    private DefaultScreenEnum     defaultScreen;

    private Boolean                 hideCanceledClasses;

    private Boolean                 hideClassRoomInformation;

    private Boolean                 hideAppointmentLength;

    private Boolean                 disableGPSSignIn;

    /**
     * Kept by reference: the setter stores the caller's array and the getter returns that same
     * array, so editing its elements later changes this setting as well.
     */
    private String[]                serviceCategoriesIdsFilter;

    /**
     * Also kept by reference, so changes made to the list after setMboTabsBlacklist show up here.
     */
    private List<Integer>           mboTabsBlacklist;

    /**
     * Neither a unit nor a range is enforced here; null until set.
     */
    private Integer selfCheckinRadius;

    private Integer selfCheckinAlarmMin;

    /**
     * Returned raw by its getter, so null until set.
     */
    private Boolean hideMembershipProfileInfo;

    private Boolean showClassTypeInDetail;

    private Boolean disableAddToCalendar;

    /**
     * getDisableReviewsTab reports false while this is null.
     */
    private Boolean disableReviewsTab;

    public boolean isInstructorNameAvailable()
    {
        // The null test runs first so the unboxing after && never meets null: null gives false,
        // FALSE gives false, TRUE gives true.
        return instructorNameAvailable != null && instructorNameAvailable;
    }

    /**
     * Accepts null, which turns the setting back to off as seen through the getter.
     */
    public void setInstructorNameAvailable(Boolean instructorNameAvailable)
    {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    /**
     * Returns the boxed field, so a fresh instance yields null, and using it directly in an if
     * statement throws NullPointerException.
     */
    public Boolean isSpaceInClassAvailable()
    {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(Boolean spaceInClassAvailable)
    {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    public Boolean isClassDurationAvailable()
    {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(Boolean classDurationAvailable)
    {
        this.classDurationAvailable = classDurationAvailable;
    }

    /**
     * May return null, as with the other raw getters; compare with Boolean.TRUE.equals when an
     * unset value should count as off.
     */
    public Boolean isAllowMobileSignup()
    {
        return this.allowMobileSignup;
    }

    public void setAllowMobileSignup(Boolean allowMobileSignup)
    {
        this.allowMobileSignup = allowMobileSignup;
    }

    public Boolean isRecurringReservations()
    {
        return recurringReservations;
    }

    /**
     * Boolean.TRUE.equals already returns false for null, so both null and FALSE give false; the
     * primitive result can go straight into a condition.
     */
    public boolean isAndroidEnabled() {
        return androidEnabled != null && Boolean.TRUE.equals(androidEnabled);
    }

    public void setAndroidEnabled(Boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    /**
     * Stores the given array itself, not a copy, and accepts null.
     */
    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    /**
     * Returns the stored list itself; a caller that modifies it changes this object's setting.
     */
    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    public void setMboTabsBlacklist(List<Integer> mboTabsBlacklist) {
        this.mboTabsBlacklist = mboTabsBlacklist;
    }

    public void setRecurringReservations(Boolean recurringReservations)
    {
        this.recurringReservations = recurringReservations;
    }

    /**
     * May be null when no format was ever set.
     */
    public BarcodeFormat getBarcodeType()
    {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeFormat barcodeType)
    {
        this.barcodeType = barcodeType;
    }

    public CatalogFeedItemPackageSortOrder getCatalogFeedItemPackageSortOrder()
    {
        return catalogFeedItemPackageSortOrder;
    }

    /**
     * Accepts null, which replaces the PRICE_ASC default rather than restoring it.
     */
    public void setCatalogFeedItemPackageSortOrder(CatalogFeedItemPackageSortOrder catalogFeedItemPackageSortOrder)
    {
        this.catalogFeedItemPackageSortOrder = catalogFeedItemPackageSortOrder;
    }

    /**
     * PRICE_ASC unless a setter replaced it, possibly with null.
     */
    public GetServicesSortOrder getGetServicesSortOrder()
    {
        return getServicesSortOrder;
    }

    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder)
    {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    public String getFeedbackEmail()
    {
        return feedbackEmail;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setFeedbackEmail(String feedbackEmail)
    {
        this.feedbackEmail = feedbackEmail;
    }

    /**
     * Null when not set; unboxing into an int at that point throws NullPointerException.
     */
    public Integer getAppointmentsDescriptionLines()
    {
        return appointmentsDescriptionLines;
    }

    public void setAppointmentsDescriptionLines(Integer appointmentsDescriptionLines)
    {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    public Boolean getEnableWorkshops()
    {
        return enableWorkshops;
    }

    public void setEnableWorkshops(Boolean enableWorkshops)
    {
        this.enableWorkshops = enableWorkshops;
    }

    public Boolean getEnableAppointments()
    {
        return enableAppointments;
    }

    public void setEnableAppointments(Boolean enableAppointments)
    {
        this.enableAppointments = enableAppointments;
    }

    public Boolean getEnableClasses()
    {
        return enableClasses;
    }

    public void setEnableClasses(Boolean enableClasses)
    {
        this.enableClasses = enableClasses;
    }

    public Boolean getEnableMyInfoAppointments()
    {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(Boolean enableMyInfoAppointments)
    {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public Boolean getGroupAppointmentsPrograms()
    {
        return groupAppointmentsPrograms;
    }

    public void setGroupAppointmentsPrograms(Boolean groupAppointmentsPrograms)
    {
        this.groupAppointmentsPrograms = groupAppointmentsPrograms;
    }

    public Boolean getSortAppointmentsByDate()
    {
        return sortAppointmentsByDate;
    }

    public void setSortAppointmentsByDate(Boolean sortAppointmentsByDate)
    {
        this.sortAppointmentsByDate = sortAppointmentsByDate;
    }

    public Boolean getEnableBuyServicesTab()
    {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(Boolean enableBuyServicesTab)
    {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public Boolean getEnableWhatshotTab()
    {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(Boolean enableWhatshotTab)
    {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    public Boolean getForceWebPayments()
    {
        return forceWebPayments;
    }

    public void setForceWebPayments(Boolean forceWebPayments)
    {
        this.forceWebPayments = forceWebPayments;
    }

    public Boolean getShowWorkshopsInClassesTab()
    {
        return showWorkshopsInClassesTab;
    }

    public void setShowWorkshopsInClassesTab(Boolean showWorkshopsInClassesTab)
    {
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
    }

    public Boolean getHideUserPhoto()
    {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(Boolean hideUserPhoto)
    {
        this.hideUserPhoto = hideUserPhoto;
    }

    public Boolean getHideIdCard()
    {
        return hideIdCard;
    }

    public void setHideIdCard(Boolean hideIdCard)
    {
        this.hideIdCard = hideIdCard;
    }

    public Boolean getAllowEditProfile()
    {
        return allowEditProfile;
    }

    public void setAllowEditProfile(Boolean allowEditProfile)
    {
        this.allowEditProfile = allowEditProfile;
    }

    public Boolean getHideMyWaitlists()
    {
        return hideMyWaitlists;
    }

    public void setHideMyWaitlists(Boolean hideMyWaitlists)
    {
        this.hideMyWaitlists = hideMyWaitlists;
    }

    public Boolean getHideMyPurchases()
    {
        return hideMyPurchases;
    }

    public void setHideMyPurchases(Boolean hideMyPurchases)
    {
        this.hideMyPurchases = hideMyPurchases;
    }

    public Boolean getHideMyAccount()
    {
        return hideMyAccount;
    }

    public void setHideMyAccount(Boolean hideMyAccount)
    {
        this.hideMyAccount = hideMyAccount;
    }

    public Boolean getHideMyAttendance()
    {
        return hideMyAttendance;
    }

    public void setHideMyAttendance(Boolean hideMyAttendance)
    {
        this.hideMyAttendance = hideMyAttendance;
    }

    public Boolean getEnableCreateAccount()
    {
        // Unlike most Boolean getters here, this never returns null: an unset field becomes false,
        // so the boxed result can be unboxed without a check.
        return enableCreateAccount != null ? enableCreateAccount : false;
    }

    public void setEnableCreateAccount(Boolean enableCreateAccount)
    {
        this.enableCreateAccount = enableCreateAccount;
    }

    /**
     * Returns the raw field, so null is possible, unlike the create-account getter above.
     */
    public Boolean isAllowWorkshopsSignUp()
    {
        return allowWorkshopsSignUp;
    }

    public void setAllowWorkshopsSignUp(Boolean allowWorkshopsSignUp)
    {
        this.allowWorkshopsSignUp = allowWorkshopsSignUp;
    }
    
    /**
     * The annotation holds because of the fallback below: null becomes false, so the boxed result
     * is never null.
     */
    @NonNull
    public Boolean isPerkvilleEnabled() {
        return perkvilleEnabled != null ? perkvilleEnabled : false;
    }

    /**
     * Null stored here still reads as false through isPerkvilleEnabled.
     */
    public void setPerkvilleEnabled(Boolean perkvilleEnabled) {
        this.perkvilleEnabled = perkvilleEnabled;
    }

    public Boolean getSendLocationIDOnCheckout(){
        // The && expression is primitive, so null gives false and the result is autoboxed back
        // into a non-null Boolean.
        return sendLocationIDOnCheckout != null && sendLocationIDOnCheckout;
    }
    
    public void setSendLocationIDOnCheckout(Boolean sendLocationIDOnCheckout){
        this.sendLocationIDOnCheckout = sendLocationIDOnCheckout;
    }
    
    /**
     * Raw field; null when unset.
     */
    public Boolean getDisableCCPayments(){
        return disableCCPayments;
    }
    
    public void setDisableCCPayments(Boolean disableCCPayments){
        this.disableCCPayments = disableCCPayments;
    }

    public Boolean getHideMyProfile()
    {
        // Short-circuit guard: null gives false, so the result is never null.
        return hideMyProfile != null && hideMyProfile;
    }

    public void setHideMyProfile(Boolean hideMyProfile)
    {
        this.hideMyProfile = hideMyProfile;
    }

    public Boolean getShowQuickPicker()
    {
        return showQuickPicker;
    }

    public void setShowQuickPicker(Boolean showQuickPicker)
    {
        this.showQuickPicker = showQuickPicker;
    }

    public Boolean getHideMap()
    {
        // Same guard as getHideMyProfile: null gives false.
        return hideMap != null && hideMap;
    }

    public void setHideMap(Boolean hideMap)
    {
        this.hideMap = hideMap;
    }

    /**
     * Null when unset; a caller unboxing to int needs its own fallback first.
     */
    public Integer getAppointmentsDaysAhead()
    {
        return appointmentsDaysAhead;
    }

    public void setAppointmentsDaysAhead(Integer appointmentsDaysAhead)
    {
        this.appointmentsDaysAhead = appointmentsDaysAhead;
    }

    public Boolean getHideWaitlistConfirmInfo()
    {
        return hideWaitlistConfirmInfo;
    }

    public void setHideWaitlistConfirmInfo(Boolean hideWaitlistConfirmInfo)
    {
        this.hideWaitlistConfirmInfo = hideWaitlistConfirmInfo;
    }

    public Boolean getHideLogin()
    {
        return hideLogin;
    }

    public void setHideLogin(Boolean hideLogin)
    {
        this.hideLogin = hideLogin;
    }

    public Boolean getHideFacebookLogin()
    {
        return hideFacebookLogin;
    }

    public void setHideFacebookLogin(Boolean hideFacebookLogin)
    {
        this.hideFacebookLogin = hideFacebookLogin;
    }

    public Boolean getAllowAppointmentsSignUp()
    {
        return allowAppointmentsSignUp;
    }

    public void setAllowAppointmentsSignUp(Boolean allowAppointmentsSignUp)
    {
        this.allowAppointmentsSignUp = allowAppointmentsSignUp;
    }

    /**
     * The four disableMBOTabs getters each return their raw field, so any of them can be null
     * independently of the others.
     */
    public Boolean getDisableMBOTabsClasses()
    {
        return disableMBOTabsClasses;
    }

    public void setDisableMBOTabsClasses(Boolean disableMBOTabsClasses)
    {
        this.disableMBOTabsClasses = disableMBOTabsClasses;
    }

    public Boolean getDisableMBOTabsAppointments()
    {
        return disableMBOTabsAppointments;
    }

    public void setDisableMBOTabsAppointments(Boolean disableMBOTabsAppointments)
    {
        this.disableMBOTabsAppointments = disableMBOTabsAppointments;
    }

    public Boolean getDisableMBOTabsWorkshops()
    {
        return disableMBOTabsWorkshops;
    }

    public void setDisableMBOTabsWorkshops(Boolean disableMBOTabsWorkshops)
    {
        this.disableMBOTabsWorkshops = disableMBOTabsWorkshops;
    }

    /**
     * Null when unset, like appointmentsDaysAhead.
     */
    public Integer getClassesDaysAhead()
    {
        return classesDaysAhead;
    }

    public void setClassesDaysAhead(Integer classesDaysAhead)
    {
        this.classesDaysAhead = classesDaysAhead;
    }

    public Boolean getDisableMBOTabsManagement()
    {
        return disableMBOTabsManagement;
    }

    public void setDisableMBOTabsManagement(Boolean disableMBOTabsManagement)
    {
        this.disableMBOTabsManagement = disableMBOTabsManagement;
    }

    public Boolean getHideScheduleFilter()
    {
        return hideScheduleFilter;
    }

    public void setHideScheduleFilter(Boolean hideScheduleFilter)
    {
        this.hideScheduleFilter = hideScheduleFilter;
    }

    public Boolean getEnableLiveEdit()
    {
        // Returns the shared Boolean.FALSE constant when unset, so the result is never null.
        return enableLiveEdit != null ? enableLiveEdit : Boolean.FALSE;
    }

    /**
     * Passing null makes getEnableLiveEdit report FALSE again.
     */
    public void setEnableLiveEdit(Boolean enableLiveEdit)
    {
        this.enableLiveEdit = enableLiveEdit;
    }

    /**
     * Null when unset; callers need their own fallback screen.
     */
    public DefaultScreenEnum getDefaultScreen()
    {
        return defaultScreen;
    }

    public void setDefaultScreen(DefaultScreenEnum defaultScreen)
    {
        this.defaultScreen = defaultScreen;
    }

    public Boolean getHideCanceledClasses()
    {
        return hideCanceledClasses;
    }

    public void setHideCanceledClasses(Boolean hideCanceledClasses)
    {
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public Boolean getHideClassRoomInformation()
    {
        return hideClassRoomInformation;
    }

    public void setHideClassRoomInformation(Boolean hideClassRoomInformation)
    {
        this.hideClassRoomInformation = hideClassRoomInformation;
    }

    public Boolean getDisableForgotPassword()
    {
        return disableForgotPassword;
    }

    public void setDisableForgotPassword(Boolean disableForgotPassword)
    {
        this.disableForgotPassword = disableForgotPassword;
    }

    public Boolean getHideAppointmentLength() { return hideAppointmentLength; }

    public void setHideAppointmentLength(Boolean hideAppointmentLength) { this.hideAppointmentLength = hideAppointmentLength; }

    /**
     * Raw field, so null unless setDisableGPSSignIn ran with a value.
     */
    public Boolean getDisableGPSSignIn() { return disableGPSSignIn; }

    public void setDisableGPSSignIn (Boolean disableGPSSignIn) { this.disableGPSSignIn = disableGPSSignIn; }

    /**
     * Null when unset; the value passes through without any check on sign or size.
     */
    public Integer getSelfCheckinRadius() { return selfCheckinRadius; }

    public void setSelfCheckinRadius(Integer selfCheckinRadius) { this.selfCheckinRadius = selfCheckinRadius; }

    /**
     * Same as selfCheckinRadius: null when unset, with no range check.
     */
    public Integer getSelfCheckinAlarmMin() { return selfCheckinAlarmMin; }

    public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) { this.selfCheckinAlarmMin = selfCheckinAlarmMin; }

    /**
     * Raw field, so null until setHideMembershipProfileInfo gives it a value.
     */
    public Boolean getHideMembershipProfileInfo() { return hideMembershipProfileInfo; }

    public void setHideMembershipProfileInfo(Boolean hideMembershipProfileInfo) { this.hideMembershipProfileInfo = hideMembershipProfileInfo; }

    public Boolean getDisableAddToCalendar() { return disableAddToCalendar; }

    public void setDisableAddToCalendar(Boolean disableAddToCalendar) { this.disableAddToCalendar = disableAddToCalendar; }

    public Boolean getShowClassTypeInDetail() { return showClassTypeInDetail; }

    public void setShowClassTypeInDetail(Boolean showClassTypeInDetail) { this.showClassTypeInDetail = showClassTypeInDetail; }

    /**
     * Guarded like getHideMap, so unset reads as false and the result is never null.
     */
    public Boolean getDisableReviewsTab() { return disableReviewsTab != null && disableReviewsTab; }

    public void setDisableReviewsTab(Boolean disableReviewsTab) { this.disableReviewsTab = disableReviewsTab; }

    /**
     * Prints the raw fields, not the getters, so a setting such as hideMap shows null where
     * getHideMap() would report false. String concatenation turns each null into the text null;
     * the sort orders and barcode format print through their own toString, and mboTabsBlacklist
     * through the list's.
     */
    @Override
    public String toString() {
        // The array is joined with commas through StringUtils.join, because an array's own
        // toString prints only its type and hash code, not its elements.
        return "GymSettings [instructorName= "+instructorNameAvailable+", allowSignup=" + allowMobileSignup + ", showSpaceAvailableInClass="
               + spaceInClassAvailable + ", showClassDuration=" + classDurationAvailable + ", recurringReservations="
               + recurringReservations + ", barcodeType=" + barcodeType + ", getServicesSortOrder="
               + getServicesSortOrder + ", catalogFeedItemPackageSortOrder=" + catalogFeedItemPackageSortOrder
               + ", feedbackEmail=" + feedbackEmail + ", showClassDuration=" + classDurationAvailable
               + ", recurringReservations=" + recurringReservations + ", appointmentsDescriptionLines="
               + appointmentsDescriptionLines + ", enableWorkshops=" + enableWorkshops + ", enableAppointments="
               + enableAppointments + ", enableClasses=" + enableClasses + ", enableMyInfoAppointments="
               + enableMyInfoAppointments + ", groupAppointmentsPrograms=" + groupAppointmentsPrograms
               + ", sortAppointmentsByDate=" + sortAppointmentsByDate + ", enableBuyServicesTab="
               + enableBuyServicesTab + ", enableWhatshotTab=" + enableWhatshotTab + ", forceWebPayments="
               + forceWebPayments + ", showWorkshopsInClassesTab=" + showWorkshopsInClassesTab
               + ", hideUserPhoto=" + hideUserPhoto + ", hideIdCard=" + hideIdCard
               + ", allowEditProfile=" + allowEditProfile + ", hideMyWaitlists=" + hideMyWaitlists + ", hideMyPurchases="
               + hideMyPurchases + ", hideMyAccount=" + hideMyAccount + ", hideMyAttendance=" + hideMyAttendance
               + ", enableCreateAccount=" + enableCreateAccount + ", allowWorkshopsSignUp=" + allowWorkshopsSignUp
               + ", perkvilleEnabled=" + perkvilleEnabled
               + ", sendLocationIDOnCheckout=" + sendLocationIDOnCheckout
               + ", disableCCPayments=" + disableCCPayments
               + ", hideMyProfile=" + hideMyProfile
               + ", showQuickPicker=" + showQuickPicker + ", hideMap=" + hideMap
               + ", appointmentsDaysAhead=" + appointmentsDaysAhead + ", hideWaitlistConfirmInfo=" + hideWaitlistConfirmInfo
               + ", hideLogin=" + hideLogin + ", hideFacebookLogin=" + hideFacebookLogin + ", allowAppointmentsSignUp="
               + allowAppointmentsSignUp + ", disableMBOTabsClasses=" + disableMBOTabsClasses + ", disableMBOTabsAppointments="
               + disableMBOTabsAppointments + ", disableMBOTabsWorkshops=" + disableMBOTabsWorkshops + ", classesDaysAhead="
               + classesDaysAhead + ", disableMBOTabsManagement=" + disableMBOTabsManagement + ", hideScheduleFilter="
               + hideScheduleFilter + ", enableLiveEdit=" + enableLiveEdit + ", defaultScreen=" + defaultScreen
               + ", hideCanceledClasses=" + hideCanceledClasses + ", hideClassRoomInformation=" + hideClassRoomInformation
               + ", hideAppointmentLength=" + hideAppointmentLength + ", mboTabsBlacklist=" + mboTabsBlacklist
               + ", selfCheckinAlarmMin=" + selfCheckinAlarmMin + ", selfCheckinRadius=" + selfCheckinRadius
               + ", hideMembershipProfileInfo=" + hideMembershipProfileInfo + ", showClassTypeInDetail=" + showClassTypeInDetail
               + ", disableReviewsTab=" + disableReviewsTab + ", serviceCategoriesIdsFilter=[" +  StringUtils.join(serviceCategoriesIdsFilter,",") + "] ]";
    }
}
