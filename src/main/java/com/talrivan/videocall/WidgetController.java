/*
 * Shows and dismisses a floating video-call reminder on Dart's request and reports the user's
 * choice back over the same method channel. showVideoCallRemind builds call info from the call
 * arguments, sets it on the single float view, loads that view into the window manager and shows
 * it; cancelViewCallRemind dismisses it. The float view calls back into this controller as its
 * listener. A content click and an answer both open the main activity and dismiss the reminder,
 * while a hang-up only dismisses it. Each then invokes onJump, onAnswer or onHangUp in Dart.
 */
package com.talrivan.videocall;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.talrivan.videocall.widget.CallListener;
import com.talrivan.videocall.widget.FloatWindowManager;
import com.talrivan.videocall.widget.VideoCallFloatView;
import com.talrivan.videocall.widget.VideoCallInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WidgetController extends BaseController implements CallListener{

    /**
     * 浮窗工具类
     */
    public FloatWindowManager mFloatWindowManager;

    /**
     * 视频通话提醒浮窗
     */
    public VideoCallFloatView mVideoCallFloatView;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);

        // Both are built from the application context, so they work without an attached activity;
        // the one view is reused for every reminder.
        mFloatWindowManager = new FloatWindowManager(mContext);
        mVideoCallFloatView = new VideoCallFloatView(mContext, this);
    }

    @Override
    public String getMethodChannelName() {
        return "com.talrivan.cupid/talrivan_videocall";
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "showVideoCallRemind":
                handleShowRemind(call, result);
                break;
            case "cancelViewCallRemind":
                handleCancelRemind(call, result);
                break;
            default:
                result.notImplemented();
        }

    }

    private void handleShowRemind(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        VideoCallInfo videoCallInfo = VideoCallInfo.build(call);
        //显示提醒组件
        mVideoCallFloatView.setVideoInfo(videoCallInfo);
        // Info is set before loading, so the view carries this call's data when it is shown.
        mFloatWindowManager.loadFloatView(mVideoCallFloatView);
        showRemindAssembly();
        result.success(null);
    }

    private void handleCancelRemind(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        stopRemindAssembly();
        result.success(null);
    }

    @Override
    public void onContentClick(String uniqueId) {
        //启动activity
        startMainActivity(uniqueId);
        stopRemindAssembly();

        // No arguments are passed, so the unique id reaches the app only through the activity
        // intent.
        mMethodChannel.invokeMethod("onJump", null);
    }

    @Override
    public void onAnswer() {
        //启动activity
        startMainActivity(null);
        // A null id puts a null extra, so the activity opens with no link.
        stopRemindAssembly();

        mMethodChannel.invokeMethod("onAnswer", null);
    }

    @Override
    public void onHangUp() {
        stopRemindAssembly();

        mMethodChannel.invokeMethod("onHangUp", null);
    }

    /**
     * 展示通知组件
     */
    private void showRemindAssembly() {
        mFloatWindowManager.show();
    }

    /**
     * 隐藏提醒组件
     */
    private void stopRemindAssembly() {
        mFloatWindowManager.dismiss();
    }

    private void startMainActivity(String udsId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mContext, "com.talrivan.cupid.MainActivity"));
        // NEW_TASK is required to start an activity from the application context, which is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The call's deep link reaches Dart through PushLinkPlugin, as a local notification's does.
        intent.putExtra("cupidDeepLink", udsId);
        mContext.startActivity(intent);
    }
}
