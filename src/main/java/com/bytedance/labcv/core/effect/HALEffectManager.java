/*
 * Wraps a HalEffect instance so that callers name effects by short resource names. The resource
 * provider turns those names into file paths, and the license provider supplies the license path.
 * init must succeed with a result of exactly 0 before the composer, sticker and filter setters
 * reach the engine. Until then those setters only record their paths, or nothing at all, and
 * report success. Error codes from init go through checkResult, which logs them and wraps a
 * readable message in an Intent.
 */
package com.bytedance.labcv.core.effect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.labcv.core.license.EffectLicenseProvider;
import com.bytedance.labcv.core.util.LogUtils;
import com.bytedance.labcv.core.util.timer_record.LogTimerRecord;
import com.dorratro.labcv.effectsdk.EffectsSDKEffectConstants;
import com.dorratro.labcv.effectsdk.HalEffect;
import com.dorratro.labcv.effectsdk.RenderManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import new_.const_.do_.do_;

public class HALEffectManager {
    public static boolean FLAG_HAL_DEMO;
    public String mStickerResource;
    public String mFilterResource;

    public Context mContext;
    public EffectResourceProvider mResourceProvider;
    public EffectLicenseProvider mLicenseProvider;
    public OnEffectListener mOnEffectListener;

    //----------------------------------------------------------------------------------------------
    public Set<SavedComposerItem> mSavedComposerNodes = new HashSet<>();
    public float mFilterIntensity = 0.0f;
    public HalEffect mHalEffectManager;
    public boolean mHalEffectManagerInitialized = false;

    public HALEffectManager(Context context, EffectResourceProvider resourceProvider, EffectLicenseProvider licenseProvider) {
        this.mContext = context;
        this.mResourceProvider = resourceProvider;
        this.mLicenseProvider = licenseProvider;
        this.mHalEffectManager = new HalEffect();
    }

    public void setOnEffectListener(OnEffectListener listener) {
        this.mOnEffectListener = listener;
    }


    public int init(boolean flag) {
        LogUtils.d("Effect SDK version = HAL Effect Version" );
        String licensePath = mLicenseProvider.getLicensePath();
        // checkResult accepts 0, -11 and 1, but only 0 marks the engine initialized. For example,
        // a result of -11 passes the check and still stores the filter path, yet leaves every
        // gated setter skipping the engine call.
        int ret = mHalEffectManager.init(mResourceProvider.getModelPath(), licensePath, flag, 2, 0);
        boolean check_result = checkResult("mHalEffectManager.init", ret);
        if (!check_result) {
            return ret;
        }
        mHalEffectManagerInitialized = ret == 0;
        mFilterResource = mResourceProvider.getFilterPath();
        return ret;
    }

    public int destroy() {
        LogUtils.d("destroyHALEffectSDK");
        // Returns 0 whatever release does, and leaves mHalEffectManagerInitialized unchanged.
        mHalEffectManager.release();
        LogUtils.d("destroyHALEffectSDK finish");
        return 0;
    }

    /**
     * Scans the whole array, with no early exit. TextUtils.equals treats two nulls as equal, and a
     * null array throws NullPointerException.
     */
    private boolean contains(String[] packArray, String value) {
        boolean contains = false;
        for (String s : packArray) {
            if (TextUtils.equals(s, value)) {
                contains = true;
            }
        }
        return contains;
    }

    public static class SavedComposerItem {
        public String node;
        public String key;
        public float intensity;

        public SavedComposerItem(String node, String key, float intensity) {
            this.node = node;
            this.key = key;
            this.intensity = intensity;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || SavedComposerItem.class != obj.getClass()) return false;
            SavedComposerItem part = (SavedComposerItem) obj;
            return Objects.equals(node, part.node) && Objects.equals(key, part.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(node, key);
        }
    }

    public boolean setComposeNodes(String[] nodes) {
        return setComposeNodes(nodes, null);
    }

    /**
     * Collapses items that share a node into one name. The array order follows the HashSet's
     * iteration, so it is not fixed.
     */
    private String[] getSavedComposerNodes(Set<SavedComposerItem> set) {
        if (set == null || set.size() == 0) {
            return new String[0];
        }
        Set<String> nodes = new HashSet<>();
        for (SavedComposerItem item : set) {
            nodes.add(item.node);
        }
        return nodes.toArray(new String[nodes.size()]);
    }

