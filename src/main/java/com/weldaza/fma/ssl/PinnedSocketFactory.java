/*
 * Creates TLS sockets from an SSLContext built over the given trust managers, or over the
 * platform's default trust managers when none are given. Every createSocket overload delegates to
 * that context's factory and then passes the result through applyProtocols, which limits the
 * enabled protocols to TLSv1 through TLSv1.2. Cipher-suite queries go straight to the delegate.
 */
package com.weldaza.fma.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class PinnedSocketFactory extends SSLSocketFactory {
	
	/**
	 * Enabled on every SSLSocket this factory returns; setEnabledProtocols throws
	 * IllegalArgumentException if the runtime does not support one of them.
	 */
	private static final String [] TLS_PROTOCOLS = {	"TLSv1", "TLSv1.1", "TLSv1.2"}; 
	private SSLSocketFactory delegate;
	
	public PinnedSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		// The cast selects the TrustManager[] overload, where null means the default trust
		// managers are used.
		this((TrustManager[])null);
	}
	
	public PinnedSocketFactory(final TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		final SSLContext sslContext = SSLContext.getInstance("TLS");
		TrustManager[] managers = trustManagers;
		if (managers == null) {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore loads the system's default trusted certificates.
			factory.init((KeyStore) null);
			managers = factory.getTrustManagers();
		}
		// Null key managers mean no client certificate is offered, and a null SecureRandom lets
		// the context use its default.
		sslContext.init(null, managers, null);
		delegate = sslContext.getSocketFactory();
	}
	
	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port,	boolean autoClose) throws IOException {
		final Socket socket = delegate.createSocket(s, host, port, autoClose);
		return applyProtocols(socket);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		final Socket socket = delegate.createSocket(host, port);
		return applyProtocols(socket);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)	throws IOException, UnknownHostException {
		final Socket socket = delegate.createSocket(host, port, localHost, localPort);
		return applyProtocols(socket);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		final Socket socket = delegate.createSocket(host, port);
        return applyProtocols(socket);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		final Socket socket = delegate.createSocket(address, port, localAddress, localPort);
		return applyProtocols(socket);
	}
	
	private Socket applyProtocols(final Socket socket) {
        // Null or non-SSL sockets are returned unchanged.
        if ((null != socket) && (socket instanceof SSLSocket)) {
        	((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
		return socket;
	}

}
