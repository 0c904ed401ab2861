/*
 * Registers a method channel on which every call is answered as not implemented. On attach it
 * configures the Tencent location SDK with an API key read from the manifest meta-data
 * TXMAP_APIKEY, skipping that setup when the key is absent or empty.
 */
package app.import_.txmap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TxmapLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;

    public final String getMetaDataValue(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            // Flag 128 is PackageManager.GET_META_DATA, without which metaData would not be
            // filled; a missing bundle, key or package yields null.
            Bundle bundle = packageManager.getApplicationInfo(context.getPackageName(), 128).metaData;
            if (bundle == null) {
                return null;
            }
            return bundle.getString(str);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_location_txmap_kernel");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        // A null or empty key leaves the location options untouched, and only a key that is
        // actually set gets logged.
        String metaDataValue = getMetaDataValue(flutterPluginBinding.getApplicationContext(), "TXMAP_APIKEY");
        if (TextUtils.isEmpty(metaDataValue)) {
            return;
        }
        TencentLocationManagerOptions.setKey(metaDataValue);
        IKLog.i("InkeLocationTxmapKernelPlugin", "已配置腾讯定位apiKey", new Object[0]);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // No methods are handled; the channel exists, but every call gets notImplemented.
        result.notImplemented();
    }
}
