// Stand-in for the image loader's circle crop (renamed Glide): the centre square, as a circle.
package image.loader.core.load.resource.bitmap;

import android.graphics.Bitmap;

public class CircleCropTransform extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        return round(square, size, size, size / 2f);
    }
}
