// Stand-in for the image loader (a renamed Glide, served only as an Android AAR): loads a bitmap
// that the caller already holds into an ImageView, with the placeholder and transforms applied.
package image.loader.core;

import android.view.View;

public class ImageLoader {

    public static RequestBuilder getLoader(View view) {
        return new RequestBuilder();
    }
}
