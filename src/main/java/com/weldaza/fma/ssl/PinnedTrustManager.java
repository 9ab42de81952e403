/*
 * Validates server certificate chains for TLS in three stages: argument checks, then the
 * platform's default X509 trust managers, then a key match. The match succeeds when the hex form
 * of any certificate's RSA modulus contains one of the strings in HexTable.hexBlocks, ignoring
 * case. When no certificate matches, a CertificateException is thrown.
 */
package com.weldaza.fma.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.logging.AppLog;
import com.weldaza.fma.config.HexTable;

/**
 * TrustManager that pins keys by checking for known hex blocks in the public keys of the certificates we trust.
 */
public class PinnedTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// do nothing
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}
		if (!(chain.length > 0)) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}
		// Only RSA is accepted
		if (!(null != authType && authType.toLowerCase().contains("rsa"))) {
			throw new CertificateException("checkServerTrusted: AuthType is not RSA");
		}
		// checkServerTrusted standard check
		try {
			// Any exception from the default managers, including a rejected chain, is rethrown
			// wrapped in a CertificateException.
			final TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
			factory.init((KeyStore) null);
			final TrustManager[] trustManagers = factory.getTrustManagers();
			for (final TrustManager manager : trustManagers) {
				((X509TrustManager) manager).checkServerTrusted(chain, authType);
			}
		} catch (final Exception e) {
			throw new CertificateException(e);
		}
		// PKP
		boolean match = false;
		// check if we have a match
		for (X509Certificate certificate : chain) {
			// The cast assumes an RSA key on every certificate in the chain; a certificate with
			// another key type raises ClassCastException.
			RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
			// Convert to hex string.
			String publicKeyString = publicKey.getModulus().toString(16);
			// toString(16) drops leading zeros and uses lowercase digits, and both sides are
			// lowercased before contains.
			for (String hex : HexTable.hexBlocks) {
				if (publicKeyString.toLowerCase().contains(hex.toLowerCase())) {
					match = true;
					break;
				}
			}
			// The first certificate with a matching block ends the search.
			if (match) {
				break;
			}
		}
		if (!match) {
			throw new CertificateException("Public Key doesn't match");
		}
		AppLog.log("Cert Pinned!");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
