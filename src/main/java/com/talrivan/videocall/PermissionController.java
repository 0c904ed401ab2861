/*
 * Answers float-window permission queries from Flutter and reports the outcome of permission
 * requests later. checkFloatPermission replies with the current boolean. requestFloatPermission
 * launches FloatPermissionUtil's request flow and replies true at once, so the Dart side learns
 * the real outcome only through the event channel. After any request, each ON_RESUME of the
 * activity checks the permission again and pushes the boolean to the listening sink.
 */
package com.talrivan.videocall;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.talrivan.videocall.permission.FloatPermissionUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PermissionController extends BaseController implements EventChannel.StreamHandler {

    public static final String EVENT_NAME = "com.talrivan.cupid/event_talrivan_videocall_permissions";

    public EventChannel mEventChannel;

    public EventChannel.EventSink mEventSink;

    /**
     * Never reset once set, so every later resume emits a fresh check result.
     */
    public boolean isRequestPermissions;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);
        //事件通道
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_NAME);
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        super.onDetachedFromEngine(binding);
        mEventChannel.setStreamHandler(null);
    }

    @Override
    public String getMethodChannelName() {
        return "com.talrivan.cupid/method_talrivan_videocall_permissions";
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "checkFloatPermission":
                handleCheckFloatPermission(result);
                break;
            case "requestFloatPermission":
                handleRequestFloatPermission(result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void handleCheckFloatPermission(@NonNull MethodChannel.Result result) {

        boolean hasFloatPermission = FloatPermissionUtil.checkFloatPermission(mActivity);
        result.success(hasFloatPermission);
    }

    private void handleRequestFloatPermission(@NonNull MethodChannel.Result result) {

        FloatPermissionUtil.requestFloatPermission(mActivity);
        // The reply means the request was launched, not that the permission was granted.
        result.success(true);
        isRequestPermissions = true;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.mEventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.mEventSink = null;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Does not call super; the base handler is empty.
        if (event == Lifecycle.Event.ON_RESUME) {
            //应用从后台回来
            if (mEventSink != null && isRequestPermissions) {
                boolean hasFloatPermission = FloatPermissionUtil.checkFloatPermission(mActivity);
                mEventSink.success(hasFloatPermission);
            }
        }
    }
}
