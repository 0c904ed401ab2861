package com.talrivan.cupid.push;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The Dart face of push clicks, added to the engine with the other hand-written plugins. It reads
 * the extras the push dispatchers, receivers and notifications put on the intents that open the
 * app, and keeps the link in PushLinkExtractor. Dart reads it with getPushLink (and gets
 * onPushLink when one arrives while attached).
 */
public class PushLinkPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    public static final String NAME = "com.talrivan.cupid/pushLink";

    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;
    private final PluginRegistry.NewIntentListener newIntentListener = intent -> {
        extract(intent);
        return false;
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        PushLinkExtractor.getInstance().channel = channel;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (PushLinkExtractor.getInstance().channel == channel) {
            PushLinkExtractor.getInstance().channel = null;
        }
    }

    /**
     * The link an opening intent carries: a push link (isInkePush + link), an appData, a local
     * notification's cupidDeepLink, or a vendor message (pushType + message).
     */
    public static void extract(Intent intent) {
        if (intent == null) {
            return;
        }
        PushLinkExtractor extractor = PushLinkExtractor.getInstance();
        if (intent.getBooleanExtra("isInkePush", false)) {
            extractor.setPushLink(intent.getStringExtra("link"));
        }
        extractor.extractAppData(intent.getStringExtra("appData"), "");
        extractor.setPushLink(intent.getStringExtra("cupidDeepLink"));
        String pushType = intent.getStringExtra("pushType");
        Serializable message = intent.getSerializableExtra("message");
        if (!TextUtils.isEmpty(pushType) && message instanceof PushNotificationMessage) {
            extractor.extractAppData(((PushNotificationMessage) message).getPushData(), pushType);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.addOnNewIntentListener(newIntentListener);
        extract(binding.getActivity().getIntent());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.addOnNewIntentListener(newIntentListener);
    }

    @Override
    public void onDetachedFromActivity() {
        if (activityBinding != null) {
            activityBinding.removeOnNewIntentListener(newIntentListener);
            activityBinding = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPushLink":
                result.success(PushLinkExtractor.getInstance().takePushLink());
                break;
            case "getPushTrackerData":
                result.success(PushLinkExtractor.getInstance().pushTrackerData);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
