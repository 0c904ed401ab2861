/*
 * Builds a TLS context once, when the class loads, that trusts what the platform's default trust
 * store trusts. It exposes that context together with its X509 trust manager and the platform's
 * default host name verifier, so clients can share all three.
 */
package com.wellara.core.network.utils;

import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS set-up shared by the HTTP clients: the platform's default trust store and host name check.
 */
public class SSLFactory {
    public static final X509TrustManager xtm;
    public static final SSLContext sslContext;
    public static final HostnameVerifier DO_VERIFY = HttpsURLConnection.getDefaultHostnameVerifier();

    static {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default CA certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            X509TrustManager found = null;
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // Without an X509 manager nothing could be trusted, so loading stops here instead of
            // leaving the final fields unset.
            if (found == null) {
                throw new IllegalStateException("no X509TrustManager: " + Arrays.toString(trustManagers));
            }
            xtm = found;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{xtm}, null);
        } catch (Exception e) {
            // Any failure surfaces as ExceptionInInitializerError at the first use of the class,
            // and later uses fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
