/*
 * Holds the process-wide OkHttpClient and application Context. init stores a caller-built client
 * and the context under the shared lock. getClient returns that client or, when none was stored,
 * the default client. The memoized supplier builds the default client once, with SSLFactory's
 * socket factory, a dispatcher on the shared IO thread pool, a 10-second connect timeout and
 * 20-second read and write timeouts.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.wellara.core.network.utils.SSLFactory;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpClientManager {
    public static final int TIME_OUT_MILLISECONDS = 10 * 1000;
    public static final int READ_TIME_OUT_MILLISECONDS = 20 * 1000;

    public static final int WRITE_TIME_OUT_MILLISECONDS = 20 * 1000;

    public static OkHttpClient client;

    /**
     * Memoize builds the client on the first get and returns that same instance afterwards; the
     * synchronized wrapper serialises calls to get.
     */
    public static final Supplier<OkHttpClient> DEFAULT_CIENT_SUPPLIER = Suppliers.synchronizedSupplier(Suppliers.memoize(
            new Supplier<OkHttpClient>() {
                @Override
                public OkHttpClient get() {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The second argument, SSLFactory's xtm field, is the X509 trust manager
                    // paired with the socket factory.
                    builder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm);

                    builder.dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()));
                    // timeouts
                    builder.connectTimeout(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    builder.readTimeout(READ_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(READ_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                    return builder.build();
                }
            }
    ));

    public static Context sAppContext;

    public static final Object lock = new Object();

    /**
     * Throws IllegalStateException until init has stored a non-null context.
     */
    public static Context getAppContext() {
        if (sAppContext == null) {
            throw new IllegalStateException("InkeNetwork has not been inited!");
        } else {
            return sAppContext;
        }
    }

    /**
     * If init stored null, the next call falls back to the default client, which is the same
     * instance every time.
     */
    public static OkHttpClient getClient() {
        synchronized (lock) {
            if (client == null) {
                client = DEFAULT_CIENT_SUPPLIER.get();
            }
            return client;
        }
    }

    public static void init(OkHttpClient client, Context appContext) {
        synchronized (lock) {
            OkHttpClientManager.client = client;
            sAppContext = appContext;
        }
    }
}
