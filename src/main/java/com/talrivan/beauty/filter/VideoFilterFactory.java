/*
 * Creates one VideoFilterGLTex2D for each create call and keeps the latest one reachable through
 * getFilter. It registers itself as that filter's setup listener, so the effects hub is refreshed
 * once the filter has built its native effect engine.
 */
package com.talrivan.beauty.filter;

import android.content.Context;

import beauty.effects.render.core.EffectsHub;
import beauty.effects.render.core.EffectsNativeSetupListener;

import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

/**
 * 视频滤镜工厂类
 *
 */
public class VideoFilterFactory extends ZegoVideoFilterFactory implements EffectsNativeSetupListener {

    public VideoFilterGLTex2D glFilter;
    public Context context;

    public VideoFilterFactory(Context context) {
        super();
        this.context = context;
    }


    @Override
    public ZegoVideoFilter create() {
        glFilter = new VideoFilterGLTex2D(context);
        glFilter.setOnEffectsNativeSetupListener(this);
        return glFilter;
    }

    @Override
    public void destroy(ZegoVideoFilter zegoVideoFilter) {
        // The field is cleared only when the destroyed filter is the one currently held, so
        // destroying an older instance leaves a newer one in place.
        if (zegoVideoFilter == glFilter) {
            glFilter = null;
        }
    }

    public VideoFilterGLTex2D getFilter() {
        return glFilter;
    }


    @Override
    public void onEffectsNativeSetup() {
        EffectsHub.getInstance().refresh();
    }
}
