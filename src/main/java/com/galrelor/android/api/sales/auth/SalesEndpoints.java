/*
 * Builds absolute request URLs for the sales API. Cart, checkout, catalog feed, package and
 * discount paths are built on the environment's connect URL. Payment-method paths are built on its
 * payments URL under "Connect/". Each method reads its base from SalesApi.getEnvironment() on
 * every call, so a changed environment shows up in the next URL with no cached state. Most methods
 * only fill a path template with String.format, while the schedule-item and OData catalog methods
 * use android.net.Uri to attach query parameters.
 */
package com.galrelor.android.api.sales.auth;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.galrelor.android.api.common.odata.ODataUriBuilder;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;
import com.galrelor.android.util.time.FastDateFormat;

import java.util.Locale;

/**
 * Every template puts the base right before its first segment with no separator, so the base URL
 * must end with its own slash. Site ids go through %d with Locale.US, so they come out as ASCII
 * digits whatever the device language.
 */
public class SalesEndpoints {
    private static final FastDateFormat timestampFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static String cartItemsUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Items",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    /**
     * String ids passed as %s are inserted as they are, without percent-encoding. For site 12 and
     * id "abc", the result is the connect base followed by "Sales/12/Carts/Items/abc".
     */
    public static String cartItemUrl(int siteId, String id) {
        return String.format(Locale.US, "%sSales/%d/Carts/Items/%s",
                SalesApi.getEnvironment().getConnectUrl(), siteId, id);
    }

    public static String cartPaymentsUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Payments",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    /**
     * The payment id comes before the site id here, the reverse of cartItemUrl's argument order.
     */
    public static String cartPaymentUrl(String id, int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Payments/%s",
                SalesApi.getEnvironment().getConnectUrl(), siteId, id);
    }

    public static String cartUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    public static String checkoutUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Checkout",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    /**
     * Payment-method paths use the payments base and a "Connect/" segment instead of the connect
     * base and "Sales/".
     */
    public static String shoppingPaymentMethodsUrl(int siteId) {
        return String.format(Locale.US, "%sConnect/%d/PaymentMethods/Shopping",
                SalesApi.getEnvironment().getPaymentsUrl(), siteId);
    }

    public static String paymentConfigurationUrl(int siteId) {
        return String.format(Locale.US, "%sConnect/%d/PaymentMethods/Configuration",
                SalesApi.getEnvironment().getPaymentsUrl(), siteId);
    }

    public static String creditCardUrl(int siteId) {
        return String.format(Locale.US, "%sConnect/%d/PaymentMethods/CreditCard",
                SalesApi.getEnvironment().getPaymentsUrl(), siteId);
    }

    /**
     * As in cartPaymentUrl, the card id comes first and the site id second.
     */
    public static String giftCardUrl(String id, int siteId) {
        return String.format(Locale.US, "%sConnect/%d/PaymentMethods/GiftCard/%s",
                SalesApi.getEnvironment().getPaymentsUrl(), siteId, id);
    }

    public static String catalogFeedODataUrl(int siteId, ODataFilters filters, ODataOrderBy orderBys) {
        String baseUrl = String.format(Locale.US, "%sSales/%d/CatalogFeed/OData",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
        // Parsing into a Uri.Builder lets the OData helpers add query parameters to the base URL.
        // The builder each helper returns is reassigned, and filters are applied before ordering.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder = ODataUriBuilder.appendFilters(builder, filters);
        builder = ODataUriBuilder.appendOrderBy(builder, orderBys);

        return builder.toString();
    }

    public static String appointmentCatalogUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/CatalogFeed/Appointment",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    public static String scheduleItemCatalogUrl(int siteId, int scheduleItemId, @NonNull CServiceCategoryType itemType) {
        String baseUrl = String.format(Locale.US, "%sSales/%d/CatalogFeed/ScheduleItem",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        // appendQueryParameter percent-encodes each value, and the category is sent as its
        // String.valueOf text. For schedule item 42, the query starts
        // "?scheduleItemId=42&serviceCategoryType=".
        builder.appendQueryParameter("scheduleItemId", String.valueOf(scheduleItemId));
        builder.appendQueryParameter("serviceCategoryType", String.valueOf(itemType));
        return builder.toString();
    }

    public static String catalogFeedUrl(int siteId, String catalogFeedId, int skip, int top) {
        // Here the query is written into the format string itself, so catalogFeedId lands in the
        // path unencoded. Site 7, feed "abc", skip 20 and top 10 give
        // "Sales/7/CatalogFeed/abc?skip=20&top=10" after the base.
        String baseUrl = String.format(Locale.US, "%sSales/%d/CatalogFeed/%s?skip=%d&top=%d",
                SalesApi.getEnvironment().getConnectUrl(), siteId, catalogFeedId, skip, top);
        return Uri.parse(baseUrl).toString();
    }

    public static String packagesCartUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Packages",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    public static String packageContractSignatureUrl(int siteId, String itemId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Packages/%s/ContractSignature",
                SalesApi.getEnvironment().getConnectUrl(), siteId, itemId);
    }

    public static String promotionsUrl(int siteId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Discounts/Promotions",
                SalesApi.getEnvironment().getConnectUrl(), siteId);
    }

    public static String discountUrl(int siteId, String discountId) {
        return String.format(Locale.US, "%sSales/%d/Carts/Discounts/%s",
                SalesApi.getEnvironment().getConnectUrl(), siteId, discountId);
    }
}
