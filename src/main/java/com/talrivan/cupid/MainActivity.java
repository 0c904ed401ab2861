/*
 * Hosts the Flutter UI on an engine owned by FlutterEngineManager instead of building one per
 * activity. provideFlutterEngine returns that shared engine, shouldDestroyEngineWithHost keeps it
 * running after this activity is destroyed, and providePlatformPlugin reuses one cached
 * PlatformPlugin across activity instances. onCreate records startup data inside a Tracer
 * methodIn/methodOut pair, and onDestroy clears Tracer's event list. Drawing of the system-bar
 * background is turned off in onCreate and turned back on after Flutter's first frame. Orientation
 * is pinned to portrait, and permission results are checked against the live grant state before
 * Flutter sees them.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.talrivan.cupid.flutter.PlatformPluginCache;
import com.talrivan.cupid.utils.PrivacyUtils;
import com.talrivan.cupid.utils.Tracer;
import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    public static final String TAG = "MainActivity";

    /**
     * Reads the first-startup flag before PrivacyUtils.updateFirstStartup runs, so the map reports
     * the value as it stood on entry, and the update runs only when that value was true. onCreate
     * calls this after Tracer.TracerStatus.updateMainShowCount, so main_show_count is read after
     * that update.
     */
    private Map<String, Object> buildArguments() {
        boolean isFirstStartup = PrivacyUtils.isFirstStartup();
        final Map<String, Object> startupArguments = new HashMap<>();
        startupArguments.put("first_startup", isFirstStartup);
        startupArguments.put("hot_start", Tracer.TracerStatus.isHotStart());
        startupArguments.put("main_show_count", Tracer.TracerStatus.getMainShowCount());

        if (isFirstStartup) {
            PrivacyUtils.updateFirstStartup();
        }
        return startupArguments;
    }

    private void hideSystemStatusBar() {
        // Turned off while the activity is created; updateWindowAttributes adds the flag back
        // after Flutter's first frame.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep the default;
        // SHORT_EDGES lets the window extend into a cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    private void updateWindowAttributes() {
        Window window = getWindow();
        // Removes the window background and keeps the screen on; FLAG_FULLSCREEN is cleared so the
        // status bar can show.
        window.setBackgroundDrawable(null);
        View view = window.getDecorView();
        view.setKeepScreenOn(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The engine is shared, so default plugin registration and Dart runtime setup run only
        // when isLoadShimPlugin returns false for this engine.
        if (!FlutterEngineManager.getInstance().isLoadShimPlugin(flutterEngine)) {
            super.configureFlutterEngine(flutterEngine);
            FlutterEngineManager.getInstance().setupDartRuntime(flutterEngine);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final String logInfo = String.format(
                Locale.getDefault(),
                "onConfigurationChanged: old orientation = %d, new orientation = %d",
                newConfig.orientation, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );
        IKLog.i(TAG, logInfo);

        // Every configuration change ends with a request for portrait orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The finally block makes Tracer.methodOut run even if hiding the status bar throws.
        try {
            Tracer.TracerStatus.updateMainShowCount();
            Tracer.methodIn("MainActivity:onCreate", buildArguments());
            hideSystemStatusBar();
        } finally {
            Tracer.methodOut();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tracer.resetEventList();
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        updateWindowAttributes();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Each intent delivered to the running activity gets route set to /index before Flutter
        // handles it, replacing any route extra it already carried.
        intent.putExtra("route", "/index");
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        final String logInfo = String.format("onRequestPermissionsResult : permissions = %s, grantResults = %s",
                Arrays.toString(permissions), Arrays.toString(grantResults)
        );
        IKLog.i(TAG, logInfo);
        // On API 23 and up, each reported result is compared with checkSelfPermission, and a
        // mismatch is logged and written back into grantResults, so super and the Flutter side get
        // the live state. For example, a reported PERMISSION_DENIED (-1) where checkSelfPermission
        // gives PERMISSION_GRANTED (0) becomes 0. grantResults must be at least as long as
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldToast = false;
            for (int index = 0; index < permissions.length; index++) {
                final String permission = permissions[index];
                final int expectResult = grantResults[index];
                final int actualResult = this.checkSelfPermission(permission);

                if (actualResult != expectResult) {
                    shouldToast = true;
                    final String errorInfo = String.format(
                            Locale.getDefault(),
                            "onRequestPermissionsResult: permission = %s, expect result = %d, actual result =%d",
                            permission, expectResult, actualResult
                    );
                    IKLog.e(TAG, errorInfo);

                    grantResults[index] = actualResult;
                }

                if (shouldToast) {
                    final String toastText = "权限申请异常";
                    Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return FlutterEngineManager.getInstance().getFlutterEngine();
    }

    @NonNull
    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, @NonNull FlutterEngine flutterEngine) {
        // A cached plugin is rebound to this activity and to the engine's platform channel.
        // Otherwise the default plugin is built and cached for later activity instances.
        PlatformPlugin platformPlugin = PlatformPluginCache.getInstance().get();
        if (platformPlugin != null) {
            PlatformPluginCache.getInstance().updateActivity(platformPlugin, activity);
            PlatformPluginCache.getInstance().updatePlatformChannel(platformPlugin, flutterEngine.getPlatformChannel());
        } else {
            platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
            PlatformPluginCache.getInstance().put(platformPlugin);
        }
        return platformPlugin;
    }


    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Returning false keeps the shared engine running after this activity is destroyed, so the
        // next MainActivity instance reuses it.
        return false;
    }
}
