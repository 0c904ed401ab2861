/*
 * Connects a Flutter MethodChannel to the native connection service. onMethodCall handles "build",
 * "userDidLogin" and "userDidLogout" calls from Dart, and the inner observer sends connection
 * events back to Dart under the names held in the event-name fields. saveContext and saveChannel
 * must run before any calls arrive: build needs mContext for the application context, and the
 * observer sends nothing while mChannel is null. onDetachedFromEngine removes the channel's
 * handler but leaves the reference in mChannel.
 */
package com.obronix.common.core.common_plugin;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.talrivan.cupid.CupidLauncher;

import conn.client.core.channel.ConnectionListener;
import conn.client.core.channel.ProtocolPacket;
import app.net.endpoint.Endpoint;
import app.login.LoginResultEvent;
import app.sdk.lifecycle.registry.ServiceRegistry;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class CommonWrapper {

    /**
     * Shared instance reached through getInstance; the create override supplies a new
     * CommonWrapper whenever Singleton asks for one.
     */
    public static Singleton<CommonWrapper> singleton = new Singleton<CommonWrapper>() {
        @Override
        public CommonWrapper create() {
            return new CommonWrapper();
        }
    };

    /**
     * Set by saveContext. build casts its application context to Application, so a "build" call
     * before saveContext throws NullPointerException.
     */
    public Context mContext;

    public MethodChannel mChannel;

    /**
     * Method names the observer invokes on Dart, so Dart must handle these exact strings. The
     * fields are public and not final, so reassigning one renames every later event of that kind.
     */
    public String onConnectSuccess = "onConnectSuccess";
    public String onConnectFail = "onConnectFail";
    public String onConnectBreak = "onConnectBreak";
    public String onLoginResult = "onLoginResult";
    public String onExceptionCaught = "onExceptionCaught";

    public static CommonWrapper getInstance() {
        return singleton.get();
    }

    /**
     * Throws NullPointerException if saveChannel never ran; mChannel itself stays set, so the
     * observer can still invoke on it afterwards.
     */
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        mChannel.setMethodCallHandler(null);
    }

    public void saveContext(Context mContext) {
        this.mContext = mContext;
    }

    public void saveChannel(MethodChannel mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * Dispatches on call.method; any other name is answered with notImplemented.
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("build")) {
            NvwaConfigBuilder builder = new NvwaConfigBuilder();
            // The arguments must be a map. A missing "session" or "isPublicEnv" fails when
            // unboxing to int, and a wrong type throws ClassCastException; either way the
            // exception escapes before result is answered.
            HashMap hashMap = (HashMap) call.arguments;
            builder.setAppKey((String) hashMap.get("appKey"))
                    .setConnectionSession((int) hashMap.get("session"))
                    .setCv((String) hashMap.get("cv"))
                    .setPublicUrl("")
                    .setTestUrl("")
                    .setPublicHost(((String) hashMap.get("host")))
                    .setTestHost(((String) hashMap.get("testHost")))
                    .setIsPublicEnv(((int) hashMap.get("isPublicEnv")))
                    .setConnStateObserver(new CommonPluginConnStateObserver())
                    .build();
            // The config is handed to the service before startRefreshConfig runs, which reads it.
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).setConnRefreshConfigData((Application) mContext.getApplicationContext(), builder);
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).startRefreshConfig();
            // The service-info host is stored now: the risk SDK's switch URL can be absolute.
            CupidLauncher.startRiskSdk();
            result.success(null);
        } else if (call.method.equals("userDidLogin")) {
            HashMap hashMap = (HashMap) call.arguments;
            // toString then parseLong accepts an Integer or a Long from Dart, so a small id such
            // as 42 sent as an Integer still becomes 42L.
            long userID = Long.parseLong(hashMap.get("userID").toString());
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).onLogin(userID, (String) hashMap.get("session"));
            result.success(null);
        } else if (call.method.equals("userDidLogout")) {
            ServiceRegistry.getInstance().getService(NvwaCommonService.class).logout();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Installed through setConnStateObserver in build. Only connect success, connect failure,
     * channel inactive, login-result events and caught exceptions reach Dart; the remaining
     * callbacks do nothing.
     */
    public class CommonPluginConnStateObserver implements ConnectionListener {
        @Override
        public void onConnectStart() {
        }

        @Override
        public void onConnectSuccess(Endpoint addr, long cost) {
            Map<Object, Object> ret = new HashMap<>();
            // The Endpoint goes to Dart as its Gson JSON string, not as the object.
            ret.put("addr", GsonManager.getInstance().toJson(addr));
            ret.put("cost", cost);
            invokeMethod(onConnectSuccess, ret);
        }

        @Override
        public void onConnectFailed(Throwable ex, long count) {
            Map<Object, Object> ret = new HashMap<>();
            ret.put("message", ex.getMessage());
            // The count parameter is sent under the key "cost", so Dart reads it by that name.
            ret.put("cost", count);
            invokeMethod(onConnectFail, ret);
        }

        @Override
        public void onConnectCanceled(Endpoint addr, long count) {
        }

        @Override
        public void onChannelActive() {
        }

        @Override
        public void onChannelInActive() {
            // A break carries no arguments, so Dart receives null.
            invokeMethod(onConnectBreak, null);
        }

        @Override
        public void onChannelRead(ProtocolPacket packet) {
        }

        @Override
        public void onUserEvent(Object event) {
            // User events of any other type are dropped.
            if (event instanceof LoginResultEvent) {
                Map<Object, Object> ret = new HashMap<>();
                ret.put("success", ((LoginResultEvent) event).success);
                invokeMethod(onLoginResult, ret);
            }
        }

        @Override
        public void onShutdown() {
        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            Map<Object, Object> ret = new HashMap<>();
            ret.put("message", cause.getMessage());
            invokeMethod(onExceptionCaught, ret);
        }

        /**
         * Platform channels must be invoked on the main thread, so off-thread calls are posted
         * there. The null check happens before posting, and the posted runnable reads mChannel
         * again when it runs.
         */
        private void invokeMethod(final String method, final Map<Object, Object> arguments) {
            //Do not forget to ensure that MethodChannels are always invoked from the main UI thread
            if (mChannel == null) {
                return;
            }
            if (MainThreadUtil.isOnUiThread()) {
                //do something in main thread
                mChannel.invokeMethod(method, arguments);
            } else {
                //do something not in main thread
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod(method, arguments);
                    }
                });
            }
        }
    }
}
