/*
 * Copies Android resource IDs from the app's generated R class into constants grouped by resource
 * kind, so code in this package can refer to them through its own type.
 */
package com.galrelor.android.api.sales;

import com.weldaza.classesatqueenslandballet.R;

public final class ResourceIds {
    /**
     * Each field is an R.string ID, resolved to text only through a Context.
     */
    public static final class StringResources {
        public static final int new_and_existing = R.string.new_and_existing;
        public static final int app_name = R.string.app_name;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int first_time_clients = R.string.first_time_clients;
        public static final int for_all_clients = R.string.for_all_clients;
        public static final int num_km = R.string.num_km;
        public static final int num_mi = R.string.num_mi;
    }

    /**
     * Each field is an R.integer ID, not the integer value itself.
     */
    public static final class IntegerResources {
        public static final int expiration_num_days = R.integer.expiration_num_days;
        public static final int expiration_num_months = R.integer.expiration_num_months;
    }
}
