/*
 * Plays Spine animations in a full-screen view laid over the current activity, driven from Dart
 * over a method channel. "start" creates the view on first use and adds it to the activity. It
 * then registers a listener that answers the Dart call with the name the view reports. The
 * animation source is either a Flutter asset directory, copied into app storage first, or an
 * existing absolute path combined with two avatar bitmaps loaded off the main thread. "stop" halts
 * every animation on the shared view. mActivity must be set by onAttachedToActivity or
 * registerWith before "start" arrives.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import common.image.loader.util.bitmap.BitmapUtils;
import common.image.loader.util.bitmap.AvatarLoader;

import com.cyvozo.gift.spine.ui.SpineViewContainer;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import reactive.schedulers.Schedulers;
import reactive.Task;
import reactive.android.schedulers.MainThread;
import reactive.functions.Callback;
import reactive.functions.Supplier;

public class SpineFlutterPlugin  implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public final static String NAME = "inke.channel.spine";

    public Activity mActivity;

    /**
     * Built on the first "start" and reused by later calls; reset to null after a config-change
     * reattach.
     */
    public SpineViewContainer mSpineView;

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        mActivity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        mActivity = activityPluginBinding.getActivity();
        // The old view belongs to the previous activity, so the next "start" builds and attaches a
        // new one.
        mSpineView = null;
    }

    @Override
    public void onDetachedFromActivity() {
    }

    public static void registerWith(FlutterActivity mActivity) {
        if (mActivity.hasPlugin(NAME)) {
            return;
        }

        SpineFlutterPlugin plugin = new SpineFlutterPlugin();
        plugin.mActivity = mActivity;
        final MethodChannel channel = new MethodChannel(mActivity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("start")) {
            if (mSpineView == null) {
                mSpineView = new SpineViewContainer(mActivity);
                mActivity.addContentView(mSpineView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // The listener is replaced on every "start", so only the latest call's Result gets the
            // name. A Result can be answered only once, and the catch keeps a second answer's
            // exception inside the callback.
            mSpineView.setOnAnimListener(new Callback<String>() {
                @Override
                public void call(String name) {
                    try {
                        result.success(name);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            String path = call.argument("path");
            String absolutePath = call.argument("absPath");
            // Turns the Flutter asset path into its key inside the Android asset store, which is
            // the form context.getAssets() expects.
            String assetPath = FlutterMain.getLookupKeyForAsset(path);

            String atPath = call.argument("sender_avatar");
            String avaterPath = call.argument("receive_avatar");

            // Raw image bytes for each avatar; when they are absent or empty, getSpineHead falls
            // back to a default head for the matching path.
            byte[] senderAvatar = call.argument("sender_avatar_byte");
            byte[] receiverAvatar = call.argument("receiver_avatar_byte");

            String lg = "start. path=" + path
                    + " assetPath=" + assetPath
                    + " absPath=" + absolutePath;

            // The absolute path decides the branch: an existing file or directory plays with
            // avatars, otherwise the bundled asset plays without them.
            if (!new File(absolutePath).exists()) {
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(assetPath)) {
                    result.error("asset file does not exist", "", null);
                } else {
                    // The copy goes into filesDir/<assetPath>, but runAnim receives the asset key
                    // itself and null avatars.
                    copyAssetDirToFiles(mActivity, assetPath);
                    try {
                        mSpineView.runAnim(assetPath, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.success("");
                    }
                }
            } else {
                try {

                    // Load the animation files and both avatars, then start the animation on the main thread
                    Task.zip(AvatarLoader.fileSource(absolutePath), getSpineHead(atPath, senderAvatar), getSpineHead(avaterPath, receiverAvatar), AvatarLoader::composeAvatars)
                            .observeOn(MainThread.get())
                            .then((bitmaps -> {
                                mSpineView.runAnim(absolutePath, bitmaps);
                            })).subscribe();

                } catch (Exception e) {
                    // Only exceptions thrown while building the chain land here; the animation's
                    // own outcome comes later through the listener.
                    e.printStackTrace();
                    result.success("");
                }

            }
        } else if (call.method.equals("stop")) {
            // Before any "start" there is no view, and the call is still answered with an empty
            // string.
            if (mSpineView != null) {
                mSpineView.stopAll();
            }
            result.success("");
        } else {
            String lg = "方法未实现! InkeSearchFlutterPlugin method=" + call.method;
            result.notImplemented();
        }
    }

    /**
     * AssetManager.list returns only the directory's immediate entries; a subdirectory entry fails
     * to open as a file, and copyAssetToFiles catches that and moves on.
     */
    private void copyAssetDirToFiles(Context context, String dirname) {
        try {
            String[] fileNames = context.getAssets().list(dirname);
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    copyAssetToFiles(context, new File(context.getFilesDir(), dirname), dirname, fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the target directory on every call and overwrites any existing file. It copies in
     * 1024-byte chunks until read returns -1 at end of stream, and the finally closes both streams
     * even after an IOException.
     */
    private void copyAssetToFiles(Context context, File parent, String dirname, String filename) {
        parent.mkdirs();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(dirname + File.separator + filename);
            os = new FileOutputStream(new File(parent, filename));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tries the bytes first and then the file path at 120x120, and always returns a bitmap scaled
     * to 120x120. Null bytes return null at once without trying the path, though getSpineHead
     * never passes null here.
     */
    public static Bitmap decodeAvatar(String path, byte[] data) {
        if (data == null) return null;

        Bitmap avatarBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (avatarBitmap == null) {
            avatarBitmap = BitmapUtils.loadBitmap(path, true, new Pair<>(120, 120));
        }

        if (avatarBitmap == null) {
            return null;
        }
        return BitmapUtils.scale(avatarBitmap, 120, 120);
    }

    /**
     * Null or empty bytes give the default head for the path; any other bytes are decoded on the
     * io scheduler.
     */
    public static Task<Bitmap> getSpineHead(String atPath, byte[] data) {
        if (data == null || data.length == 0) {
            return AvatarLoader.defaultHead(atPath);
        }
        return getSpineHeadBitmap(atPath, data);
    }

    /**
     * The class lock is held only while the Task is built; decodeAvatar runs later on an io thread
     * outside the lock.
     */
    public static synchronized Task<Bitmap> getSpineHeadBitmap(String atPath, byte[] data) {
        return Task.fromCallable((Supplier<Bitmap>) () -> {
            return decodeAvatar(atPath, data);
        }).subscribeOn(Schedulers.io());
    }
}
