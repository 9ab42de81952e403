/*
 * Reads and writes point-of-sale catalog data kept as keyed metadata inside named templates such
 * as "Pricing", "GiftCard" and "GiftCardLayout", matching template names and keys
 * case-insensitively. The price and credit getters chain getTemplateFromPurchaseItem,
 * getValueFromTemplate and parseMetadataBigDecimal, so a missing item, template or key yields
 * null. Gift card helpers decide location availability from the "LocationRestrictions" rule, read
 * layout options for image choices, and copy form values into the layout template in place. Other
 * helpers wrap catalog items in CartItem objects, build appointment search requests and filter
 * catalog feed responses. Every method is static and keeps no state between calls.
 */
package com.galrelor.domain.pos.util;

import android.support.annotation.NonNull;
import android.text.Html;

import com.weldaza.fma.config.FeatureFlags;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.FeedUpdate;
import com.galrelor.android.api.sales.model.pos.GiftCardImageSize;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadata;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataRule;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.catalog.ItemOption;
import com.galrelor.android.api.sales.model.pos.catalog.ItemOptionItem;
import com.galrelor.android.api.sales.model.pos.catalog.ItemRule;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.weldaza.fma.util.DateFormats;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.AppointmentType;
import com.galrelor.domain.Location;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.dataModels.GiftCardViewModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartItemUtil {

    /**
     * Returns the value of the first metadata entry whose key equals the given name, ignoring
     * case. A null template, an empty metadata array or no matching key gives null.
     */
    public static String getValueFromTemplate(ItemMetadataTemplate template, String metadata) {
        if (template == null) {
            return null;
        }

        for (ItemMetadata meta : template.getMetadata()) {
            if (meta.getKey().equalsIgnoreCase(metadata)) {
                return meta.getValue();
            }
        }

        return null;
    }

    /**
     * Only the first entry with a matching key is written; any later entry with the same key keeps
     * its value. A null template or a missing key changes nothing and reports nothing.
     */
    public static void setValueFromTemplate(ItemMetadataTemplate template, String metaKey, String value) {
        if (template == null) {
            return;
        }

        for (ItemMetadata meta : template.getMetadata()) {
            if (meta.getKey().equalsIgnoreCase(metaKey)) {
                meta.setValue(value);
                break;
            }
        }
    }

    /**
     * Uses the same first-match lookup as getValueFromTemplate but returns the entry's rules
     * instead of its value.
     */
    public static ItemMetadataRule[] getMetadataRulesFromTemplate(ItemMetadataTemplate template, String metadata) {
        if (template == null) {
            return null;
        }

        for (ItemMetadata meta : template.getMetadata()) {
            if (meta.getKey().equalsIgnoreCase(metadata)) {
                return meta.getRules();
            }
        }

        return null;
    }

    /**
     * Returns the first template whose name matches, ignoring case, or null for a null item or no
     * match.
     */
    public static ItemMetadataTemplate getTemplateFromPurchaseItem(CatalogItem item, String templateName) {
        if (item == null) {
            return null;
        }

        for (ItemMetadataTemplate template : item.getTemplates()) {
            if (template.getName().equalsIgnoreCase(templateName)) {
                return template;
            }
        }

        return null;
    }

    /**
     * Null when the item, its "Pricing" template or the "Online" key is missing; otherwise the
     * value is parsed by parseMetadataBigDecimal.
     */
    public static BigDecimal getItemOnlinePrice(CatalogItem item) {
        return parseMetadataBigDecimal(CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(item, "Pricing"), "Online"));
    }

    public static BigDecimal getItemRetailPrice(CatalogItem item) {
        return parseMetadataBigDecimal(CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(item, "Pricing"), "Retail"));
    }

    /**
     * A null result means no discount is listed, and getCartItemInfo uses that to clear
     * hasDiscountPrice.
     */
    public static BigDecimal getItemDiscountPrice(CatalogItem item) {
        String discountValueString = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(item, "Pricing"), "Discount");
        return discountValueString == null ? null : parseMetadataBigDecimal(discountValueString);
    }

    public static BigDecimal getGiftCardCreditAmount(CatalogItem item) {
        return parseMetadataBigDecimal(CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(item, "GiftCard"), "Credit"));
    }

    // Values with a comma are parsed as French-formatted numbers, all others as US-formatted.
    public static BigDecimal parseMetadataBigDecimal(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        // The presence of a comma decides the locale. For example, "12,50" is parsed with French
        // rules to 12.5, and "12.50" is parsed with US rules to 12.5. The value passes through a
        // double before becoming a BigDecimal.
        try {
            if (stringValue != null && stringValue.contains(",")) {
                return BigDecimal.valueOf(DecimalFormat.getInstance(Locale.FRANCE).parse(stringValue).doubleValue());
            } else {
                return BigDecimal.valueOf(DecimalFormat.getInstance(Locale.US).parse(stringValue).doubleValue());
            }
        } catch (ParseException e) {
            // Text with no readable leading number gives zero, not null, so callers cannot tell it
            // apart from a stored zero.
            return BigDecimal.ZERO;
        }
    }

    /**
     * Only the first "LocationRestrictions" rule is used, and an item with no such rule is not
     * sold anywhere. A single value of "98", after trimming, allows every location. Otherwise each
     * value is parsed as an int as it stands and compared with locationId; for values {"3","7"},
     * location 7 gives true. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean isGiftCardSoldAtLocation(CatalogItem item, int locationId) {
        ItemRule restrictions = null;
        for (ItemRule itemRule : item.getRules()) {
            if (itemRule.getRule().equalsIgnoreCase("LocationRestrictions")) {
                restrictions = itemRule;
                break;
            }
        }

        if (restrictions != null) {
            if ((restrictions.getValues().length == 1) && (restrictions.getValues()[0].trim()).equalsIgnoreCase("98")) {
                return true;
            }

            for (String restrictedLocationIdString : restrictions.getValues()) {
                int restrictedLocationId = Integer.parseInt(restrictedLocationIdString);
                if (locationId == restrictedLocationId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same restriction test as isGiftCardSoldAtLocation to each item and returns true
     * at the first item that passes. Item types are not checked, and an empty array gives false.
     */
    public static boolean doesLocationHaveGiftCards(CatalogItem[] items, int locationId) {
        for (CatalogItem item : items) {
            ItemRule restrictions = null;
            for (ItemRule itemRule : item.getRules()) {
                if (itemRule.getRule().equalsIgnoreCase("LocationRestrictions")) {
                    restrictions = itemRule;
                    break;
                }
            }

            if (restrictions != null) {
                if ((restrictions.getValues().length == 1) && (restrictions.getValues()[0].trim()).equalsIgnoreCase("98")) {
                    return true;
                }

                for (String restrictedLocationIdString : restrictions.getValues()) {
                    int restrictedLocationId = Integer.parseInt(restrictedLocationIdString);
                    if (locationId == restrictedLocationId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Boolean.parseBoolean is true only for "true" in any letter case; any other value, or a
     * missing key, gives false.
     */
    public static boolean isGiftCardAmountEditable(CatalogItem item) {
        String editString = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(item, "GiftCard"), "CreditEditable");
        if (editString != null) {
            return Boolean.parseBoolean(editString);
        } else {
            return false;
        }
    }

    /**
     * A custom gift card needs a negative "Online" price together with an editable credit. For
     * example, an "Online" value of "-1" with "CreditEditable" set to "true" gives true. A missing
     * price counts as zero, so such an item is never custom.
     */
    public static boolean isCustomGiftCard(CatalogItem item) {
        BigDecimal price = getItemOnlinePrice(item);
        if (price == null) { // If price not set, then no templates.
            price = BigDecimal.ZERO;
        }
        return (price.compareTo(BigDecimal.ZERO) < 0) && CartItemUtil.isGiftCardAmountEditable(item);
    }

    /**
     * The size picks the property key read from each layout choice, and any size other than SMALL
     * or MEDIUM reads "ImageUrl". Choices that lack the key are skipped, so positions in this list
     * need not match those from getGiftCardImageNames.
     */
    public static List<String> getGiftCardImageUrls(CartItem cartItem, GiftCardImageSize size) {
        List<String> imageUrls = new ArrayList<>();
        String urlKey;

        switch (size) {
            case SMALL:
                urlKey = "ImageUrlSmall";
                break;
            case MEDIUM:
                urlKey = "ImageUrlMedium";
                break;
            default:
                urlKey = "ImageUrl";
                break;
        }

        ItemOption[] itemOptions = cartItem.getItem().getOptions();
        if (itemOptions != null) {
            for (ItemOption itemOption : itemOptions) {
                if (itemOption.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
                    if (itemOption.getItems() != null) {
                        for (ItemOptionItem itemOptionItem : itemOption.getItems()) {
                            if (itemOptionItem.getProperties().containsKey(urlKey)) {
                                imageUrls.add(itemOptionItem.getProperties().get(urlKey));
                            }
                        }
                    }
                    // Only the first option of type "GiftCardLayoutId" is read, even when it has
                    // no items.
                    break;
                }
            }
        }

        return imageUrls;
    }

    /**
     * Lists the name of every choice in the first "GiftCardLayoutId" option, in order. A position
     * in this list is the selectedItem index that getGiftCardImageValue expects.
     */
    public static List<String> getGiftCardImageNames(CartItem cartItem) {
        List<String> imageNames = new ArrayList<>();

        ItemOption[] itemOptions = cartItem.getItem().getOptions();
        if (itemOptions != null) {
            for (ItemOption itemOption : itemOptions) {
                if (itemOption.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
                    if (itemOption.getItems() != null) {
                        for (ItemOptionItem itemOptionItem : itemOption.getItems()) {
                            imageNames.add(itemOptionItem.getName());
                        }
                    }
                    break;
                }
            }
        }

        return imageNames;
    }

    /**
     * Parses the value of the choice at index selectedItem in the first layout option. The result
     * is -1 when no such option exists or it has no items. An index out of range throws, and so
     * does a non-numeric value.
     */
    public static int getGiftCardImageValue(CartItem cartItem, int selectedItem) {
        ItemOption[] itemOptions = cartItem.getItem().getOptions();
        if (itemOptions != null) {
            for (ItemOption itemOption : itemOptions) {
                if (itemOption.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
                    if (itemOption.getItems() != null) {
                        return Integer.parseInt(itemOption.getItems()[selectedItem].getValue());
                    } else {
                        return -1;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Writes the form values into the item's "GiftCardLayout" template in place and returns the
     * same CartItem from the model. The result is null, with nothing written, when that template
     * is missing. Null model fields become empty strings, except the layout id, which defaults to
     * "1".
     */
    public static CartItem setGiftCardData(GiftCardViewModel model) {
        ItemMetadataTemplate giftCardTemplate = getTemplateFromPurchaseItem(model.item.getItem(), "GiftCardLayout");
        if (giftCardTemplate == null) {
            return null;
        }

        for (ItemMetadata meta : giftCardTemplate.getMetadata()) {
            if (meta.getKey().equalsIgnoreCase("GiftCardMessage")) {
                meta.setValue(toStringOrDefault(model.personalMessage, ""));
            } else if (meta.getKey().equalsIgnoreCase("RecipientEmail")) {
                meta.setValue(toStringOrDefault(model.emailAddress, ""));
            } else if (meta.getKey().equalsIgnoreCase("RecipientFullName")) {
                meta.setValue(toStringOrDefault(model.fullName, ""));
            } else if (meta.getKey().equalsIgnoreCase("RecipientName")) {
                // The recipient's first name is the text before the first space, cut to at most 20
                // characters. For example, "Alexandria Smith" gives "Alexandria", and a null name
                // gives "".
                String firstName = toStringOrDefault(model.fullName, "").split(" ")[0];
                int length = firstName.length() > 20 ? 20 : firstName.length();
                meta.setValue(firstName.substring(0, length));
            } else if (meta.getKey().equalsIgnoreCase("Title")) {
                meta.setValue(toStringOrDefault(model.subject, ""));
            } else if (meta.getKey().equalsIgnoreCase("SenderName")) {
                // The sender's full name is kept when it is 20 characters or fewer. Otherwise only
                // its first word, cut to 20 characters, is kept. For example, "Christopher
                // Montgomery" has 22 characters and becomes "Christopher".
                String senderFullName = toStringOrDefault(SessionManager.getUser().getFullName(), "");
                if (senderFullName.length() > 20) {
                    String firstName = senderFullName.split(" ")[0];
                    int length = firstName.length() > 20 ? 20 : firstName.length();
                    senderFullName = firstName.substring(0, length);
                }
                meta.setValue(senderFullName);
            } else if (meta.getKey().equalsIgnoreCase("DeliveryDate")) {
                // Uses the same REQUEST_FORMAT that buildSearchDefinition uses for appointment
                // times.
                meta.setValue(toStringOrDefault(DateFormats.REQUEST_FORMAT.format(model.date), ""));
            } else if (meta.getKey().equalsIgnoreCase("GiftCardLayoutId")) {
                meta.setValue(toStringOrDefault(model.giftCardLayoutId, "1"));
            }
        }

        return model.item;
    }

    /**
     * The default replaces only null; an object whose toString is empty still yields "".
     */
    public static String toStringOrDefault(Object obj, String defaultValue) {
        String stringVal = defaultValue;
        if (obj != null) {
            stringVal = obj.toString();
        }
        return stringVal;
    }

    /**
     * Wraps each catalog item, in the same order, in a new CartItem that holds the same item
     * reference. A null array gives null, and null elements are passed to setItem as they are.
     */
    public static CartItem[] createCartItems(CatalogItem[] items) {
        if (items == null) {
            return null;
        }

        CartItem[] cartItems = new CartItem[items.length];
        for (int i = 0; i < items.length; i++) {
            cartItems[i] = new CartItem();
            cartItems[i].setItem(items[i]);
        }
        return cartItems;
    }

    /**
     * Does the same as the array overload, but for a list.
     */
    public static CartItem[] createCartItems(ArrayList<CatalogItem> itemList) {
        if (itemList == null) {
            return null;
        }

        CartItem[] cartItems = new CartItem[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            cartItems[i] = new CartItem();
            cartItems[i].setItem(itemList.get(i));
        }
        return cartItems;
    }

    public static CartItem createCartItem(CatalogItem item) {
        CartItem cartItem = new CartItem();
        cartItem.setItem(item);
        return cartItem;
    }

    /**
     * Returns an array with the same length and order as the feed, holding each update's purchase
     * item. A null feed gives null.
     */
    public static CatalogItem[] getPurchasableItems(FeedUpdate[] feedItems) {
        if (feedItems == null) {
            return null;
        }

        CatalogItem[] purchaseCatalogItems = new CatalogItem[feedItems.length];
        for (int i = 0; i < feedItems.length; i++) {
            purchaseCatalogItems[i] = feedItems[i].getPurchaseItem();
        }
        return purchaseCatalogItems;
    }

    /**
     * Stores the value with two decimals in the given locale: 25.5 becomes "25,50" under
     * Locale.FRANCE and "25.50" under Locale.US. Both forms read back as 25.5 through
     * parseMetadataBigDecimal, because a comma selects French parsing. A missing template or
     * "Credit" key stores nothing.
     */
    public static void setGiftCardCreditAmount(CatalogItem item, double value, Locale locale) {
        setValueFromTemplate(
            getTemplateFromPurchaseItem(item, "GiftCard"),
            "Credit",
            String.format(locale, "%.2f", value));
    }

    /**
     * Keeps items whose type is "GiftCard" in any letter case, in input order. Null or empty input
     * gives an empty array, never null.
     */
    public static CatalogItem[] getGiftCardCartItems(CatalogItem[] items) {
        List<CatalogItem> giftCards = new ArrayList<>();

        if ((items != null) && (items.length > 0)) {
            for (CatalogItem item : items) {
                if (item.getType().equalsIgnoreCase("GiftCard")) {
                    giftCards.add(item);
                }
            }
        }

        return giftCards.toArray(new CatalogItem[giftCards.size()]);
    }

    /**
     * Start and end are formatted with REQUEST_FORMAT from the range's calendars. The staff id
     * comes from whoever the appointment type reports as first available at the range start.
     */
    public static AppointmentSearchDefinition buildSearchDefinition(AppointmentType type, TimeRange range, Location location) {
        AppointmentSearchDefinition searchDef = new AppointmentSearchDefinition();
        searchDef.setStart(DateFormats.REQUEST_FORMAT.format(range.getStartAsCalendar()));
        searchDef.setEnd(DateFormats.REQUEST_FORMAT.format(range.getEndAsCalendar()));
        searchDef.setStaffId(type.getFirstAvailableStaffForTime(range.getStartAsCalendar()).getId());
        searchDef.setLocationId(location.getSiteLocationId());
        searchDef.setSessionTypeId(type.getId());
        return searchDef;
    }

    /**
     * Result of getCartItemInfo. hasDiscountPrice is true whenever discountPrice is set, while
     * isDiscounted is true only when that price is below originalPrice.
     */
    public static class CartItemInfo {
        public String name;
        public BigDecimal originalPrice;
        public boolean isDiscountedFromGc;
        public BigDecimal discountPrice;
        public boolean hasDiscountPrice;
        public boolean isDiscounted;
    }

    /**
     * Prices an item either against gift card credit or from its own "Pricing" template;
     * giftCardCredit must not be null. The name is passed through Html.fromHtml, so markup in it
     * is turned into plain text.
     */
    public static CartItemInfo getCartItemInfo(final CatalogItem item, BigDecimal giftCardCredit) {
        CartItemInfo response = new CartItemInfo();

        response.originalPrice = BigDecimal.ZERO;
        response.discountPrice = null;
        response.isDiscountedFromGc = false;

        // Remove extra spaces and line breaks.
        response.name = (Html.fromHtml(item.getName().trim())).toString();

        // The gift card branch needs credit above zero and a non-zero sale price; otherwise the
        // template prices are used. For example, a sale price of 30 with credit 10 gives a
        // discount price of 20. With credit 50 the discount price is floored at 0, and
        // isDiscountedFromGc is true in both cases.
        if ((giftCardCredit.compareTo(BigDecimal.ZERO) > 0) && (item.getSalePrice().compareTo(BigDecimal.ZERO) != 0)) {
            if (giftCardCredit.compareTo(BigDecimal.ZERO) > 0) {
                response.originalPrice = item.getSalePrice(); // Sale price if gift card is present.
                response.discountPrice = response.originalPrice.subtract(giftCardCredit).max(BigDecimal.ZERO); // Original price - gift card credit.
                response.isDiscountedFromGc = (response.discountPrice.compareTo(response.originalPrice) < 0);
            }
        } else { // No gift card.
            response.originalPrice = CartItemUtil.getItemOnlinePrice(item);
            response.discountPrice = CartItemUtil.getItemDiscountPrice(item);
        }

        // The flags are set on both branches, so the caller always gets both of them filled.
        if (response.discountPrice != null) {
            response.hasDiscountPrice = true;
            response.isDiscounted = (response.discountPrice.compareTo(response.originalPrice) < 0);
        } else {
            response.hasDiscountPrice = false;
            response.isDiscounted = false;
        }

        return response;
    }

    /**
     * Matches the type "GiftCard" case-sensitively, unlike getGiftCardCartItems, which ignores
     * case. A null package gives false.
     */
    public static boolean doesPackageHaveGiftCards(CatalogPackage catalogPackage) {
        if (catalogPackage != null) {
            CatalogItem[] catalogItems = catalogPackage.getItems();
            for (CatalogItem item : catalogItems) {
                if ("GiftCard".equals(item.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact, case-sensitive source type "Subscriber" counts; a missing source type gives
     * false.
     */
    public static boolean isSubscriberCard(@NonNull PaymentMethod method) {
        String sourceType = method.getValueFromSecurePaymentTemplate("SourceType");
        return "Subscriber".equals(sourceType);
    }

    /**
     * A deal is a contract package whose intro offer type is anything other than "None", including
     * null.
     */
    public static boolean isDeal(CatalogPackage catalogPackage) {
        return catalogPackage != null
            && catalogPackage.isContract()
            && !"None".equals(catalogPackage.getContractTemplate().getIntroOfferType());

    }

    /**
     * True when some cart item listed in the package's item ids is not an auto-pay item. Every
     * cart item is compared against every package id.
     */
    public static boolean hasOneTimeItems(Cart cart, CartPackage cartPackage) {
        for (CartItem cartItem : cart.getItems()) {
            for (String id : cartPackage.getCartItems()) {
                if (id.equals(cartItem.getId())) {
                    if (!cartItem.getItem().isAutoPayItem()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only contract packages can have one-time items here; a null package or a non-contract
     * package gives false.
     */
    public static boolean hasOneTimeItems(CatalogPackage catalogPackage) {
        if (catalogPackage != null && catalogPackage.isContract()) {
            for (CatalogItem catalogItem : catalogPackage.getItems()) {
                if (!catalogItem.isAutoPayItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects only the plain items, in feed order, and skips package entries. A null response
     * gives an empty list.
     */
    public static List<CatalogItem> getCatalogItemsFromCatalogFeedResponse(CatalogFeedResponse catalogFeedResponse) {
        List<CatalogItem> catalogList = new ArrayList<>();
        if(catalogFeedResponse != null) {
            for (CatalogItemOrPackageContainer catalogItemOrPackageContainer : catalogFeedResponse.getItems()) {
                if (catalogItemOrPackageContainer.getItem() != null) {
                    catalogList.add(catalogItemOrPackageContainer.getItem());
                }
            }
        }

        return catalogList;
    }

    /**
     * Plain items are always kept. With offline mode on, every container is kept. With offline
     * mode off, packages whose contract template has a start type other than "PurchaseDate" are
     * dropped. A null response gives an empty list.
     */
    public static List<CatalogItemOrPackageContainer> getListFromCatalogFeedResponse(CatalogFeedResponse catalogFeedResponse) {
        List<CatalogItemOrPackageContainer> catalogList = new ArrayList<>();
        if(catalogFeedResponse != null) {
            for (CatalogItemOrPackageContainer catalogItemOrPackageContainer : catalogFeedResponse.getItems()) {
                boolean shouldAdd = true;
                if(!FeatureFlags.offlineMode) {
                    // Skip contract packages whose start type is not the purchase date.
                    shouldAdd = !(catalogItemOrPackageContainer.getPackage() != null
                            && catalogItemOrPackageContainer.getPackage().getContractTemplate() != null
                            && !"PurchaseDate".equals(catalogItemOrPackageContainer.getPackage().getContractTemplate().getStartType()));
                }
                if(shouldAdd) {
                    catalogList.add(catalogItemOrPackageContainer);
                }
            }
        }

        return catalogList;
    }
}
