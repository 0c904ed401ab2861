/*
 * Runs app startup components in dependency order. discoverInitializers reads the manifest
 * metadata of the InitializationProvider component and loads each key whose value equals the
 * androidx_startup string as a class. Each of those classes that implements Initializer goes to
 * doInitialize. doInitialize constructs it reflectively, initializes its declared dependencies
 * first, then calls create with the application context and caches the result per class. All of
 * this runs under the static LOCK, and a set of in-progress classes passed through the recursion
 * detects cycles.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.startup.InitializationProvider;
import androidx.startup.R;
import androidx.startup.StartupException;

import app.tracing.StartupTrace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {

    /**
     * Guards both singleton creation and every doInitialize call; synchronized is reentrant, so
     * the recursive dependency calls inside doInitialize can enter it again.
     */
    public static final Object LOCK = new Object();

    public static volatile AppInitializer sInstance;

    public final Context mAppContext;
    public final Set<Class<? extends Initializer<?>>> mDiscovered;
    /**
     * Maps each initializer class to the value its create returned; a class already present here
     * is never constructed again.
     */
    public final Map<Class<?>, Object> mInitialized;

    public AppInitializer(@NonNull Context context) {
        mAppContext = context.getApplicationContext();
        mDiscovered = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    /**
     * Gets an instance of {@link AppInitializer}.
     *
     * @param context The context.
     * @return An instance of {@link AppInitializer}.
     */
    @NonNull
    public static AppInitializer getInstance(@NonNull Context context) {
        // The context argument matters only on the call that creates the instance; every later
        // call ignores it.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /** Discovers {@link Initializer} instances. */
    public void discoverInitializers() {
        try {
            StartupTrace.beginTrace("Startup");
            ComponentName componentName =
                    new ComponentName(
                            mAppContext.getPackageName(), InitializationProvider.class.getName());
            PackageManager packageManager = mAppContext.getPackageManager();
            ProviderInfo providerInfo =
                    packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            Bundle metadata = providerInfo.metaData;
            String startup = mAppContext.getString(R.string.androidx_startup);
            if (metadata != null) {
                Class<Initializer> initializerClass = Initializer.class;
                // Shared by all loop iterations; a successful doInitialize removes what it added,
                // so the set is empty again before the next key.
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Keys with other values are ignored, and keys naming classes that do not
                    // implement Initializer are skipped silently, but a key naming no loadable
                    // class aborts discovery with a StartupException.
                    if (startup.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        if (initializerClass.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component =
                                    (Class<? extends Initializer<?>>) clazz;
                            mDiscovered.add(component);
                            doInitialize(component, initializing);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException ex) {
            throw new StartupException(ex);
        } finally {
            StartupTrace.endTrace();
        }
    }

    /**
     * Initializes a {@link Initializer}.
     *
     * @param component   The {@link Initializer} to initialize
     * @param initializing The set of dependencies.
     * @param <T>          The return type for the {@link Initializer}
     * @return An instance of the return type for the initializer.
     */
    public @NonNull <T> T doInitialize(
            @NonNull Class<? extends Initializer<?>> component, @NonNull Set<Class<?>> initializing) {
        synchronized (LOCK) {
            boolean traceEnabled = StartupTrace.isTracingEnabled();
            try {
                if (traceEnabled) {
                    StartupTrace.beginTrace(component.getSimpleName());
                }
                // The set holds the chain of components whose creation is in progress, so meeting
                // one again means it depends on itself. For A depending on B and B on A: A is
                // added, B is added, B asks for A, A is found here, and the IllegalStateException
                // is wrapped in a StartupException by the catch in B's frame.
                if (initializing.contains(component)) {
                    String message =
                            String.format(
                                    "Cannot initialize %s. Cycle detected.", component.getName());
                    throw new IllegalStateException(message);
                }
                Object result;
                if (!mInitialized.containsKey(component)) {
                    initializing.add(component);
                    try {
                        Object instance = component.getDeclaredConstructor().newInstance();
                        Initializer<?> initializer = (Initializer<?>) instance;
                        List<Class<? extends Initializer<?>>> dependencies =
                                initializer.getDependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> clazz : dependencies) {
                                // Dependencies are fully created and cached before this
                                // component's create runs, so create can rely on them already
                                // existing.
                                if (!mInitialized.containsKey(clazz)) {
                                    doInitialize(clazz, initializing);
                                }
                            }
                        }
                        // Removed from the chain and cached only after create returns, so a
                        // dependency listed by two initializers is still created only once.
                        result = initializer.create(mAppContext);
                        initializing.remove(component);
                        mInitialized.put(component, result);
                    } catch (Throwable throwable) {
                        throw new StartupException(throwable);
                    }
                } else {
                    result = mInitialized.get(component);
                }
                return (T) result;
            } finally {
                StartupTrace.endTrace();
            }
        }
    }
}
