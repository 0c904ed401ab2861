/*
 * Streams the strings "attached" and "detached" to Dart over an event channel as the host activity
 * attaches and detaches. A listener gets "attached" as soon as it subscribes, then one event for
 * each later attach or detach. Events are dropped while nobody listens, and config-change
 * callbacks send nothing.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;

/**
 * @description: 监听 Android Activity 生命周期
 */
public class HostLifeCyclePlugin implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler {

    public static final String TAG = "HostLifeCyclePlugin";  // 日志
    public EventChannel mEventChannel;
    /**
     * Non-null only between onListen and onCancel or engine detach; each send checks it first.
     */
    public EventChannel.EventSink mEventSink;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), "host_lifecycle/event");
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mEventChannel.setStreamHandler(null);
        mEventSink = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        if (mEventSink != null) {
            mEventSink.success("attached");
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {
        if (mEventSink != null) {
            mEventSink.success("detached");
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        mEventSink = events;
        // Sent on subscribe whether or not an activity is attached at that moment.
        mEventSink.success("attached");
    }

    @Override
    public void onCancel(Object arguments) {
        mEventSink = null;
    }
}
