/*
 * Builds the catalog feed OData URL for site 12 and checks its path and query: a grouped
 * contract-package filter plus a location filter, with no ordering.
 */
package com.galrelor.android.api.sales.auth;

import android.net.Uri;

import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.odata.FilterGrouping;
import com.galrelor.android.api.sales.model.pos.odata.FilterPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SalesEndpointsTest {

    @Test
    public void packageFeedFiltersContractPackagesAtTheLocation() {
        ODataFilters filters = new ODataFilters();
        filters.addOrSet(new FilterGrouping(ODataFilters.Operator.AND)
                .add(new FilterPair("ItemType", ODataFilters.FilterType.EQ, "Package"))
                .add(new FilterPair("HasContract", ODataFilters.FilterType.EQ, true)));
        filters.addOrSet(new FilterPair("UsedAtLocationId", ODataFilters.FilterType.EQ, 2));
        // This second pair on UsedAtLocationId replaces the first, so location 2 drops out of the
        // filter.
        filters.addOrSet(new FilterPair("UsedAtLocationId", ODataFilters.FilterType.EQ, 3));

        Uri url = Uri.parse(SalesEndpoints.catalogFeedODataUrl(12, filters, null));
        assertEquals("http://127.0.0.1:8777/connect/Sales/12/CatalogFeed/OData", url.buildUpon().clearQuery().toString());
        // A grouping is wrapped in parentheses and joined to the other filters with and. String
        // values are quoted; booleans and numbers are not.
        assertEquals("(ItemType eq 'Package' and HasContract eq true) and UsedAtLocationId eq 3", url.getQueryParameter("$filter"));
        // With a null order-by, the $orderby parameter is left out of the URL.
        assertEquals(null, url.getQueryParameter("$orderby"));
    }
}
