// Stands in for the Tencent map vector SDK's BaseMapView (vendor SDK with a native GL renderer, not served on Maven
// Central): a plain view that hands its touches to its map.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BaseMapView extends FrameLayout {
    private final TencentMap map;
    private boolean resumed;

    public BaseMapView(Context context, TencentMapOptions options) {
        super(context);
        this.map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Frees the map: its markers and listeners are dropped. */
    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouch(event);
    }
}
