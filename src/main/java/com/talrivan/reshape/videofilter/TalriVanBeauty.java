/*
 * Connects Flutter method-channel calls to a beauty-effect processor installed in the Zego Express
 * engine's custom video processing. enableReshapeBeauty builds a ZegoBytedEffectsVideoProcess and
 * registers it as the engine's process handler. startBeauty sets the static isBeautyFinish flag
 * and initializes the processor's effect manager. Effect calls (compose nodes, filter, sticker,
 * intensities) do nothing until isEffectNotReady turns false. Events go back to Flutter by posting
 * invokeMethod through mainHandler, and the static flags are shared by every instance.
 */
package com.talrivan.reshape.videofilter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.task.UnzipTask;
import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;
import com.dorratro.labcv.effectsdk.LogCallBack;
import com.talrivan.reshape.TalriVanReshape;
import com.talrivan.reshape.PluginContext;
import com.quavatro.cyvozo.logger.IKLog;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class TalriVanBeauty implements TalriVanReshape.ReshapeBeauty {
    /**
     * Last non-empty compose node list passed to setComposeNodes, kept so checkComposeNodesSet can
     * apply it once the effect is ready.
     */
    public List<String> mComposeNodes;
    /**
     * Set true only after setComposeNodes reached the manager; enableReshapeBeauty resets it when
     * it replaces an existing processor.
     */
    public volatile boolean isComposeNodesSet = false;
    /**
     * Lets registerCallback set the log level and log callback once per processor;
     * enableReshapeBeauty clears it along with isComposeNodesSet.
     */
    public boolean isRegister = false;
    public boolean isBeautyLog = false;
    /**
     * trackEnable, curLogEnable and returnEnable are stored by setBeautyFailedParams;
     * openBeautyLog acts only when the first two equal "1".
     */
    public String trackEnable = "";
    public String curLogEnable = "";
    public String returnEnable = "";
    /**
     * Level applied to the render manager in registerCallback; setBeautyLogEnable changes it.
     */
    public EffectsSDKEffectConstants.LogLevel mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;
    public final Context mContext;
    public MethodChannel mChannel;
    public Handler mainHandler;
    public static String BEAUTY_MODEL_PATH = "";
    public static String LICENSE_PATH = "";
    /**
     * Static, so the value from enableReshapeBeauty holds across instances; a null argument stores
     * false.
     */
    public static boolean isEnableBeauty = true;
    /**
     * Set by startBeauty and never reset in this class; initByteEffect and every effect call wait
     * for it.
     */
    public static boolean isBeautyFinish = false;
    /**
     * closeAsyncRender ignores null, so the last non-null value stays.
     */
    public static Boolean CLOSE_ASYNC_RENDER = false;

    public EffectManager.OnEffectListener mOnEffectListener;
    public OnCallBack mOnCallBack;
    public ZegoBytedEffectsVideoProcess bytedEffectsProcess;

    public TalriVanBeauty(Context context, MethodChannel channel) {
        // The no-argument Handler uses the constructing thread's Looper, so every posted callback
        // to Flutter runs on that thread.
        mainHandler = new Handler();
        IKLog.i("美颜_Beauty", "原生 TalriVanBeauty 创建", new Object[0]);
        PluginContext.setPluginContext(context);
        mContext = context;
        mChannel = channel;
        initEffectListener();
    }

    /**
     * Posting instead of calling directly moves invokeMethod off the effect listener's thread onto
     * mainHandler's thread.
     */
    private void backFlutter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mChannel.invokeMethod("onEffectInitFinish", null);
            }
        });
    }

    private void backFlutterOnBeautyDealFirstFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mChannel.invokeMethod("onBeautyDealFirstFailed", null);
            }
        });
    }

    /**
     * Applies the stored list only if it never reached the manager; setComposeNodes checks
     * readiness again itself.
     */
    private void checkComposeNodesSet() {
        if (!isComposeNodesSet && mComposeNodes != null)
            setComposeNodes(mComposeNodes);
    }

    private void initEffectListener() {
        mOnEffectListener = new EffectManager.OnEffectListener() {
            @Override
            public void onEffectInitialized() {
                IKLog.i("美颜_Beauty 原生 initializeSDK 执行完成 onEffectInitFinish开始回传flutter");
                backFlutter();
            }
        };

        // Gives the processor live reads of isBeautyFinish and returnEnable, plus a hook that can
        // turn on logging and report a failure to Flutter.
        mOnCallBack = new OnCallBack() {
            @Override
            public boolean getBeautyFinish() {
                return isBeautyFinish;
            }

            @Override
            public String getReturnEnable() {
                return returnEnable;
            }

            @Override
            public void openBeautyLog() {
                IKLog.i("美颜_Beauty 原生 中途打开beautyLog 之前状态 isBeautyLog=" + isBeautyLog);
                // The two checks are independent. For example, curLogEnable "1" with trackEnable
                // "0" enables default-level logging but sends no onBeautyDealFirstFailed.
                if (TextUtils.equals("1", curLogEnable)) {
                    setBeautyLogEnable(true, "default");
                }
                if (TextUtils.equals("1", trackEnable)) {
                    backFlutterOnBeautyDealFirstFailed();
                }
            }
        };
    }

    @Override
    public void disposeByteEffect() {
        IKLog.i("美颜_Beauty 原生 disposeByteEffect");
    }

    private boolean isEffectNotReady() {
        // The checks run in order with short-circuit evaluation, so later calls on the processor
        // and its manager only run once earlier links are non-null.
        return bytedEffectsProcess == null || bytedEffectsProcess.getThirdRTCEffectManager() == null || !isBeautyFinish || !bytedEffectsProcess.getThirdRTCEffectManager().bInitialized.get();
    }

    @Override
    public void appendComposeNodes(List<String> list) {
        if (isEffectNotReady()) {
            return;
        }
        // Calls made before the effect is ready are dropped, not queued, unlike setComposeNodes,
        // which keeps the list.
        bytedEffectsProcess.getThirdRTCEffectManager().appendComposeNodes(list);
    }

    @Override
    public void closeAsyncRender(Boolean isAsyncRender) {
        IKLog.i("美颜_Beauty closeAsyncRender =");
        if (isAsyncRender == null) {
            return;
        }
        CLOSE_ASYNC_RENDER = isAsyncRender;
    }

    @Override
    public void enableExternalVideoFilterFactory(Boolean isEnable) {
        try {
            // GL_TEXTURE_2D buffers are requested. Any exception from the engine is logged and
            // swallowed, so Flutter sees no error.
            ZegoCustomVideoProcessConfig config = new ZegoCustomVideoProcessConfig();
            config.bufferType = ZegoVideoBufferType.GL_TEXTURE_2D;
            ZegoExpressEngine.getEngine().enableCustomVideoProcessing(isEnable, config);
        }catch (Exception ex) {
            IKLog.e("美颜_Beauty", "❌❌ 原生 enableExternalVideoFilterFactory error=" + ex, new Object[0]);
        }
    }

    @Override
    public void enablePipeline(Boolean isEnable) {
        IKLog.e("美颜_Beauty", "原生 并行渲染 enablePipeline isEnable=" + isEnable, new Object[0]);
        // Writes a static field on EffectManager, so it applies to every manager that reads it.
        EffectManager.USE_PIPELINE = isEnable;
    }

    @Override
    public void enableReshapeBeauty(Boolean isEnableBeauty) {
        IKLog.i("美颜_Beauty 原生 enableReshapeBeauty isEnable= " + isEnableBeauty);
        // Processors built later read this static flag through startBeauty and initByteEffect; a
        // null argument disables beauty.
        TalriVanBeauty.isEnableBeauty = isEnableBeauty == null ? false : isEnableBeauty;
        if (bytedEffectsProcess != null) {
            IKLog.i("美颜_Beauty 原生 enableReshapeBeauty 不为null ");
            // The flags are reset because the replacement processor brings its own manager, which
            // has no nodes or log callback yet.
            isRegister = false;
            isComposeNodesSet = false;
        }
        // A new processor is built and installed even when beauty is disabled; isEnableBeauty only
        // gates initBdEffectManager.
        bytedEffectsProcess = new ZegoBytedEffectsVideoProcess(mContext, mChannel, mOnEffectListener, mOnCallBack);
        ZegoExpressEngine.getEngine().setCustomVideoProcessHandler(bytedEffectsProcess);
    }

    @Override
    public void initByteEffect() {
        IKLog.i("美颜_Beauty 原生 initByteEffect isBeautyFinish=" + isBeautyFinish);
        // Before startBeauty this is a no-op; after it, this call does what startBeauty does
        // without touching the flag.
        if (!isBeautyFinish) {
            return;
        }
        if (isEnableBeauty && bytedEffectsProcess != null) {
            bytedEffectsProcess.initBdEffectManager();
            if (isBeautyLog) {
                registerCallback();
            }

        }
    }

    @Override
    public void loadResource() {
        // Unzips the "resource" input in the background; the result is only logged, and
        // startBeauty is not called from here.
        new UnzipTask(new UnzipTask.IUnzipViewCallback() {
            @Override
            public Context getContext() {
                return mContext;
            }

            @Override
            public void onStartTask() {
            }

            @Override
            public void onEndTask(boolean result) {
                IKLog.i("美颜_Beauty loadResource onEndTask: ");

            }
        }).execute(new String[]{"resource"});
    }

    public void registerCallback() {
        if (isRegister) {
            return;
        }
        // If the processor, manager or render manager is missing, it returns without setting
        // isRegister, so a later call can try again.
        if (bytedEffectsProcess != null && bytedEffectsProcess.getThirdRTCEffectManager() != null && bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager() != null) {
            if (bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager() == null) {
                return;
            }
            isRegister = true;
            IKLog.i("美颜_Beauty 原生 registerCallback mLogLevel=" + mLogLevel);
            bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager().setLogLevel(mLogLevel);
            bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager().registerLogCallback(new LogCallBack() {
                @Override
                public void callback(int i, String s) {
                    IKLog.i("美颜_Beauty beauty_SDK_Log i=" + i + " s=" + s);
                }
            });
        }
    }

    @Override
    public void setBeautyFailedParams(String trackEnable, String curLogEnable, String returnEnable) {
        this.trackEnable = trackEnable;
        this.curLogEnable = curLogEnable;
        this.returnEnable = returnEnable;
        IKLog.i("美颜_Beauty", "原生 setBeautyFailedParams trackEnable=" + trackEnable + " ;curLogEnable=" + curLogEnable + " ;returnEnable=" + returnEnable, new Object[0]);
    }

    @Override
    public void setBeautyLogEnable(boolean logEnable, String logLevel) {
        IKLog.i("美颜_Beauty 原生 setBeautyLogEnable logEnable=" + logEnable + " logLevel=" + logLevel);
        isBeautyLog = logEnable;
        // With a null or empty level only isBeautyLog changes, and no registration is attempted.
        if (logLevel == null || logLevel.isEmpty()) {
            return;
        }
        // Level name -> level code; unknown names keep the current SDK log level
        switch (logLevel) {
            case "silent":
                logLevel = "8";
                break;
            case "fatal":
                logLevel = "7";
                break;
            case "e":
                logLevel = "6";
                break;
            case "w":
                logLevel = "5";
                break;
            case "i":
                logLevel = "4";
                break;
            case "debug":
                logLevel = "3";
                break;
            case "v":
                logLevel = "2";
                break;
            case "default":
                logLevel = "1";
                break;
            case "none":
                logLevel = "0";
                break;
            default:
                break;
        }
        // Numeric codes are also accepted directly: "w" becomes "5" and maps to WARN, as "5" does.
        // An unknown value such as "x" matches no case, so mLogLevel keeps its previous value.
        switch (logLevel) {
            case "8":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_SILENT;
                break;
            case "7":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_FATAL;
                break;
            case "6":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_ERROR;
                break;
            case "5":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_WARN;
                break;
            case "4":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_INFO;
                break;
            case "3":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEBUG;
                break;
            case "2":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_VERBOSE;
                break;
            case "1":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;
                break;
            case "0":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_NONE;
                break;
        }
        // This runs even when logEnable is false. Because isRegister blocks repeats, a level set
        // after registration does not reach that render manager.
        registerCallback();
    }

    @Override
    public void setBeautyModelPath(String path) {
        IKLog.i("美颜_Beauty path setBeautyModelPath path=" + path);
        // A null path is stored as an empty string; the branch on whether both paths are set does
        // nothing either way.
        path = path == null ? "" : path;
        BEAUTY_MODEL_PATH = path;
        if (BEAUTY_MODEL_PATH.isEmpty() || LICENSE_PATH.isEmpty()) {

        } else {

        }
    }

    @Override
    public void setComposeNodes(List<String> paths) {
        // paths must not be null, because size() is called on it before any check.
        IKLog.i("美颜_Beauty 原生 setComposeNodes 调用 size=" + paths.size() + " ;ready=" + isEffectNotReady());
        // An empty list does not replace the stored one, but it is still sent to the manager when
        // the effect is ready.
        if (paths.size() > 0) {
            mComposeNodes = paths;
        }
        if (isEffectNotReady()) {
            return;
        }
        bytedEffectsProcess.getThirdRTCEffectManager().setComposeNodes(paths);
        isComposeNodesSet = true;
    }

    @Override
    public void setFilter(String enablePath) {
        IKLog.d("美颜_Beauty 原生 setFilter 调用 path=" + enablePath);
        if (isEffectNotReady()) {
            return;
        }
        // Dropped silently when the effect is not ready.
        bytedEffectsProcess.getThirdRTCEffectManager().setFilter(enablePath);
    }

    @Override
    public void setLicensePath(String path) {
        IKLog.i("美颜_Beauty setLicensePath path=" + path);
        path = path == null ? "" : path;
        // A null path becomes an empty string, and as in setBeautyModelPath both branches are
        // empty.
        LICENSE_PATH = path;
        if (LICENSE_PATH.isEmpty() || BEAUTY_MODEL_PATH.isEmpty()) {


        } else {

        }
    }

    @Override
    public void setSticker(String enablePath) {
        IKLog.d("美颜_Beauty 原生 setSticker 调用 path=" + enablePath);
        if (isEffectNotReady()) {
            return;
        }
        // Passes the path to the manager's setStickerAbs when the effect is ready.
        bytedEffectsProcess.getThirdRTCEffectManager().setStickerAbs(enablePath);
    }

    @Override
    public void startBeauty() {
        IKLog.i("美颜_Beauty 原生 资源下载完成 startBeauty");
        // The flag is set before the null check. So if no processor exists yet, a later
        // initByteEffect can still initialize one built by enableReshapeBeauty.
        isBeautyFinish = true;
        if (isEnableBeauty && bytedEffectsProcess != null) {
            bytedEffectsProcess.initBdEffectManager();
            if (isBeautyLog) {
                registerCallback();
            }
        }
    }

    @Override
    public void updateComposerNodeIntensity(String node, String key, Double intensity) {
        if (isEffectNotReady()) {
            return;
        }
        // Makes sure the stored compose node list has reached the manager before an intensity
        // update is sent.
        checkComposeNodesSet();
        bytedEffectsProcess.getThirdRTCEffectManager().updateComposerNodeIntensity(node, key, intensity);
    }

    @Override
    public void updateFilterIntensity(Double value) {
        if (isEffectNotReady()) {
            return;
        }
        // Ignored until the effect is ready, like the other effect calls.
        bytedEffectsProcess.getThirdRTCEffectManager().updateFilterIntensity(value);
    }

    /**
     * Callbacks that mOnCallBack implements for the processor to query this object's state and
     * trigger logging.
     */
    public static interface OnCallBack {
        public boolean getBeautyFinish();

        public String getReturnEnable();

        public void openBeautyLog();
    }


}
