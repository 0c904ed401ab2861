/*
 * Carries log calls from Flutter's "logger" method channel into IKLogRecorder at one of four
 * levels. onMethodCall sends "log" to ikLog, which reads the level and text, answers Dart at once
 * and posts a Message to a handler on its own background thread. handleMessage then runs on that
 * thread and picks the recorder call from Message.what. The constructor starts the thread and
 * onDetachedFromEngine stops its looper, so messages posted after detaching are not written.
 */
package com.talrivan.logger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class LoggerPlugin implements FlutterPlugin, MethodCallHandler, Handler.Callback {

    public static final String CUPID_FLUTTER_TAG = "Flutter-Cupid";

    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;

    /// The "logger" MethodChannel between Flutter and native Android
    public static MethodChannel channel;

    /**
     * Bound to the looper of the thread started in the constructor, with this object as callback,
     * so recorder writes run off the thread that receives channel calls.
     */
    public final Handler mHandler;

    /**
     * Each new instance starts its own thread, so registerWith, which builds a fresh plugin, gets
     * its own writer thread.
     */
    public LoggerPlugin() {
        HandlerThread thread = new HandlerThread("LoggerPlugin_Thread");
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
    }

    private void ikLog(MethodCall call, Result result) {
        // A missing level falls back to LEVEL_DEBUG, and a present one is cast to int, so Dart
        // must send an integer.
        int level = call.argument("level") != null ? (int) call.argument("level") : LEVEL_DEBUG;
        String log = call.argument("log");
        // The level travels as Message.what and is written on the handler thread
        Message.obtain(mHandler, level, log).sendToTarget();
        // Success is sent before the message is written, so the Dart future completes without
        // waiting for the recorder.
        result.success(null);
    }

    // Registration entry point for the old (v1) Android embedding
    public static void registerWith(Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "logger");
        channel.setMethodCallHandler(new LoggerPlugin());
    }

    @Override
    public boolean handleMessage(Message msg) {
        String log = (String) msg.obj;
        // Values outside LEVEL_DEBUG to LEVEL_ERROR fall to default and are dropped; for example,
        // level 7 writes nothing.
        switch (msg.what) {
            case LEVEL_DEBUG:
                IKLogRecorder.d(CUPID_FLUTTER_TAG, log);
                break;
            case LEVEL_INFO:
                IKLogRecorder.i(CUPID_FLUTTER_TAG, log);
                break;
            case LEVEL_WARN:
                IKLogRecorder.w(CUPID_FLUTTER_TAG, log);
                break;
            case LEVEL_ERROR:
                IKLogRecorder.e(CUPID_FLUTTER_TAG, log);
                break;
            default:
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which the plain Handler
        // used here leaves empty.
        return false;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "logger");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("log")) {
            ikLog(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), "logger").setMethodCallHandler(null);
        // quitSafely, available from API 18, still delivers messages that are already due, so
        // queued logs are written first; the older quit throws the queue away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandler.getLooper().quitSafely();
        } else {
            mHandler.getLooper().quit();
        }
    }
}
