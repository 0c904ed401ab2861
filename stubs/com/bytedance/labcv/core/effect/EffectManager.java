// Stand-in for the BytePlus effect engine (native renderer, not on Maven Central). The engine checks
// its licence at init; here the licence helper accepts none, so init refuses and the engine stays
// uninitialised: process answers false and the effect setters change nothing. The effect state
// (compose nodes, their intensities, filter, sticker) would be kept only by an initialised engine.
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
    private final EffectLicenseHelper licenseHelper;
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
        this.licenseHelper = licenseHelper;
    }

    /** Answers whether the engine started; it starts only under a licence the helper accepts. */
    public boolean init() {
        initialized = licenseHelper.checkLicense();
        return initialized;
    }

    public void destroy() {
        initialized = false;
        composeNodes.clear();
        intensities.clear();
    }

    public void setCameraPosition(boolean front) {
        if (!initialized) {
            return;
        }
        frontCamera = front;
    }

    public boolean process(int srcTexture, int dstTexture, int width, int height, EffectsSDKEffectConstants.Rotation rotation, long timestamp) {
        return initialized;
    }

    public void setFilter(String path) {
        if (!initialized) {
            return;
        }
        filter = path;
    }

    public void setSticker(String path) {
        if (!initialized) {
            return;
        }
        sticker = path;
    }

    public void setStickerAbs(String path) {
        if (!initialized) {
            return;
        }
        sticker = path;
    }

    public void setComposeNodes(String[] nodes) {
        if (!initialized) {
            return;
        }
        composeNodes.clear();
        composeNodes.addAll(Arrays.asList(nodes));
        intensities.keySet().removeIf(k -> !composeNodes.contains(k.substring(0, k.lastIndexOf(':'))));
    }

    public void appendComposeNodes(String[] nodes) {
        if (!initialized) {
            return;
        }
        composeNodes.addAll(Arrays.asList(nodes));
    }

    public void updateComposerNodeIntensity(String path, String key, float value) {
        if (!initialized) {
            return;
        }
        if (composeNodes.contains(path)) {
            intensities.put(path + ":" + key, value);
        }
    }

    public void updateFilterIntensity(float value) {
        if (!initialized) {
            return;
        }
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
