// Stand-in for the image loader's bitmap transform (renamed Glide).
package image.loader.core.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public abstract class BitmapTransformation {

    public abstract Bitmap transform(Bitmap source);

    /** The source clipped to a rounded rectangle of the given corner radius. */
    static Bitmap round(Bitmap source, int width, int height, float radius) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }
}
