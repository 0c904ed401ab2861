/*
 * Builds one FlutterEngine, stores it in FlutterEngineCache under ENGINE_ID, and attaches a fixed
 * set of native plugins followed by the generated registrant. getFlutterEngine reads that cached
 * engine back, and setupDartRuntime starts its default Dart entrypoint, so an engine must be
 * created and cached before either is useful. A static initializer resolves a shim registrar class
 * by reflection so that isLoadShimPlugin can test whether an engine carries it.
 * preloadFlutterEngine and setupFlutterEngine do identical work, and each call replaces whatever
 * engine was cached before. Callers reach the single instance through getInstance.
 */
package com.talrivan.cupid.flutter;

import android.content.Context;
import android.util.Log;

import com.talrivan.cupid.push.PushLinkPlugin;
import com.quavatro.ikpush.platform.PushBridgePlugin;

import im.zego.zego_express_engine.ZegoExpressEnginePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.CommonBridgePlugin;
import io.flutter.plugins.CommonPlugin;
import io.flutter.plugins.DevicePlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.HostLifeCyclePlugin;
import io.flutter.plugins.HuaweiMarketChannelPlugin;
import io.flutter.plugins.HumeFlutterPlugin;
import io.flutter.plugins.KtvPlugin;
import io.flutter.plugins.PagManagerChannel;
import io.flutter.plugins.TracePlugin;
import io.flutter.plugins.UserInfoPlugin;
import io.flutter.plugins.WebviewPlugin;

public class FlutterEngineManager {
    public static final String TAG = "FlutterEngineManager";
    /**
     * Class object resolved by name in the static block. It stays null when that class is not on
     * the classpath, and then isLoadShimPlugin always answers false.
     */
    public static Class<? extends FlutterPlugin> ShimRegistrarAggregate;
    public static final String ENGINE_ID = "com.talrivan.cupid_engine";
    private FlutterEngineManager() {
    }

    /**
     * Only HostLifeCyclePlugin is tested, so the whole block is added on the first call for an
     * engine and skipped on later ones. The generated registrant below runs on every call.
     */
    private void loadFlutterPlugin(FlutterEngine flutterEngine) {
        if (!flutterEngine.getPlugins().has(HostLifeCyclePlugin.class)) {
            flutterEngine.getPlugins().add(new HostLifeCyclePlugin());
            flutterEngine.getPlugins().add(new PushLinkPlugin());
            flutterEngine.getPlugins().add(new TracePlugin());
            flutterEngine.getPlugins().add(new HumeFlutterPlugin());
            flutterEngine.getPlugins().add(new WebviewPlugin());
            flutterEngine.getPlugins().add(new UserInfoPlugin());
            flutterEngine.getPlugins().add(new CommonPlugin());
            flutterEngine.getPlugins().add(new HuaweiMarketChannelPlugin());
            flutterEngine.getPlugins().add(new DevicePlugin());
            flutterEngine.getPlugins().add(new PagManagerChannel());
            //获取通用接口并注册
            flutterEngine.getPlugins().add(CommonBridgePlugin.getInstance());
            flutterEngine.getPlugins().add(PushBridgePlugin.getInstance());
            flutterEngine.getPlugins().add(new ZegoExpressEnginePlugin());
            flutterEngine.getPlugins().add(new KtvPlugin());

        }

        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        // Returns null when no engine has been put under ENGINE_ID yet.
        return FlutterEngineCache.getInstance().get(ENGINE_ID);
    }

    public boolean isLoadShimPlugin(FlutterEngine flutterEngine) {
        if (ShimRegistrarAggregate != null) {
            return flutterEngine.getPlugins().has(ShimRegistrarAggregate);
        }
        return false;
    }

    /**
     * 预初始化Flutter Engine
     */
    public void preloadFlutterEngine(Context context) {
        // The false third argument turns off automatic plugin registration, which is why
        // loadFlutterPlugin registers the plugins by hand right after caching.
        FlutterEngine flutterEngine = new FlutterEngine(context, null, false, false);
        //put in cache
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        loadFlutterPlugin(flutterEngine);
    }

    public void setupDartRuntime(FlutterEngine flutterEngine) {
        // A Dart entrypoint can be executed only once per engine, so a repeat call returns here.
        if (flutterEngine.getDartExecutor().isExecutingDart())
            return;
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    /**
     * 提前创建flutter引擎并注册插件
     */
    public void setupFlutterEngine(Context context) {
        FlutterEngine flutterEngine = new FlutterEngine(context, null, false, false);
        //put in cache
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine);
        loadFlutterPlugin(flutterEngine);
    }



    public static FlutterEngineManager getInstance() {
        return FlutterEngineManager.Singleton.sFlutterEngineManager;
    }

    static {
        try {
            ShimRegistrarAggregate = (Class<? extends FlutterPlugin>) Class.forName("io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry$ShimRegistrarAggregate");
        } catch (ClassNotFoundException e) {
            Log.getStackTraceString(e);
        }
    }


    public static class Singleton {
        public static final FlutterEngineManager sFlutterEngineManager = new FlutterEngineManager();
    }

}
