/*
 * Supplies the sales auth configuration with a fixed client id and scope by overriding its getters
 * with constants.
 */
package com.galrelor.data.session;

import com.galrelor.android.api.sales.auth.SalesAuthConfig;

public class EngageTokenSource extends SalesAuthConfig {
    @Override
    public String getClientId() {
        return "androidengage";
    }

    /** A public client: the app holds no secret */
    @Override
    public String getClientSecret() {
        return "";
    }

    @Override
    public String getScope() {
        // Returns this same constant on every call, with no per-user variation.
        return "engage_user";
    }
}
