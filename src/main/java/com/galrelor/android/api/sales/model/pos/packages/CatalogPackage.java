/*
 * Package from the catalog with its items, its pricing and an optional contract template.
 * isContract is true exactly when that template is present, and the template supplies the start
 * date and billing terms.
 */
package com.galrelor.android.api.sales.model.pos.packages;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;

/**
 * Catalog items sold together; with a contract template it is an autopay contract.
 */
public class CatalogPackage {
    private String id;
    private String name;
    private CatalogItem[] items;
    private PackagePricing pricing;
    private ContractItemMetadataTemplate contractTemplate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CatalogItem[] getItems() {
        return items;
    }

    public PackagePricing getPricing() {
        return pricing;
    }

    public ContractItemMetadataTemplate getContractTemplate() {
        return contractTemplate;
    }

    public boolean isContract() {
        // A contract template that arrives with every field null still counts as a contract.
        return contractTemplate != null;
    }
}
