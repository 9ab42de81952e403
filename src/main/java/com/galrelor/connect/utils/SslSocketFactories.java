package com.galrelor.connect.utils;

import com.weldaza.fma.ssl.PinnedSocketFactory;
import com.weldaza.fma.ssl.PinnedTrustManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.logging.AppLog;

/**
 * Socket factories of the https connections: API calls pin the servers' keys, images come from any host.
 * Plain http connections do not use them.
 */
public class SslSocketFactories {

    public static SSLSocketFactory getRequestFactory() {
        try {
            return new PinnedSocketFactory(new TrustManager[]{new PinnedTrustManager()});
        } catch (GeneralSecurityException e) {
            AppLog.error(e, "Unable to create the pinned socket factory");
            return null;
        }
    }

    public static SSLSocketFactory getImageFactory() {
        try {
            return new PinnedSocketFactory();
        } catch (GeneralSecurityException e) {
            AppLog.error(e, "Unable to create the image socket factory");
            return null;
        }
    }
}
