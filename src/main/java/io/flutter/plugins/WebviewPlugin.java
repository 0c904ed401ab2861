/*
 * Connects Dart to a native H5 page activity through a method channel and the default EventBus.
 * Dart calls that run JavaScript or close the page are posted as events for the page to handle,
 * while JSCallEvent posts from the page are forwarded to Dart as javascriptChannelMessage calls.
 * methodChannel is static, so outgoing messages go through the channel from the latest
 * registration. Each instance registers with EventBus in its constructor and stays subscribed
 * until release is called.
 */
package io.flutter.plugins;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrivan.cupid.webview.InKeH5Activity;
import com.talrivan.cupid.webview.model.EvaluateJavascriptEvent;
import com.talrivan.cupid.webview.model.FinishEvent;
import com.talrivan.cupid.webview.model.InKeH5ActivityParams;
import com.talrivan.cupid.webview.model.JSCallEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class WebviewPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    public static final String NAME = "plugins.yitaorelian.com/webview";
    public static MethodChannel methodChannel;
    public Context mContext;
    /**
     * Kept so registerWith can unregister the earlier instance before replacing it; otherwise both
     * would stay subscribed and each JS message would be forwarded twice.
     */
    private static WebviewPlugin registeredInstance;

    public static void registerWith(FlutterActivity activity) {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        if (registeredInstance != null) {
            registeredInstance.release();
        }
        WebviewPlugin instance = new WebviewPlugin();
        registeredInstance = instance;
        instance.mContext = activity;
        methodChannel.setMethodCallHandler(instance);
    }

    public WebviewPlugin() {
        // Because registration happens here, an instance receives events from construction until
        // release, even before a channel is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "evaluateJavascript":
                evaluateJavascript(call, result);
                return;
            case "canLaunch":
                canLaunch(call, result);
                return;
            case "launch":
                launch(call, result);
                return;
            case "closeWebView":
                closeWebView(call, result);
                return;
            default:
                result.notImplemented();
        }
    }

    private void evaluateJavascript(MethodCall call, MethodChannel.Result result) {
        if (call == null) {
            return;
        }
        // Arguments are read as a map with a jscode key; empty or missing code posts nothing, but
        // the call still succeeds.
        Map<String, Object> o = (Map<String, Object>) call.arguments;
        String jcCode = (String) o.get("jscode");
        if (!TextUtils.isEmpty(jcCode)) {
            EvaluateJavascriptEvent event = new EvaluateJavascriptEvent(jcCode);
            EventBus.getDefault().post(event);
        }
        result.success(null);
    }

    /**
     * MAIN delivery runs this on the Android main thread, where invokeMethod must be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(JSCallEvent event) {
        if (event == null) {
            return;
        }
        try {
            Map<String, Object> para = new HashMap<>();
            para.put("message", event.data);
            methodChannel.invokeMethod("javascriptChannelMessage", para);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void canLaunch(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        result.success(!TextUtils.isEmpty(url) && url.startsWith("http"));
    }

    private void launch(MethodCall call, MethodChannel.Result result) {
        if (mContext == null) {
            return;
        }
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = (String) call.argument("url");
        params.title = (String) call.argument("title");
        params.needAtom = call.argument("needAtom");
        params.needShowNativeTitleBar = call.argument("needShowNativeTitleBar");
        params.fitSystemUI = call.argument("fitSystemUI");
        InKeH5Activity.openLink(mContext, params);
        result.success(true);
    }

    private void closeWebView(MethodCall call, MethodChannel.Result result) {
        EventBus.getDefault().post(new FinishEvent());
        result.success("");
    }


    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
        // The constructor has already registered this instance, so without this guard EventBus
        // would throw on double registration; after a detach has released it, the guard lets it
        // register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        release();
    }
}
