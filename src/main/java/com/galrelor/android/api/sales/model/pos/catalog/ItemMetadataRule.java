package com.galrelor.android.api.sales.model.pos.catalog;

import java.io.Serializable;

/**
 * A rule the value of an item's metadata must follow.
 */
public class ItemMetadataRule implements Serializable {
}
