// Stand-in for the image loader's request options (renamed Glide): placeholder and transforms.
package image.loader.core.options;

import image.loader.core.load.resource.bitmap.BitmapTransformation;

public class RequestOptions {
    public int placeholderId;
    public BitmapTransformation[] transformations = new BitmapTransformation[0];

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions transform(BitmapTransformation... transformations) {
        this.transformations = transformations;
        return this;
    }
}
