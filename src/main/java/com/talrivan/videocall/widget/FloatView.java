/*
 * Base for a view shown in its own window. Subclasses supply the View and a FloatPosition, and
 * calculateWindowPoint builds that position from dp arguments and the display width.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatView {
    public Context mContext;
    public WindowManager mWindowManager;

    public FloatView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * x, y and h go straight through dp2px, but w is a total horizontal margin subtracted from the
     * display width. For example, a 1080-px display with dp2px(32) = 96 gives w = 984.
     */
    public FloatPosition calculateWindowPoint(int x, int y, int w, int h) {
        FloatPosition position = new FloatPosition();
        position.x = FloatPosition.dp2px(mContext, x);
        position.y = FloatPosition.dp2px(mContext, y);
        Point realSize = new Point();
        mWindowManager.getDefaultDisplay().getSize(realSize);
        position.w = realSize.x - FloatPosition.dp2px(mContext, w);
        position.h = FloatPosition.dp2px(mContext, h);
        return position;
    }

    public abstract View getView();

    public abstract FloatPosition getPosition();
}
