// Stands in for the Flutter embedding's FlutterActivity (Flutter embedding, not served on Maven Central).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * An activity that shows a Flutter UI, in the order of the real FlutterActivityAndFragmentDelegate:
 * onCreate gets the engine ({@link #provideFlutterEngine}, else a new one that registers the app's
 * GeneratedPluginRegistrant), attaches the engine's plugins to this activity, makes the
 * PlatformPlugin ({@link #providePlatformPlugin}) and lets the subclass configure the engine
 * ({@link #configureFlutterEngine}); onStart runs Dart's main() unless Dart already runs; the first
 * onResume counts as the first frame ({@link #onFlutterUiDisplayed}); onDestroy detaches the
 * plugins, destroys the PlatformPlugin, and destroys the engine if
 * {@link #shouldDestroyEngineWithHost}. No FlutterView is shown.
 */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private static final String TAG = "FlutterActivity";

    private final HostLifecycle lifecycle = new HostLifecycle(this);
    @Nullable
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;
    @Nullable
    private PlatformPlugin platformPlugin;
    /** Whether this activity holds the engine (from onCreate until onDestroy or eviction). */
    private boolean isAttached;
    private boolean isFlutterUiDisplayed;

    /** How the engine reaches this activity: it tells it when another activity takes the engine. */
    private final ExclusiveAppComponent<Activity> exclusiveAppComponent = new ExclusiveAppComponent<Activity>() {
        @Override
        public void detachFromFlutterEngine() {
            Log.w(TAG, "FlutterActivity " + FlutterActivity.this + " connection to the engine "
                    + flutterEngine + " evicted by another attaching activity");
            detachFromEngine();
        }

        @NonNull
        @Override
        public Activity getAppComponent() {
            return FlutterActivity.this;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpFlutterEngine();
        flutterEngine.getActivityControlSurface().attachToActivity(exclusiveAppComponent, lifecycle);
        platformPlugin = providePlatformPlugin(this, flutterEngine);
        configureFlutterEngine(flutterEngine);
        isAttached = true;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    private void setUpFlutterEngine() {
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine != null) {
            isFlutterEngineFromHost = true;
            return;
        }
        Log.d(TAG, "No preferred FlutterEngine was provided. Creating a new FlutterEngine for this FlutterActivity.");
        flutterEngine = new FlutterEngine(this, null, true, false);
        isFlutterEngineFromHost = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (isAttached) {
            doInitialFlutterViewRun();
        }
    }

    /** Runs Dart's main() in the engine unless Dart already runs there. */
    private void doInitialFlutterViewRun() {
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            return;
        }
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (isAttached && !isFlutterUiDisplayed) {
            isFlutterUiDisplayed = true;
            onFlutterUiDisplayed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachFromEngine();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    /** Lets go of the engine: plugins detached, PlatformPlugin destroyed, engine destroyed if it is ours to. */
    private void detachFromEngine() {
        if (!isAttached) {
            return;
        }
        isAttached = false;
        if (isChangingConfigurations()) {
            flutterEngine.getActivityControlSurface().detachFromActivityForConfigChanges();
        } else {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        if (platformPlugin != null) {
            platformPlugin.destroy();
            platformPlugin = null;
        }
        if (shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (isAttached) {
            flutterEngine.getActivityControlSurface().onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isAttached) {
            flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * The engine for this activity; null (the default) makes the activity create one. An engine
     * given here is the host's: see {@link #shouldDestroyEngineWithHost}.
     */
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return null;
    }

    /** The PlatformPlugin that serves "flutter/platform" for this activity. */
    @Nullable
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity, @NonNull FlutterEngine flutterEngine) {
        return new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    /** Hook to add plugins or otherwise set up the engine; runs on every onCreate. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /**
     * Whether onDestroy destroys the engine: by default only an engine this activity created, not
     * one the host gave through {@link #provideFlutterEngine}.
     */
    public boolean shouldDestroyEngineWithHost() {
        return !isFlutterEngineFromHost;
    }

    /** Called when the first Flutter frame is shown (here: the first onResume after onCreate). */
    public void onFlutterUiDisplayed() {
    }
}
