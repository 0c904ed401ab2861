// Stands in for the Tencent map vector SDK's marker Animation (vendor SDK, not served on Maven Central): no frames are
// drawn; the listener hears the start, and the end after the duration on the main looper.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.os.Handler;
import android.os.Looper;

public abstract class Animation {
    private long duration;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    void run() {
        final AnimationListener l = listener;
        if (l == null) {
            return;
        }
        l.onAnimationStart();
        new Handler(Looper.getMainLooper()).postDelayed(l::onAnimationEnd, duration);
    }
}
