/*
 * Shared base for the plugin controllers. Attaching to the engine opens a method channel under the
 * name the subclass supplies, with this object as its call handler. Attaching to an activity
 * records that activity and registers this object on the activity's lifecycle, so subclasses
 * receive onStateChanged events. Detaching from the activity removes the observer and clears the
 * activity. The default handlers do nothing, so subclasses override onMethodCall and
 * onStateChanged.
 */
package com.talrivan.videocall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public abstract class BaseController implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, LifecycleEventObserver {
    public Context mContext;
    public Activity mActivity;
    public Lifecycle mLifecycle;
    public MethodChannel mMethodChannel;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
        // The binding hands over the lifecycle as an opaque reference; unwrapping it gives the
        // androidx Lifecycle that addObserver accepts.
        mLifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
        mLifecycle.addObserver(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Reattaching only swaps the activity reference; the lifecycle observer from the first attach
     * is left as it is.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // The application context is kept instead of an activity, so it stays usable between
        // activity detach and reattach.
        mContext = binding.getApplicationContext();
        //方法通道
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), getMethodChannelName());
        mMethodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivity() {
        // mLifecycle is set only in onAttachedToActivity, so this relies on an attach having
        // happened first.
        mLifecycle.removeObserver(this);
        mActivity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

    }

    /**
     * 获取通道名字
     */
    public abstract String getMethodChannelName();
}
