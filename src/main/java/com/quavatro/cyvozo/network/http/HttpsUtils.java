/*
 * Builds the TLS socket factory and X509 trust manager for HTTPS clients. The inputs are an
 * optional BKS client key store and optional X.509 certificate streams. getSslSocketFactory gets
 * key managers from prepareKeyManager and trust managers from prepareTrustManager, picks the X509
 * trust manager with chooseTrustManager, and wraps it in MyTrustManager. MyTrustManager checks the
 * platform's default trust first and the supplied certificates second. When no certificates are
 * given, or loading them fails, the platform default trust manager is used alone. The returned
 * SSLParams pairs the socket factory with that same trust manager so callers can hand both on
 * together.
 */
package com.quavatro.cyvozo.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static final String TAG = "HttpsUtils";

    /**
     * Plain result holder; trustManager is the very instance the SSLContext behind
     * sSLSocketFactory was initialised with.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * get the SSLParams with the X509 ssl certificate files,
     * accept multi certificate files.
     */
    public static SSLParams getSslSocketFactory(InputStream https_private, String bksPass, InputStream[] https_trust) {
        SSLParams sslParams = new SSLParams();
        try {
            // A null stream or null password makes this null, and SSLContext.init then searches
            // the installed providers for default key managers.
            KeyManager[] keyManagers = prepareKeyManager(https_private, bksPass);
            TrustManager[] trustManagers = prepareTrustManager(https_trust);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager;
            // prepareTrustManager returns null for a null or empty array and also when any
            // certificate fails to load, so both cases end in the default branch below.
            if (trustManagers != null) {
                trustManager = new MyTrustManager(chooseTrustManager(trustManagers));
            } else {
                // Initialising with a null KeyStore makes the factory use the system's default
                // trust store.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = chooseTrustManager(trustManagerFactory.getTrustManagers());
            }
            // Only the single chosen trust manager is installed; a null SecureRandom lets the
            // context use its default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            // Exposing the same instance lets callers verify chains exactly as the sockets do.
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            // The checked exceptions are rethrown as AssertionError so callers need no try block;
            // failures inside prepareKeyManager arrive as IllegalStateException instead.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Loads each stream as one X.509 certificate into an empty in-memory key store, under aliases
     * "0", "1", ... in argument order. For example, three streams give entries "0", "1" and "2".
     * It then returns the trust managers of a factory built on that store.
     */
    public static TrustManager[] prepareTrustManager(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0)
            return null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty store; entries cannot be set on a key store that has not
            // been loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream certStream : certificates) {
                // A stream that does not hold a valid certificate throws here, which ends the loop
                // before the remaining entries are added and makes the method return null.
                keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certStream));
                if (certStream != null) {
                    try {
                        certStream.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (CertificateException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Every stream is closed here whatever the outcome, including streams the loop never
            // reached.
            for (InputStream certStream : certificates) {
                if (certStream != null) {
                    try {
                        certStream.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
        }
        // Reached only after an exception, so any load failure yields null rather than an error.
        return null;
    }

    /**
     * Reads a BKS key store with the given password and builds key managers from it, using the
     * same password for the store and for its keys. Returns null when either argument is null; any
     * other failure is rethrown as IllegalStateException wrapping the cause.
     */
    public static KeyManager[] prepareKeyManager(InputStream bksFile, String password) {
        if (bksFile == null || password == null)
            return null;
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnrecoverableKeyException e) {
            throw new IllegalStateException(e);
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first X509TrustManager in array order, or null when the array holds none; the
     * array itself must not be null.
     */
    public static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Server check that accepts a chain trusted by either the platform default store or the
     * locally supplied certificates.
     */
    public static class MyTrustManager implements X509TrustManager {
        public X509TrustManager defaultTrustManager;
        public X509TrustManager localTrustManager;

        /**
         * The default trust manager is built once per instance from the system store;
         * localTrustManager is the one getSslSocketFactory passes in.
         */
        public MyTrustManager(X509TrustManager localTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            defaultTrustManager = HttpsUtils.chooseTrustManager(trustManagerFactory.getTrustManagers());
            this.localTrustManager = localTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // If the default check passes, the local one is never consulted; if both fail, the
                // exception from the local check is the one thrown.
                defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                // fall back to the supplied certificates
                localTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static class UnSafeTrustManager implements X509TrustManager {
        private UnSafeTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
