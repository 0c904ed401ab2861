/*
 * Runs inside the Zego Express engine's custom video processing. Each captured GL texture goes
 * through the effect manager, and the engine gets back either the result or the untouched input.
 * TalriVanBeauty calls initBdEffectManager to create the effect manager. onStart or the first
 * frame initializes it once OnCallBack reports resources finished, and onStop destroys it.
 * isStartInit keeps initializeEffect to once per start/stop cycle, and isBeautyDealFailed keeps
 * failure reporting to one call per cycle.
 */
package com.talrivan.reshape.videofilter;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.util.ImageUtil;
import com.bytedance.labcv.core.util.OrientationSensor;
import com.bytedance.labcv.tobrtc.ThirdRTCEffectManager;
import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;
import com.quavatro.cyvozo.logger.IKLog;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZegoBytedEffectsVideoProcess extends IZegoCustomVideoProcessHandler {

    public final Context mContext;
    public MethodChannel mChannel;
    public EffectManager.OnEffectListener mListener;
    public TalriVanBeauty.OnCallBack mCallBack;
    /**
     * Written by setFrontCamera and read on the frame path, hence volatile; when true, frames are
     * flipped before and after the effect render.
     */
    public volatile boolean mUseFrontCamera = true;
    /**
     * Set by whichever of onStart or the first frame initializes the effect; onStop clears it so
     * the next start initializes again.
     */
    public volatile boolean isStartInit = false;
    /**
     * Latches after the first failed render so openBeautyLog fires only once until onStop.
     */
    public boolean isBeautyDealFailed = false;
    public ThirdRTCEffectManager mBdEffectManager = null;

    public ZegoBytedEffectsVideoProcess(Context context, MethodChannel channel, EffectManager.OnEffectListener listener, TalriVanBeauty.OnCallBack onCallBack) {
        mContext = context;
        mChannel = channel;
        mListener = listener;
        mCallBack = onCallBack;
    }

    /**
     * Starts and stops OrientationSensor, whose orientation the frame handler passes to every
     * render.
     */
    public static void startOrientationSenor(Context context) {
        OrientationSensor.start(context);
    }

    public static void stopOrientationSensor() {
        OrientationSensor.stop();
    }

    public String getCurrentTimeStr() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Null until initBdEffectManager has run.
     */
    public EffectManager getEffectManager() {
        return mBdEffectManager != null ? mBdEffectManager.getEffectManager() : null;
    }

    public ThirdRTCEffectManager getThirdRTCEffectManager() {
        return mBdEffectManager;
    }


    /**
     * Safe to call repeatedly. The listener is attached at creation so onEffectInitialized reaches
     * TalriVanBeauty.
     */
    public void initBdEffectManager() {
        if (mBdEffectManager == null) {
            IKLog.i("美颜_Beauty 原生 initBdEffectManager");
            mBdEffectManager = ThirdRTCEffectManager.newInstance(mContext);
            mBdEffectManager.getEffectManager().setOnEffectListener(mListener);
        }
    }

    public boolean isUseFrontCamera() {
        return mUseFrontCamera;
    }

    @Override
    public void onCapturedUnprocessedTextureData(int textureID, int width, int height, long referenceTimeMillisecond, ZegoPublishChannel channel) {
        // Initializing here covers a manager created after onStart already ran.
        if (mBdEffectManager != null && !isStartInit && mCallBack.getBeautyFinish()) {
            isStartInit = true;
            mBdEffectManager.initializeEffect();
        }
        if (!mCallBack.getBeautyFinish() || mBdEffectManager == null) {
            ZegoExpressEngine.getEngine().sendCustomVideoProcessedTextureData(textureID, width, height, referenceTimeMillisecond);
            return;
        }
        boolean isSucc = false;
        int[] dst = new int[1];
        // Sets front-camera mode on the manager for every frame, whatever mUseFrontCamera holds.
        mBdEffectManager.setFrontCamera(true);
        ImageUtil.Transition transition = new ImageUtil.Transition();
        transition.flip(true, false);
        int temp = textureID;
        if (isUseFrontCamera()) {
            transition.flip(true, false);
            temp = mBdEffectManager.mImageUtil.transferTextureToTexture(textureID, EffectsSDKEffectConstants.TextureFormat.Texure2D, EffectsSDKEffectConstants.TextureFormat.Texure2D,
                    width, height, transition);
        }
        // Until the effect is initialized, retry the render several times per frame
        if (!mBdEffectManager.bInitialized.get()) {
            // The loop always runs nine renders, and isSucc keeps only the last one's result.
            int i = 9;
            while (i-- > 0) {
                isSucc = mBdEffectManager.generateDstTexture(width, height, temp, OrientationSensor.getOrientation(), dst);
            }
        } else {
            isSucc = mBdEffectManager.generateDstTexture(width, height, temp, OrientationSensor.getOrientation(), dst);
        }
        // The first failure in a cycle reports through openBeautyLog. When returnEnable is "1" the
        // frame is dropped, because nothing is sent to the engine.
        if (!isSucc) {
            if (!isBeautyDealFailed && mCallBack != null) {
                isBeautyDealFailed = true;
                mCallBack.openBeautyLog();
            }
            if (mCallBack != null && TextUtils.equals("1", mCallBack.getReturnEnable())) {
                return;
            }
        }
        // On success the output is flipped back with the same transition and replaces textureID;
        // on failure textureID remains the original input.
        if (isSucc) {
            if (isUseFrontCamera()) {
                dst[0] = mBdEffectManager.mImageUtil.transferTextureToTexture(dst[0], EffectsSDKEffectConstants.TextureFormat.Texure2D, EffectsSDKEffectConstants.TextureFormat.Texure2D,
                        width, height, transition);
            }
            textureID = dst[0];
        }
        ZegoExpressEngine.getEngine().sendCustomVideoProcessedTextureData(textureID, width, height, referenceTimeMillisecond);
    }

    @Override
    public void onStart(ZegoPublishChannel channel) {
        IKLog.i("美颜_Beauty onStart mNodes channel=" + channel + " ;isStartInit=" + isStartInit + " ;finish=" + mCallBack.getBeautyFinish());
        if (!isStartInit && mBdEffectManager != null && mCallBack.getBeautyFinish()) {
            isStartInit = true;
            mBdEffectManager.initializeEffect();
        }
    }

    @Override
    public void onStop(ZegoPublishChannel channel) {
        IKLog.i("美颜_Beauty onStop channel=" + channel + " ;bInitialized=" + (mBdEffectManager != null && mBdEffectManager.bInitialized.get()) + " ;isStartInit=" + isStartInit);
        isBeautyDealFailed = false;
        if (mBdEffectManager != null && mBdEffectManager.bInitialized.get()) {
            mBdEffectManager.destroy();
        }
        isStartInit = false;
    }


    public void setFrontCamera(boolean isFrontCamera) {
        mUseFrontCamera = isFrontCamera;
    }
}