    /**
     * tags may be null, which is what the one-argument overload passes.
     */
    public boolean setComposeNodes(String[] nodes, String[] tags) {
        // drop saved nodes that are not part of the new node list
        Iterator<SavedComposerItem> iterator = mSavedComposerNodes.iterator();
        while (iterator.hasNext()) {
            String tmp = iterator.next().node;
            if (!contains(nodes, tmp)) {
                iterator.remove();
            }
        }

        String tmpComposePath = mResourceProvider.getComposePath();
        boolean ret = true;
        String[] tmpNodePaths = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            // The two strings are joined with no separator added, so a compose path
            // "/res/compose/" and node "beauty" give "/res/compose/beauty".
            tmpNodePaths[i] = tmpComposePath + nodes[i];
        }
        if (mHalEffectManagerInitialized) {
            // Gives true only when the engine returns exactly 0, unlike checkResult, which also
            // accepts -11 and 1.
            ret &= mHalEffectManager.setComposerNodesWithTags(tmpNodePaths, tags) == 0;
        }
        return ret;
    }

    public boolean appendComposeNodes(String[] nodes) {
        String tmpComposePath = mResourceProvider.getComposePath();
        boolean ret = true;

        String[] tmpNodePaths = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            tmpNodePaths[i] = tmpComposePath + nodes[i];
        }
        if (mHalEffectManagerInitialized) {
            // Unlike setComposeNodes, this neither prunes nor adds entries in mSavedComposerNodes.
            ret &= mHalEffectManager.appendComposerNodes(tmpNodePaths) == 0;
        }

        return ret;
    }

    public boolean removeComposeNodes(String[] nodes) {
        String tmpComposePath = mResourceProvider.getComposePath();
        boolean ret = true;

        String[] tmpNodePaths = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            tmpNodePaths[i] = tmpComposePath + nodes[i];

            // Runs once for each node, so removing n nodes walks the saved set n times. Entries
            // are matched by the short node name, not by the built path.
            Iterator<SavedComposerItem> iterator = mSavedComposerNodes.iterator();
            while (iterator.hasNext()) {
                String tmp = iterator.next().node;
                if (TextUtils.equals(tmp, nodes[i])) {
                    iterator.remove();
                }
            }
        }
        if (mHalEffectManagerInitialized) {
            ret &= mHalEffectManager.removeComposerNodes(tmpNodePaths) == 0;
        }

        return ret;
    }


    public boolean setSticker(String path) {
        // A null or empty name skips provider lookup and is stored and sent to the engine
        // unchanged.
        if (!TextUtils.isEmpty(path)) {
            path = mResourceProvider.getStickerPath(path);
        }
        mStickerResource = path;
        boolean ret = true;
        if (mHalEffectManagerInitialized) {
            ret &= mHalEffectManager.setSticker(mStickerResource);
        }
        return ret;
    }

    /**
     * Uses the path exactly as given, with no provider lookup.
     */
    public boolean setStickerAbs(String path) {
        mStickerResource = path;
        boolean ret = true;
        if (mHalEffectManagerInitialized) {
            ret &= mHalEffectManager.setSticker(mStickerResource);
        }
        return ret;
    }

    public boolean setFilter(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = mResourceProvider.getFilterPath(path);
        }
        mFilterResource = path;
        boolean ret = true;

        if (mHalEffectManagerInitialized) {
            ret &= mHalEffectManager.setFilter(mFilterResource);
        }
        return ret;
    }

    public boolean updateFilterIntensity(float intensity) {
        // Not gated on initialization. The stored intensity changes only when the engine reports
        // success.
        boolean ret = mHalEffectManager.updateIntensity(EffectsSDKEffectConstants.IntensityType.Filter.getId(), intensity);
        if (ret) {
            mFilterIntensity = intensity;
        }
        return ret;
    }

    public boolean processsBuffer(byte[] data, int width, int height, int format, int orientation, int bufferType, int timeStamp) {
        LogTimerRecord.RECORD("effectProcessBuffer");
        // The same array is passed as both buffer arguments. Height comes before width here, the
        // reverse of this method's parameter order.
        boolean ret = mHalEffectManager.processBuffer(data, data, format, orientation, height, width, timeStamp);
        LogTimerRecord.STOP("effectProcessBuffer");
        return ret;
    }


    public boolean checkResult(String head, int resultCode) {
        // 0, -11 and 1 are treated as non-errors
        if (resultCode == 0 || resultCode == -11 || resultCode == 1) {
            return true;
        } else {
            String msg = head + " error: " + resultCode;
            LogUtils.e(msg);

            // When the engine gives a readable description, it replaces the head-and-code text in
            // the Intent, though the logged line still uses the raw code.
            String info = RenderManager.formatErrorCode(resultCode);
            if (info != null) {
                msg = info;
            }

            Intent intent = new Intent("com.bytedance.labcv.core.check_result:action");
            intent.putExtra("msg", msg);
            // Hands the Intent to do_ with the stored context, so init needs a non-null context to
            // report errors.
            do_.if__3(mContext).for__3(intent);

            return false;
        }
    }

    public static interface OnEffectListener {
        void onEffectInitialized();
    }

}
