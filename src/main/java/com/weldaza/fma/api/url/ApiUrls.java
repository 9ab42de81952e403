/*
 * Builds the path parts of service URLs, which request classes append to the configured base URL.
 * Arguments go into the paths as given, without URL encoding, so each id or email must already be
 * fit to appear in a URL.
 */
package com.weldaza.fma.api.url;

import java.util.Locale;

public class ApiUrls {

    public static String allGymsUrl(String orgId) {
        return String.format((Locale) null, "/api2/all_gym/%1$s", orgId);
    }

    public static String checkUserUrl(String email, String version, int versionNumber) {
        // A null Locale means no localization is applied, so the build number stays in ASCII
        // digits.
        return String.format((Locale) null, "/api2/check_user/%1$s?appVersion=%2$s&build=%3$d", email, version, versionNumber);
    }

    public static String gymUrl(String accessCode) {
        return String.format((Locale) null, "/api2/gym/%1$s", accessCode);
    }

    public static String promosUrl(String accessCode, long promoGroupId) {
        // For example, access code "abc" and group 7 give "/api2/promos/abc/7".
        return String.format((Locale) null, "/api2/promos/%1$s/%2$d", accessCode, promoGroupId);
    }

    public static String androidMessagesUrl(String accessCode, String clientId, int more) {
        StringBuilder sb = new StringBuilder();
        sb.append("gymid=").append(accessCode);
        sb.append("&deviceid=").append(clientId);
        // The page is added only when more is positive: accessCode "abc", clientId "d1" and more 2
        // give "/api2/getAndroidMessages?gymid=abc&deviceid=d1&page=2", while more 0 leaves off
        // "&page=2".
        if (more > 0) sb.append("&page=").append(more);
        return String.format(Locale.US, "%1$s?%2$s", "/api2/getAndroidMessages", sb.toString());
    }

    public static String gcmRegisterUrl() {
        return "/gcm/registerDevice";
    }
    
    public static String gcmUnregisterUrl() {
        return "/gcm/unRegisterDevice";
    }
    
    public static String perksUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/perks/%1$s", samOrganizationId);
    }

    public static String balanceUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/balance/%1$s", samOrganizationId);
    }

    public static String addClientUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/addClient/%1$s", samOrganizationId);
    }

    public static String inviteUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/invite/%1$s", samOrganizationId);
    }

    public static String redeemUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/redeem/%1$s", samOrganizationId);
    }

    public static String vouchersUrl(String samOrganizationId) {
        return String.format(Locale.US, "/perkvilleApi/vouchers/%1$s", samOrganizationId);
    }
}
