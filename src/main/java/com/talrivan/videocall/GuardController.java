/*
 * Keeps a bound guard service in step with the activity's visibility. start_guard_server arms the
 * guard and stores a title and content, and stop_guard_server disarms it and stops the service. On
 * each resume the controller binds and starts the service if it holds no service reference;
 * otherwise it asks the service to leave foreground. On stop, if the guard is armed and the
 * permission check passes, it asks the service to go foreground with the stored texts. These
 * transitions reach Dart as strings on an event channel while a listener is present.
 */
package com.talrivan.videocall;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.talrivan.videocall.permission.FloatPermissionUtil;
import com.talrivan.videocall.service.GuardService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GuardController extends BaseController implements EventChannel.StreamHandler {

    public static final String TAG = "GuardController";

    public EventChannel mEventChannel;

    /**
     * Non-null only while Dart listens on the event channel, so every send checks it first.
     */
    public EventChannel.EventSink mEventSink;

    /**
     * Set together with mGuardService in onServiceConnected; a null mGuardService is what makes
     * the next resume bind again.
     */
    public GuardService.LocalBinder mLocalBinder;

    public GuardService mGuardService;

    /**
     * Stored by start_guard_server and used on a later ON_STOP; null if the call lacked the
     * argument.
     */
    public String mTitle;

    public String mContent;

    public ServiceConnection mConnection;

    public IBinder.DeathRecipient mDeathRecipient;

    /**
     * Foreground is requested only while this is true.
     */
    public boolean isStartGuard;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);
        //事件通道
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), "com.talrivan.cupid/event_talrivan_videocall_guard_service");
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        super.onDetachedFromEngine(binding);
        mEventChannel.setStreamHandler(null);
    }

    @Override
    public void onDetachedFromActivity() {
        // Flutter detaches the activity before its ON_DESTROY, so the binding made through it is
        // released here; the next activity binds again on its first resume.
        unbindGuardServer();
        super.onDetachedFromActivity();
    }

    @Override
    public String getMethodChannelName() {
        return "com.talrivan.cupid/method_talrivan_videocall_guard_service";
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "start_guard_server":
                handleStartGuardServer(call, result);
                break;
            case "stop_guard_server":
                handleStopGuardServer(result);
                break;
            default:
                result.notImplemented();
        }


    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        super.onStateChanged(source, event);

        // Example: the first resume binds the service. If the guard is armed and permission holds,
        // ON_STOP moves the service to foreground, and the next ON_RESUME, with the service now
        // set, moves it back out.
        if (event == Lifecycle.Event.ON_RESUME) {
            if(mGuardService == null) {
                createGuardServer();
            } else {
                stopGuardServer();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            startGuardServer();
        }
    }

    private void unbindGuardServer() {
        try {
            // Both steps are guarded because detach can come before any bind has completed.
            if (mLocalBinder != null && mDeathRecipient != null) {
                mLocalBinder.unlinkToDeath(mDeathRecipient, 0);
            }
            if (mActivity != null && mConnection != null) {
                mActivity.unbindService(mConnection);
            }
        } catch (Exception ignored) {
        }
        // Cleared even when unbinding threw, so state never points at a released binding.
        mLocalBinder = null;
        mGuardService = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Only the latest sink is kept; a new listen replaces the previous one.
        this.mEventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.mEventSink = null;
    }


    private void handleStartGuardServer(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        isStartGuard = true;
        mTitle = call.argument("title");
        mContent = call.argument("content");

        // Arming only records state; the service changes nothing until the next ON_STOP.
        result.success(null);
    }

    private void handleStopGuardServer(@NonNull MethodChannel.Result result) {
        isStartGuard = false;
        // stopService only ends the started state; a service still bound from createGuardServer is
        // not destroyed until it is unbound.
        stopGuardService();
        result.success(null);
    }

    private void createGuardServer() {
        // The connection and the death recipient are made once and reused, so every bind, the
        // rebind after death, and unbindService all use the same callbacks.
        if(mConnection == null) {
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    // Binders of any other type leave both references null.
                    if (service instanceof GuardService.LocalBinder) {
                        mLocalBinder = (GuardService.LocalBinder) service;
                        mGuardService = mLocalBinder.getService();
                        //注册观察者，在引用卸载异常时，程序还原监听
                        mLocalBinder.linkToDeath(mDeathRecipient, 0);
                    }

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the service reference is cleared here, which makes the next resume bind
                    // again.
                    if (mDeathRecipient != null && mLocalBinder != null) {
                        mLocalBinder.unlinkToDeath(mDeathRecipient, 0);
                    }
                    mGuardService = null;
                }
            };
        }
        if(mDeathRecipient == null) {
            // Rebinds with the same connection, so onServiceConnected fills the references again.
            mDeathRecipient = () -> {
                //意外死掉了，进行应用还原
                Intent restartIntent = new Intent(mActivity, GuardService.class);
                mActivity.bindService(restartIntent, mConnection, Context.BIND_AUTO_CREATE);
            };
        }

        try {
            Intent intent = new Intent(mActivity, GuardService.class);
            // Starting before binding lets the service outlive the binding, so it can stay in
            // foreground after the activity stops; a failure in either call is swallowed and
            // leaves the references null.
            mActivity.startService(intent);
            mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
        }
    }

    private void startGuardServer() {
        if (!isStartGuard) {
            return;
        }
        // When the check fails, no request is made and no event is sent, but the guard stays armed
        // for the next stop.
        if(!FloatPermissionUtil.checkFloatPermission(mActivity)) {
            return ;
        }
    
        // If the service has not connected yet, the foreground request is skipped but the start
        // event is still sent.
        if(mGuardService != null) {
            mGuardService.requestForeground(mTitle, mContent);
        }
        if(mEventSink != null) {
            mEventSink.success("onGuardServerStart");
        }
    }

    private void stopGuardServer() {
        // Runs on every resume with a bound service, armed or not, so Dart may get
        // onGuardServerStop with no start before it.
        if(mGuardService != null) {
            mGuardService.releaseForeground();
        }
        if(mEventSink != null) {
            mEventSink.success("onGuardServerStop");
        }
    }

    private void stopGuardService() {
        try {
            Intent intent = new Intent(mActivity, GuardService.class);
            mActivity.stopService(intent);
        } catch (Exception ignored) {
        }
    }
}
