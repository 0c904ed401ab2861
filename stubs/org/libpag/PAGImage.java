// Stand-in for libpag's PAGImage (Tencent PAG, native renderer): an image to put into an image layer,
// made from a file or an asset that exists.
package org.libpag;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PAGImage {
    public final String source;

    private PAGImage(String source) {
        this.source = source;
    }

    /** Null when there is no such file. */
    public static PAGImage FromPath(String path) {
        return new File(path).isFile() ? new PAGImage(path) : null;
    }

    /** Null when there is no such asset. */
    public static PAGImage FromAssets(AssetManager manager, String fileName) {
        try (InputStream in = manager.open(fileName)) {
            return new PAGImage(fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
