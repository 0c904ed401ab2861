// Stand-in for the BytePlus effect engine (native renderer, not on Maven Central). It keeps the
// effect state the app sets (compose nodes, their intensities, filter, sticker) and renders
// nothing: a frame "processes" once the engine is initialized.
package com.bytedance.labcv.core.effect;

import android.content.Context;

import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;
import com.dorratro.labcv.effectsdk.RenderManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EffectManager {
    public static boolean USE_PIPELINE = true;

    public interface OnEffectListener {
        void onEffectInitialized();
    }

    private final RenderManager renderManager = new RenderManager();
    private OnEffectListener listener;
    private boolean initialized;
    public final Set<String> composeNodes = new LinkedHashSet<>();
    /** Intensity by "node:key"; only nodes that are loaded take one. */
    public final Map<String, Float> intensities = new HashMap<>();
    public String filter = "";
    public float filterIntensity;
    public String sticker = "";
    public boolean frontCamera;

    public EffectManager(Context context, EffectResourceHelper resourceHelper, EffectLicenseHelper licenseHelper) {
    }

    public void init() {
        initialized = true;
    }

    public void destroy() {
        initialized = false;
        composeNodes.clear();
        intensities.clear();
    }

    public void setCameraPosition(boolean front) {
        frontCamera = front;
    }

    public boolean process(int srcTexture, int dstTexture, int width, int height, EffectsSDKEffectConstants.Rotation rotation, long timestamp) {
        return initialized;
    }

    public void setFilter(String path) {
        filter = path;
    }

    public void setSticker(String path) {
        sticker = path;
    }

    public void setStickerAbs(String path) {
        sticker = path;
    }

    public void setComposeNodes(String[] nodes) {
        composeNodes.clear();
        composeNodes.addAll(Arrays.asList(nodes));
        intensities.keySet().removeIf(k -> !composeNodes.contains(k.substring(0, k.lastIndexOf(':'))));
    }

    public void appendComposeNodes(String[] nodes) {
        composeNodes.addAll(Arrays.asList(nodes));
    }

    public void updateComposerNodeIntensity(String path, String key, float value) {
        if (composeNodes.contains(path)) {
            intensities.put(path + ":" + key, value);
        }
    }

    public void updateFilterIntensity(float value) {
        filterIntensity = value;
    }

    public OnEffectListener getOnEffectListener() {
        return listener;
    }

    public void setOnEffectListener(OnEffectListener listener) {
        this.listener = listener;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }
}
