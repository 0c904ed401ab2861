// Stand-in for the image loader's rounded corners (renamed Glide).
package image.loader.core.load.resource.bitmap;

import android.graphics.Bitmap;

public class RoundedCornersTransform extends BitmapTransformation {
    private final int radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return round(source, source.getWidth(), source.getHeight(), radius);
    }
}
