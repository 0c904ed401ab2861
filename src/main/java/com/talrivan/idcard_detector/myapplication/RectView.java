/*
 * Transparent overlay that draws one closed four-sided outline from eight integer coordinates in a
 * single color, or nothing when the data is null or of another length.
 */
package com.talrivan.idcard_detector.myapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectView extends View {

    public int[] mDrawData;
    public int mPaintColor = Color.parseColor("#ff0000");

    public RectView(Context context) {
        super(context);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.restore();

        if (mDrawData == null || mDrawData.length != 8) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(mPaintColor);
        paint.setStrokeWidth(5);

        // Points are x,y pairs joined 0→1→2→3 and back to 0.
        canvas.drawLine(mDrawData[0], mDrawData[1], mDrawData[2], mDrawData[3], paint);
        canvas.drawLine(mDrawData[2], mDrawData[3], mDrawData[4], mDrawData[5], paint);
        canvas.drawLine(mDrawData[4], mDrawData[5], mDrawData[6], mDrawData[7], paint);
        canvas.drawLine(mDrawData[6], mDrawData[7], mDrawData[0], mDrawData[1], paint);

    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    /**
     * postInvalidate lets this be called off the UI thread; passing null or any array not of
     * length 8 clears the outline.
     */
    public void updateDrawData(int[] drawData) {
        mDrawData = drawData;
        postInvalidate();
    }

}
