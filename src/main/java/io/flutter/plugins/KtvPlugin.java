/*
 * Exposes one method channel whose only handled call, initVideoHandler, installs a frame callback
 * on the media player video manager. From then on, each player frame is pushed into custom video
 * capture for the main publish channel, stamped with the boot-time clock from getTime. The channel
 * and its handler are set up when the plugin attaches to an engine, and detaching only clears the
 * handler. Any exception thrown while a call is dispatched becomes a Flutter error result instead
 * of escaping to the platform.
 */
package io.flutter.plugins;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import im.zego.zego_express_engine.IZegoFlutterMediaPlayerVideoHandler;
import im.zego.zego_express_engine.ZGFlutterPublishChannel;
import im.zego.zego_express_engine.ZGFlutterVideoFrameParam;
import im.zego.zego_express_engine.ZegoCustomVideoCaptureManager;
import im.zego.zego_express_engine.ZegoMediaPlayerVideoManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class KtvPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String METHOD_NAME = "cupid_ktv_plugin";
    public MethodChannel channel;
    public Context mContext;
    public boolean isLog = true;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel =
                new MethodChannel(flutterPluginBinding.getBinaryMessenger(), METHOD_NAME);
        channel.setMethodCallHandler(this);
        setFlutterContext(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Catching here means a handler failure reaches Dart as an error with code
        // flutterJavaError and the exception message appended, so the Dart future still completes.
        try {
            onMethodCallDeal(call, result);
        } catch (Exception e) {
            e.printStackTrace();
            result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
        }
    }

    public void onMethodCallDeal(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case "initVideoHandler":
                initVideoHandler();
                result.success(null);
                break;
            // Dart sees an unknown method name as a MissingPluginException.
            default:
                result.notImplemented();
        }
    }

    /**
     * Set to false on the first frame, so the block guarded by it inside onVideoFrame runs once
     * per plugin instance.
     */
    public boolean isLogEtr = true;

    private void initVideoHandler() {
        ZegoMediaPlayerVideoManager.getInstance().setVideoHandler(new IZegoFlutterMediaPlayerVideoHandler() {
            // Forwards each media player frame to the custom video capture of the main publish channel
            @Override
            public void onVideoFrame(int index, ByteBuffer[] buffers, int[] buffer_size, ZGFlutterVideoFrameParam params, JSONObject extra_info) {
                if (isLogEtr) {
                    isLogEtr = false;
                    String info = "ktv_数据 原生 onVideoFrame extraInfo=" + extra_info;
                }
                // Only the first buffer is forwarded, with its size from buffer_size. The
                // timestamp comes from getTime on the main publish channel.
                ZegoCustomVideoCaptureManager.getInstance().sendRawData(buffers[0], buffer_size[0], params, getTime(), ZGFlutterPublishChannel.MAIN);
            }
        });
    }

    /**
     * Returns milliseconds since boot, counting deep sleep, so frame timestamps keep rising even
     * if the wall clock is changed.
     */
    public long getTime() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return SystemClock.elapsedRealtime();
        } else {
            return TimeUnit.MILLISECONDS.toMillis(SystemClock.elapsedRealtime());
        }
    }


    private void setFlutterContext(Context context) {
        mContext = context;
    }
}
