/*
 * Subclass of the Apache HTTP SSLSocketFactory that only forwards the given KeyStore to the
 * superclass constructor.
 */
package com.tallera.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 的 SocketFactory；下载时用继承来的 getSocketFactory()
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	public MySSLSocketFactory(KeyStore truststore) throws GeneralSecurityException {
		super(truststore);
	}
}
