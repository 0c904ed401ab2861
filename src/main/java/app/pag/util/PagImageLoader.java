/*
 * Turns an ImageConfig into a PAGImage. Type 0 treats the path as a Flutter asset name, resolved
 * through FlutterAssets and opened with the AssetManager; type 1 treats it as a plain file path.
 */
package app.pag.util;

import android.content.res.AssetManager;

import pag.config.item.ImageConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.libpag.PAGImage;

public class PagImageLoader {
    public final AssetManager assetManager;
    public final FlutterPlugin.FlutterAssets flutterAssets;

    public PagImageLoader(AssetManager assetManager, FlutterPlugin.FlutterAssets flutterAssets) {
        this.assetManager = assetManager;
        this.flutterAssets = flutterAssets;
    }

    public PAGImage loadImage(ImageConfig config) {
        String path = config.path;
        // A null or empty path returns null before the type is checked.
        if (path == null || path.isEmpty()) {
            return null;
        }

        PAGImage image = null;

        // 0: Flutter 资源, 1: 文件路径
        if (config.type == 0) {
            // Flutter asset names must be mapped to their packaged asset path before the
            // AssetManager can open them.
            String p = flutterAssets.getAssetFilePathByName(path);
            image = PAGImage.FromAssets(assetManager, p);
        }

        // Any type other than 0 or 1 leaves the image null.
        if (config.type == 1) {
            image = PAGImage.FromPath(path);
        }

        return image;
    }
}
