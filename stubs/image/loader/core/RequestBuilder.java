// Stand-in for the image loader's request (renamed Glide): the bitmap, transformed, or the
// placeholder when there is none.
package image.loader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import image.loader.core.load.resource.bitmap.BitmapTransformation;
import image.loader.core.options.RequestOptions;

public class RequestBuilder {
    private RequestOptions options = new RequestOptions();
    private Bitmap bitmap;

    public RequestBuilder setDefaultRequestOptions(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void into(ImageView view) {
        if (bitmap == null) {
            view.setImageResource(options.placeholderId);
            return;
        }
        Bitmap out = bitmap;
        for (BitmapTransformation transformation : options.transformations) {
            out = transformation.transform(out);
        }
        view.setImageBitmap(out);
    }
}
