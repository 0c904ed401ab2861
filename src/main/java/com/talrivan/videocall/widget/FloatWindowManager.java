/*
 * Puts a single FloatView on screen as an overlay window and takes it off again. loadFloatView
 * sets which view is managed, show adds it once at the view's own position, and dismiss removes
 * it. isShowFloatView is the shared flag that keeps adds and removes paired. loadFloatView must
 * come before show, since show reads mFloatView.
 */
package com.talrivan.videocall.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.talrivan.videocall.R;

public class FloatWindowManager {
    public final Context mContext;
    public final WindowManager mWindowManager;
    public FloatView mFloatView;
    public boolean isShowFloatView;

    public FloatWindowManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    //必须在记置完Float之后，再加载
    public void show() {
        // The flag stops the same view from being added to the window manager twice.
        if (!isShowFloatView) {
            addFloatView(mFloatView.getView(), mFloatView.getPosition());
            isShowFloatView = true;
        }
    }

    public void dismiss() {
        // Removal relies on getView returning the same View instance that was added.
        if (isShowFloatView) {
            mWindowManager.removeViewImmediate(mFloatView.getView());
            isShowFloatView = false;
        }
    }

    public void loadFloatView(FloatView floatView) {
        // The old view is dismissed while mFloatView still points at it; assigning first would
        // make dismiss act on the new view.
        if (mFloatView != null) {
            dismiss();
        }
        mFloatView = floatView;
    }

    private void addFloatView(View view, FloatPosition position) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both are overlay window types, so adding needs the draw-over-apps grant that
            // FloatPermissionUtil checks.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // 设置图片格式
        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //设置悬浮位置
        params.x = position.x;
        params.y = position.y;
        //设置悬浮视窗长宽
        params.width = position.w;
        params.height = position.h;

        params.windowAnimations = R.style.notificationWindowAnimation;
        params.packageName = mContext.getPackageName();
        // Not focusable, so keys stay with the app underneath. Not touch-modal, so touches outside
        // the window pass through to it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        mWindowManager.addView(view, params);
    }
}
