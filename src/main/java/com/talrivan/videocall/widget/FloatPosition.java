package com.talrivan.videocall.widget;

import android.content.Context;

/**
 * Where a floating window sits: x and y from the top-left corner, w and h its size, all in px.
 */
public class FloatPosition {
    public int x;
    public int y;
    public int w;
    public int h;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
