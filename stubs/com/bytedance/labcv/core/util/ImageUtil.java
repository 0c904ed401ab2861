// Stand-in for the BytePlus effect SDK demo core's GL texture helper (vendor SDK; GL runs only on a
// device): textures are ids handed out in turn, and a transfer hands the texture on unchanged.
package com.bytedance.labcv.core.util;

import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;

public class ImageUtil {
    private int lastTexture;

    public int prepareTexture(int width, int height) {
        return ++lastTexture;
    }

    public void release() {
        lastTexture = 0;
    }

    public int transferTextureToTexture(int texture, EffectsSDKEffectConstants.TextureFormat in,
                                        EffectsSDKEffectConstants.TextureFormat out, int width, int height, Transition transition) {
        return texture;
    }

    public static class Transition {
        public boolean flipX;
        public boolean flipY;

        public Transition flip(boolean x, boolean y) {
            flipX ^= x;
            flipY ^= y;
            return this;
        }
    }
}
