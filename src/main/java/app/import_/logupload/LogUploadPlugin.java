/*
 * Bridges a Flutter method channel to the log-upload manager and reports upload progress back over
 * an event channel. onAttachedToEngine registers both channels, and the Dart side calls "init"
 * first, which validates four required URLs and names, configures the manager, creates the
 * main-thread handler and schedules one task query. Later calls add or reset upload directories,
 * start uploads, or register shake-to-upload. Upload callbacks are posted to the main thread and
 * turned into event maps or errors on the sink stored by onListen. Events are dropped while no
 * sink is listening or before "init" has created the handler.
 */
package app.import_.logupload;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.log.upload.manager.LogUploadConfig;
import com.quavatro.cyvozo.log.upload.manager.LogUploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

public class LogUploadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public EventChannel.EventSink eventSink;
    public EventChannel eventChannel;
    public Handler mainHandler;
    public MethodChannel methodChannel;
    /**
     * Caches the reflected private paths set field after the first resetPath call.
     */
    public Field pathsField = null;

    /**
     * Sends error code "-1" with a fixed message and the given text as details; resetPath also
     * uses it to report reflection failures.
     */
    public final void replyMissingParam(MethodChannel.Result result, String message) {
        result.error(String.valueOf(-1), "parameter can not be null!", message);
    }

    /**
     * Missing arguments come back as "", so the TextUtils.isEmpty checks treat an absent value and
     * an empty one the same way.
     */
    public final String getStringArg(MethodCall methodCall, String key) {
        if (methodCall.argument(key) != null) {
            return methodCall.argument(key);
        }
        return "";
    }

    /**
     * Posts to the main thread so the sink is used there, and checks the sink again when the post
     * runs because onCancel may have cleared it in between.
     */
    public final void postError(final int code, final String message) {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (LogUploadPlugin.this.eventSink != null) {
                        LogUploadPlugin.this.eventSink.error(String.valueOf(code), message, message);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
        this.methodChannel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
        this.eventChannel = eventChannel;
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onCancel(Object obj) {
        this.eventSink = null;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onListen(Object obj, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }


    /**
     * Each event reaches Dart as a map with the keys "event", "progress" and "url"; "start" and
     * "result" send progress 0, and only "result" carries a url.
     */
    public final void postProgress(final String _event, final int _progress, final String _url) {
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap hashMap = new HashMap();
                    hashMap.put("event", _event);
                    hashMap.put("progress", _progress);
                    hashMap.put("url", _url);
                    if (LogUploadPlugin.this.eventSink != null) {
                        LogUploadPlugin.this.eventSink.success(hashMap);
                    }
                }
            });
        }
    }


    /**
     * Reads the Application through reflection on ActivityThread.currentApplication. On any
     * exception it prints the stack trace and returns null.
     */
    public final Application currentApplication() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Application application = (Application) cls.getMethod("currentApplication").invoke(null, null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (methodCall.method.equals("init")) { //初始化
            // The handler is created before the arguments are validated, so events can be posted
            // even if this init call then fails validation.
            this.mainHandler = new Handler(Looper.getMainLooper());
            if (methodCall.arguments != null) {
                // The four values are checked in this order, and only the first missing one is
                // reported; uid is optional and may be "".
                final String bizName = getStringArg(methodCall, "bizName");
                if (TextUtils.isEmpty(bizName)) {
                    replyMissingParam(result, "bizName");
                    return;
                }
                final String tokenUrl = getStringArg(methodCall, "tokenUrl");
                if (TextUtils.isEmpty(tokenUrl)) {
                    replyMissingParam(result, "tokenUrl");
                    return;
                }
                final String queryStatusUrl = getStringArg(methodCall, "queryStatusUrl");
                if (TextUtils.isEmpty(queryStatusUrl)) {
                    replyMissingParam(result, "queryStatusUrl");
                    return;
                }
                final String updateResultUrl = getStringArg(methodCall, "updateResultUrl");
                if (TextUtils.isEmpty(updateResultUrl)) {
                    replyMissingParam(result, "updateResultUrl");
                    return;
                }
                final String uid = getStringArg(methodCall, "uid");
                // The atom model is initialized only when it has no uid yet, and then the uid from
                // the call is set with an empty second value.
                if (TextUtils.isEmpty(AtomManager.getInstance().getAtomModel().getUid())) {
                    AtomManager.getInstance().initAtom(currentApplication());
                }
                AtomManager.getInstance().getAtomBuilder().setUidSid(uid, "").build();
                IKLogUploadManager.getInstance().init(new LogUploadConfig() {
                    @Override
                    public String getBizName() {
                        return bizName;
                    }

                    @Override
                    public Context getContext() {
                        // Looks up the Application again on every call instead of caching it, so
                        // it can return null if reflection fails.
                        return LogUploadPlugin.this.currentApplication();
                    }

                    @Override
                    public String getResultUpdateUrl() {
                        return updateResultUrl;
                    }

                    @Override
                    public String getStatusQueryUrl() {
                        return queryStatusUrl;
                    }

                    @Override
                    public String getTokenUrl() {
                        return tokenUrl;
                    }

                    @Override
                    public String getUid() {
                        return uid;
                    }
                });
                // Looper.getQueue needs API 23. There an idle handler runs the query once, because
                // returning false removes it; older versions run it after 10000 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            IKLogUploadManager.getInstance().queryFetchTask();
                            return false;
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IKLogUploadManager.getInstance().queryFetchTask();
                        }
                    }, 10000L);
                }
                result.success(true);
                return;
            }
            // Reached only when the call carried no arguments at all.
            result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
        } else if (methodCall.method.equals("addPath")) { //添加日志上传目录
            Object obj = methodCall.arguments;
            if (obj != null) {
                // The raw argument is passed through toString, and null arguments get false rather
                // than an error.
                String str = obj.toString();
                IKLogUploadManager.getInstance().addPath(str);
                result.success(true);
                return;
            }
            result.success(false);
        } else if (methodCall.method.equals("resetPath")) { //重置日志目录
            try {
                if (this.pathsField == null) {
                    this.pathsField = IKLogUploadManager.class.getDeclaredField("mPaths");
                    this.pathsField.setAccessible(true);
                }
                // Clears the manager's path set in place; a null set still returns true.
                Set set = (Set) this.pathsField.get(IKLogUploadManager.getInstance());
                if (set != null) {
                    set.clear();
                }
                result.success(true);
            } catch (NoSuchFieldException e) {
                replyMissingParam(result, "IKLogUploadManager not found mPaths");
            } catch (IllegalAccessException e2) {
                replyMissingParam(result, "mPaths Field Access fail");
            }
        } else if (methodCall.method.equals("registerShake")) { //注册摇一摇
            // Returns true right away; the upload outcome arrives later on the event channel
            // through this listener.
            IKLogUploadManager.getInstance().registerShake(new LogUploadListener() {
                @Override
                public void onFailure(int i, String str) {
                    LogUploadPlugin.this.postError(i, str);
                }

                @Override
                public void onProgress(long j, long j2) {
                    // Percent is the second value over the first, computed with long arithmetic
                    // and then cast; for example (200, 50) gives 25.
                    LogUploadPlugin.this.postProgress("progress", (int) (j2 * 100 / j), "");
                }

                @Override
                public void onStart() {
                    LogUploadPlugin.this.postProgress("start", 0, "");
                }

                @Override
                public void onSuccess(String str) {
                    LogUploadPlugin.this.postProgress("result", 0, str);
                }
            });
            result.success(true);
        } else if (methodCall.method.equals("unRegisterShake")) { //反注册摇一摇
            IKLogUploadManager.getInstance().unRegisterShake();
            result.success(true);
        } else if (methodCall.method.equals("confirmFetchResult")) { //确认获取日志结果
            // A missing or empty effectUrl is rejected before the manager is called.
            String effectUrl = getStringArg(methodCall, "effectUrl");
            if (TextUtils.isEmpty(effectUrl)) {
                replyMissingParam(result, "effectUrl");
                return;
            }
            IKLogUploadManager.getInstance().confirmFetchResult(effectUrl);
            result.success(true);
        } else if (methodCall.method.equals("upload")) { //上传日志文件
            // Uses the same listener mapping as registerShake but starts the upload right away;
            // true only means the upload was requested.
            IKLogUploadManager.getInstance().upload(new LogUploadListener() {
                @Override
                public void onFailure(int i, String str) {
                    LogUploadPlugin.this.postError(i, str);
                }

                @Override
                public void onProgress(long j, long j2) {
                    LogUploadPlugin.this.postProgress("progress", (int) (j2 * 100 / j), "");
                }

                @Override
                public void onStart() {
                    LogUploadPlugin.this.postProgress("start", 0, "");
                }

                @Override
                public void onSuccess(String str) {
                    LogUploadPlugin.this.postProgress("result", 0, str);
                }
            });
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
