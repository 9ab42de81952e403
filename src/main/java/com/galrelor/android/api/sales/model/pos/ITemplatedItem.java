package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;

/**
 * A sales item described by metadata templates (Pricing, Series, GiftCard...).
 */
public interface ITemplatedItem {
    ItemMetadataTemplate[] getTemplates();
}
