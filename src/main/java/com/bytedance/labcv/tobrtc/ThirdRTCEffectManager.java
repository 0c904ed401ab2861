/*
 * Wraps an EffectManager so that effect changes asked for on any thread are queued and then
 * applied on the thread that renders frames. A caller gets an instance from newInstance, calls
 * initializeEffect, and then calls generateDstTexture once per frame. Each frame call first runs
 * every queued event, so initialization and setting changes take effect before that frame is
 * processed. Frames return false until the queued init event has run. destroy releases the manager
 * and the image helper and clears the initialized flag.
 */
package com.bytedance.labcv.tobrtc;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.core.Config;
import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.effect.EffectResourceHelper;
import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.core.util.ImageUtil;
import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;
import com.talrivan.reshape.videofilter.GLCheckLog;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdRTCEffectManager {
	public EffectManager mEffectManager;
	public Context mContext;
	/**
	 * Set to true only inside the queued init event and back to false by destroy; it is checked on
	 * every frame, which may be a different thread from the one that registered the event.
	 */
	public AtomicBoolean bInitialized = new AtomicBoolean(false);
	/**
	 * Starts at 3000 and can only be lowered by the init event to the GL maximum; for example, a
	 * reported 4096 leaves it at 3000, while 2048 lowers it to 2048.
	 */
	public int mMaxTextureSize = 3000;
	public ImageUtil mImageUtil;

	/**
	 * Returns null rather than throwing when context is null, so callers must check the result.
	 */
	public static ThirdRTCEffectManager newInstance(Context context) {
		if (context==null) {
			IKLog.i("❌❌ 美颜_Beauty create EffectTORTC instace failed: context is null");
			return null;
		}
		Config.getResourcePath(context);
		ThirdRTCEffectManager effectTORTC = new ThirdRTCEffectManager();
		effectTORTC.mContext = context;
		effectTORTC.mEffectManager = new EffectManager(
				context, new EffectResourceHelper(context), EffectLicenseHelper.getInstance(context)
		);
		effectTORTC.mImageUtil = new ImageUtil();
		return effectTORTC;
	}

	/**
	 * mEffectManager stays non-null after this, so later frame calls still drain the queue but
	 * return false until another init event runs.
	 */
	public void destroy() {
		IKLog.i("美颜_Beauty 原生 destroy start");
		GLCheckLog.checkGLES2WithBuglyLog("destroy start");
		mEffectManager.destroy();
		mImageUtil.release();
		mContext = null;
		bInitialized.set(false);
		GLCheckLog.checkGLES2WithBuglyLog("destroy end");
		IKLog.i("美颜_Beauty 原生 destroy finish");
	}

	public void setFrontCamera(boolean isFrontCamera) {
		mEffectManager.setCameraPosition(isFrontCamera);
	}

	/**
	 * outputTexture needs at least one element; it receives a texture of width by height from
	 * prepareTexture, and the current nanoTime is passed as the frame timestamp.
	 */
	public boolean generateDstTexture(int width, int height, int inputTexture, EffectsSDKEffectConstants.Rotation rotation, int[] outputTexture) {
		if (mEffectManager == null) {
			IKLog.d("美颜_Beauty effect generateDstTexture failed: effecrtmanager is null");
			return false;
		}

		// The queue is drained before the flag is checked, so an init event queued since the last
		// frame can set the flag and this same frame can already be processed.
		processEffectUpdateEvent();
		if (!bInitialized.get()) {
			return false;
		}

		// The texture id is written before processing, so the caller gets it even when process
		// returns false.
		outputTexture[0] = mImageUtil.prepareTexture(width, height);
		int dstTexture = outputTexture[0];
		GLCheckLog.checkGLES2WithBuglyLog("ThirdRTCEffectManager.process start");
		boolean isProcessSuc = mEffectManager.process(inputTexture, dstTexture, width, height, rotation,
				System.nanoTime());
		GLCheckLog.checkGLES2WithBuglyLog("ThirdRTCEffectManager.process end isProcessSuc=" + isProcessSuc);
		return isProcessSuc;
	}

	public EffectManager getEffectManager() {
		return mEffectManager;
	}

	/**********************************************************************************
	 * 处理美颜队列任务
	 * ********************************************************************************/
	// 美颜组建操作，在美颜队列中操作
	public ConcurrentLinkedQueue<IEffectUpdateEvent> effectUpdateEventQue = new ConcurrentLinkedQueue<>();

	public interface IEffectUpdateEvent {
		void UpdateEffect(EffectManager manager);
	}

	/**
	 * Events run on the thread calling generateDstTexture. element() keeps the event queued while
	 * it runs; it is removed afterwards even if it throws, so later events still run on the next call.
	 */
	private void processEffectUpdateEvent() {
		// The loop checks isEmpty again after each event, so events added while draining, from
		// another thread or from inside an event, also run in this call.
		while(!effectUpdateEventQue.isEmpty()) {
			IEffectUpdateEvent effectUpdateEvent = effectUpdateEventQue.element();
			try {
				effectUpdateEvent.UpdateEffect(mEffectManager);
			} finally {
				effectUpdateEventQue.remove();
			}
		}
	}

	public void registerEffectUpdateEvent(IEffectUpdateEvent effectUpdateEvent) {
		effectUpdateEventQue.add(effectUpdateEvent);
	}

	public void initializeEffect() {
		IKLog.i("美颜_Beauty initializeEffect 加入队列");
		registerEffectUpdateEvent(manager-> {
			IKLog.i("美颜_Beauty initializeEffect 执行");
			GLCheckLog.checkGLES2WithBuglyLog("initializeSDK start");
			manager.init();
			manager.setFilter("");
			manager.setSticker("");
			// The flag is set before the texture-size query and the listener callback, so
			// onEffectInitialized sees the manager as initialized.
			bInitialized.set(true);
			int[] maxTextureSize = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
			// Values of 1 or less are ignored, so a query that leaves the array at 0 cannot clamp
			// the limit to 0.
			if (maxTextureSize[0] > 1) {
				mMaxTextureSize = Math.min(maxTextureSize[0], mMaxTextureSize);
			}
			IKLog.i("美颜_Beauty initializeEffect 执行完成");
			if (manager.getOnEffectListener() != null) {
				manager.getOnEffectListener().onEffectInitialized();
			}
			GLCheckLog.checkGLES2WithBuglyLog("initializeSDK end");
		});
	}

	public void updateComposerNodeIntensity(String path, String key, Double value) {
		registerEffectUpdateEvent(manager -> {
			Double tempSet = value;
			// Null or anything below 0.01 becomes 0.01; for example, 0.0 gives 0.01 and 0.5 is
			// unchanged. The value is applied on the next frame, not now.
			if (value==null||value<0.01) {
				tempSet = 0.01;
			}
			manager.updateComposerNodeIntensity(path, key, tempSet.floatValue());
		});
	}

	public void setComposeNodes(List<String> composeNodes) {
		registerEffectUpdateEvent(manager -> {
			// The list is read when the event runs on the next frame, not when it is registered,
			// so changes made to it in between are what get applied.
			String[] composeNodesList = new String[composeNodes.size()];
			composeNodes.toArray(composeNodesList);
			IKLog.i("美颜_Beauty 原生 setComposeNodes 设置 nodes=" + Arrays.toString(composeNodesList));
			manager.setComposeNodes(composeNodesList);
		});
	}
	public void appendComposeNodes(List<String> composeNodes) {
		registerEffectUpdateEvent(manager -> {
			String[] composeNodesList = new String[composeNodes.size()];
			composeNodes.toArray(composeNodesList);
			manager.appendComposeNodes(composeNodesList);
		});
	}

	public void setFilter(String path) {
		registerEffectUpdateEvent(manager -> {
			IKLog.d("美颜_Beauty 原生 setFilter 设置 path=" + path);
			manager.setFilter(path);
		});
	}

	public void updateFilterIntensity(Double value) {
		registerEffectUpdateEvent(manager -> {
			Double tempSet = value;
			// Uses the same clamp as composer intensity: null or below 0.01 becomes 0.01.
			if (value==null||value<0.01) {
				tempSet = 0.01;
			}
			IKLog.d("美颜_Beauty 原生 updateFilterIntensity 设置 tempSet=" + tempSet);
			manager.updateFilterIntensity(tempSet.floatValue());
		});
	}

	public void setStickerAbs(String path) {
		registerEffectUpdateEvent(manager -> {
			IKLog.d("美颜_Beauty 原生 setStickerAbs 设置 path=" + path);
			manager.setStickerAbs(path);
		});
	}

}
