/*
 * Exposes app-wide settings as static fields, each read once from AppSettings when the class is
 * first loaded, so later changes to the properties are not seen here. All of them are final except
 * ownerId, which can be reassigned at runtime. Some lookups supply fallbacks (support URLs, a
 * darkening factor, a picker size). The comma-separated program and service lists are split into
 * arrays here so callers can scan them directly.
 */
package com.weldaza.fma.config;

import com.weldaza.fma.util.AppSettings;

public class AppConfig {

    // Everything below this line should be pulled from the properties file
    public static String ownerId = AppSettings.getProperty("fma.customizations.ownerId");

    public static final String webPaymentUrl = AppSettings.getProperty("mbo.application.web_payment");

    public static final String webLogoutUrl = AppSettings.getProperty("mbo.application.web_logout");

    /**
     * The default is null when the key is absent, so callers must check before opening the FAQ
     * link.
     */
    public static final String faqUrl = AppSettings.getPropertyOrDefault("fma.settings.faq", (String) null);

    /**
     * Falls back to the platform's public page when the app does not set its own.
     */
    public static final String privacyPolicyUrl = AppSettings.getPropertyOrDefault("fma.settings.mb_login_tos", "https://www.studio-platform.example/privacy-policy");

    public static final String serviceCloudUrl = AppSettings.getPropertyOrDefault("fma.settings.mb_service_cloud"
    , "https://www.studio-platform.example/faq/brandedapp/Android/");

    public static final String flurryKey = AppSettings.getProperty("fma.flurry_key");

    public static final String gcmProjectId = AppSettings.getProperty("fma.gcm_project_id");

    /*
    Whether the address is hidden in the calendar
    */
    public static final boolean hideCalendarAddress = AppSettings.getBooleanProperty("fma.customizations.hideCalendarAddress");

    /*
    Whether unavailable enrollments are shown
    */
    public static final boolean showUnavailableEnrollments = AppSettings.getBooleanProperty("fma.customizations.showUnavailableEnrollments");

    public static final boolean disableCheckout = AppSettings.getBooleanProperty("fma.customizations.disableCheckout");

    public static final boolean disablePhoneFormatting = AppSettings.getBooleanProperty("fma.customizations.disablePhoneFormatting");

    public static final boolean showSessionTypeNameInSchedule = AppSettings.getBooleanProperty("fma.customizations.showSessionTypeNameInSchedule");

    public static final boolean disableCoppaAgeRestriction = AppSettings.getBooleanProperty("fma.customizations.disableCOPPAAgeRestriction");

    public static final boolean homeLocationRequired = AppSettings.getBooleanProperty("fma.customizations.homeLocationRequired");

    public static final float scheduleTimeBoxDarkening = AppSettings.getFloatProperty("fma.customizations.scheduleTimeBoxDarkening", 0.9f);

    public static final int maxItemsInQuickPicker = AppSettings.getIntegerProperty("fma.customizations.maxItemsInQuickPicker", 30);

    public static final boolean useCustomShareMessage = AppSettings.getBooleanProperty("fma.customizations.useCustomShareMessage");

    // Comma-separated lists from the properties file
    public static final String[] excludeProgramIds = AppSettings.getProperty("fma.customizations.excludeProgramIDs").split(",");

    public static final String[] excludeProgramIdsOnEnrollmentTab = AppSettings.getProperty("fma.customizations.excludeProgramIDsOnEnrollmentTab").split(",");

    /**
     * The value is lowercased before splitting, so every filter entry is lowercase and lookups
     * should compare lowercased names.
     */
    public static final String[] buyServicesFilter = AppSettings.getProperty("fma.customizations.buyServicesFilter").toLowerCase().split(",");
}
