/*
 * Catalog entry whose flags and enums come straight from its fields, while prices and series terms
 * are looked up in its metadata templates through ItemTemplates. getSalePrice prefers the discount
 * price and falls back to the online price. The series helpers find the template named "Series"
 * and read keys from it, and getSessionCount parses "SessionCount" as an int.
 */
package com.galrelor.android.api.sales.model.pos.catalog;

import com.galrelor.android.api.sales.helpers.ItemTemplates;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.pos.ITemplatedItem;
import com.galrelor.domain.ProgramType;

import java.math.BigDecimal;

/**
 * A pricing option, product or gift card of the studio's catalog. Its prices and series terms
 * are in its templates.
 */
public class CatalogItem implements ITemplatedItem {

    public enum SeriesType {
        Time,
        Count
    }

    public enum IntroOfferType {
        None,
        FirstTimeClients,
        NewAndExistingClients,
        AllClients
    }

    private String id;
    private String name;
    private String type;
    /**
     * Read through ServiceCategoryTypeDeserializer when that is registered, so an unknown value
     * becomes null.
     */
    private CServiceCategoryType serviceCategoryType;
    private ProgramType programType;
    private SeriesType seriesType;
    private IntroOfferType introOfferType;
    /**
     * Primitive flags stay false when the server leaves them out.
     */
    private boolean deal;
    private boolean introOffer;
    private boolean promotedInConnect;
    private boolean autoPayItem;
    private ItemMetadataTemplate[] templates;
    private ItemRule[] rules;
    private ItemOption[] options;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public CServiceCategoryType getServiceCategoryType() {
        return serviceCategoryType;
    }

    public ProgramType getProgramTypeEnum() {
        return programType;
    }

    public SeriesType getSeriesType() {
        return seriesType;
    }

    public IntroOfferType getIntroOfferType() {
        return introOfferType;
    }

    public boolean isDeal() {
        return deal;
    }

    public boolean isIntroOffer() {
        return introOffer;
    }

    public boolean isPromotedInConnect() {
        return promotedInConnect;
    }

    public boolean isAutoPayItem() {
        return autoPayItem;
    }

    @Override
    public ItemMetadataTemplate[] getTemplates() {
        return templates;
    }

    public ItemRule[] getRules() {
        return rules;
    }

    public ItemOption[] getOptions() {
        return options;
    }

    /**
     * @return the price the item sells for: its discount price if it has one, else its online price
     */
    public BigDecimal getSalePrice() {
        // A discount price of 80 gives 80 even when the online price is 100; the online price is
        // used only when there is no discount price.
        BigDecimal discountPrice = ItemTemplates.getDiscountPrice(this);
        return discountPrice != null ? discountPrice : ItemTemplates.getOnlinePrice(this);
    }

    public String getMetadataFromSeriesTemplate(String key) {
        // Finds the template named "Series" among this item's templates, then reads the key from
        // it.
        return ItemTemplates.getMetadataValue(ItemTemplates.findTemplate(this, "Series"), key);
    }

    public int getSessionCount() {
        String sessionCount = getMetadataFromSeriesTemplate("SessionCount");
        // A missing "SessionCount" gives 0 and "10" gives 10; a value that is not a whole number,
        // such as "10.0", throws NumberFormatException.
        return sessionCount == null ? 0 : Integer.parseInt(sessionCount);
    }
}
