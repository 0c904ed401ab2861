/*
 * Bridges Flutter and native code over one method channel, through a single instance obtained only
 * via getInstance. Flutter calls read the stored oaidUm value, read device build fields, set
 * enableBuglySwitch, and add or remove event ids in the shared Trackers filterMap. On
 * noticeNativeReady the oaidUm value is also pushed back to Flutter as an onGetOaidUm call posted
 * to the main thread. onAttachedToEngine must have run before any push, because channel stays null
 * until then.
 */
package io.flutter.plugins;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrivan.cupid.TrackerArgumentsManager;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class CommonBridgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static final String NAME = "com.talrivan.cupid/commonBridge";
    public MethodChannel channel;
    /**
     * Starts at "0" and takes the bugly_enable argument on each setBuglySwitchEnable call; a
     * missing key stores null, since MethodCall.argument returns null for absent keys.
     */
    public String enableBuglySwitch = "0";
    /**
     * Bound to the main looper so onGetOaidUm calls invokeMethod on the platform thread, as
     * Flutter's channel API requires.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The JVM creates the instance once, when SingleHolder is first loaded by the first call here;
     * the private constructor leaves no other way to get one.
     */
    public static CommonBridgePlugin getInstance() {
        return SingleHolder.cBridgePlugin;
    }

    public static class SingleHolder {
        public static final CommonBridgePlugin cBridgePlugin = new CommonBridgePlugin();
    }

    private CommonBridgePlugin() {
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Handlers are kept on the messenger by channel name, so clearing through a fresh channel
        // with the same name unregisters this handler; the channel field stays set.
        new MethodChannel(binding.getBinaryMessenger(), NAME).setMethodCallHandler(null);
    }


    // 主动通知 flutter
    public void onGetOaidUm(String oaidUm){
        // Posting defers the send even on the main thread, so during noticeNativeReady Flutter
        // gets the reply to its call before this push arrives.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    IKLog.i("oaid_um_流程","CommonBridgePlugin onGetOaidUm 开始回传 oaidUm=" + oaidUm);
                    channel.invokeMethod("onGetOaidUm", oaidUm);
                } catch (Exception e) {
                    // Any failure, such as the null-pointer exception when channel is not yet
                    // assigned, is only logged; the value is not resent.
                    IKLog.i("❌❌wu CommonBridgePlugin", "e=" + e);
                }
            }
        });
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        IKLog.i("oaid_um_流程","CommonBridgePlugin onMethodCall method=" + call.method);
        switch (call.method) {
            case "noticeNativeReady":
                String oaidUm = TrackerArgumentsManager.getInstance().getOaidUm();
                onGetOaidUm(oaidUm);
                result.success(null);
                break;
            case "getOaidUm":
                handleGetOaid(result);
                break;
            case "getAndroidModel":
                result.success(Build.MODEL);
                break;
            case "getAndroidBrand":
                result.success(Build.BRAND);
                break;
            case "getAndroidIncremental":
                result.success(Build.VERSION.INCREMENTAL);
                break;
            case "setBuglySwitchEnable":
                enableBuglySwitch = call.argument("bugly_enable");
                IKLog.i("bugly设置","setBuglySwitchEnable enableBuglySwitch=" + enableBuglySwitch);
                result.success("");
                break;
            case "setZTSomeTrackEnable":
                setZTSomeTrackEnable(call, result);
                break;
            case "setZTFilterTrack":
                setZTFilterTrack(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }

    }

    private void handleGetOaid(MethodChannel.Result result) {
        String oaidUm = TrackerArgumentsManager.getInstance().getOaidUm();
        IKLog.i("oaid_um_流程","CommonBridgePlugin getOaidUm 开始获取 oaid=" + oaidUm);
        boolean isOaidUmEmpty = TextUtils.isEmpty(oaidUm);
        // The value goes back as stored, so Flutter can receive null or an empty string.
        result.success(oaidUm);
    }

    /**
     * 追踪部分方法
     */
    private void setZTFilterTrack(MethodCall call, MethodChannel.Result result) {
        try {
            String eid = call.argument("track_eid");          // eid 对应的 value
            String enable = call.argument("track_enable");
            IKLog.i("原生log","CommonBridgePlugin setZTFilterTrack " + "eid=" + eid + " ;track_enable=" + enable);
            // A null or empty track_eid makes this a no-op; otherwise "0" removes the id and any
            // other track_enable value, null included, adds it keyed to itself, e.g. eid "abc"
            // with "1" stores "abc" to "abc".
            if (!TextUtils.isEmpty(eid)) {
                if (TextUtils.equals(enable, "0")) {
                    Trackers.getInstance().filterMap.remove(eid);
                } else {
                    Trackers.getInstance().filterMap.put(eid, eid);
                }
            }
        } catch (Exception e) {
            IKLog.i("❌❌wu setZTFilterTrack", "e=" + e);
        }
        // Success is sent even after a caught exception, so Flutter cannot tell whether the map
        // changed.
        result.success(null);
    }

    private void setZTSomeTrackEnable(MethodCall call, MethodChannel.Result result) {
        try {
            String enable = call.argument("setZTSomeTrackEnable");
            IKLog.i("原生log","CommonBridgePlugin setZTSomeTrackEnable enable=" + enable);
            //enable为0 的情况下，清空追踪
            CommonBridgePlugin.getInstance().setZTSomeTraceFilter();
            if (!TextUtils.isEmpty(enable) && TextUtils.equals("0", enable)) {
                Trackers.getInstance().filterMap.clear();
            }
        } catch (Exception e) {
            IKLog.i("❌❌wu setZTSomeTrackEnable", "e=" + e);
        }
        result.success(null);
    }

    public void setZTSomeTraceFilter() {
        Trackers.getInstance().filterMap.put("link_ca_backup", "link_ca_backup");
        Trackers.getInstance().filterMap.put("link_ca_connect", "link_ca_connect");
        Trackers.getInstance().filterMap.put("link_ca_unsubscribe", "link_ca_unsubscribe");
        Trackers.getInstance().filterMap.put("moni_network", "moni_network");
    }

    /**
     * The activity callbacks are empty; this plugin keeps no activity reference.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
}
