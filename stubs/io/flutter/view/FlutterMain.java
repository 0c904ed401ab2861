// Stands in for the Flutter embedding's v1 FlutterMain (Flutter embedding, not served on Maven Central).
package io.flutter.view;

import androidx.annotation.NonNull;

import java.io.File;

/** The v1 loader facade: where the app's Flutter assets sit in the APK's assets. */
public final class FlutterMain {
    /** The folder of the APK's assets that holds the Flutter assets (flutter_assets by default). */
    private static final String FLUTTER_ASSETS_DIR = "flutter_assets";

    private FlutterMain() {
    }

    /** The AssetManager path of a Flutter asset, e.g. "flutter_assets/images/a.png". */
    @NonNull
    public static String getLookupKeyForAsset(@NonNull String asset) {
        return FLUTTER_ASSETS_DIR + File.separator + asset;
    }
}
