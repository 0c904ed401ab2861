/*
 * Loads a PAG animation on a background thread, customizes it from a PagConfig, and hands it back
 * on the thread that owns the Handler. play chooses a Flutter asset or a filesystem path, replaces
 * texts and images by index, and may write the embedded audio to the cache directory before it
 * posts onLoaded. Problems are sent to Flutter as maps of type "anim_err" through eventListener.
 * Errors are dropped unless setEventListener was called first.
 */
package pag.player;

import android.content.Context;
import android.os.Handler;

import app.pag.util.FileUtils2;
import app.pag.util.PagImageLoader;
import pag.animation.EventChannelAnimatorListener;
import pag.config.PagConfig;
import pag.config.item.AudioConfig;
import pag.config.item.ImageConfig;
import pag.config.item.TextConfig;
import pag.listener.PagLoadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGText;

public class PagPlayer {
    public final Context context;
    public final FlutterPlugin.FlutterAssets flutterAssets;
    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so PagPlayer must
     * be created on the UI thread for onLoaded to arrive there.
     */
    public final Handler handler = new Handler(); //用于将动画资源加载回调消息消息发送回UI线程
    public final PagImageLoader assetLoader;
    public EventChannelAnimatorListener eventListener;
    //用于在后台线程中执行动画资源的加载与初始化，避免阻塞UI线程
    public final ExecutorService executor = Executors.newCachedThreadPool();


    public PagPlayer(Context context, FlutterPlugin.FlutterAssets flutterAssets) {
        this.context = context;
        this.flutterAssets = flutterAssets;
        assetLoader = new PagImageLoader(context.getAssets(), flutterAssets);
    }

    //播放动画
    public void play(boolean isAsset, PagConfig config, PagLoadListener listener) {
        // Every step in this task runs on a pool thread, so the PAGFile is fully edited before any
        // other thread sees it.
        executor.submit(() -> { //后台线程加载动画
            String path = config.path;
            final PAGFile pagFile;
            if (isAsset) {
                pagFile = loadFromAssets(path);
            } else {
                pagFile = loadFromPath(path);
            }
            if (pagFile == null) {
                // An unreadable file is reported, and the listener is not called.
                reportError("PAG文件加载失败：" + path);
                return;
            }
            // Texts and images are replaced before the post below, so the listener receives the
            // customized file.
            replaceTexts(pagFile, config.textConfigs);
            replaceImages(pagFile, config.imageConfigs);
            String audioPath = extractAudio(pagFile, config.audioConfig);
            // audioPath is null when audio is disabled or absent, or when writing it fails.
            handler.post(() -> listener.onLoaded(pagFile, audioPath)); //回调主线程
        });
    }

    //写入音频文件到缓存目录
    public final String extractAudio(PAGFile pagFile, AudioConfig audioConfig) {
        if (audioConfig == null || !audioConfig.enabled) {
            //没有音频配置或不需要声音
            return null;
        }
        ByteBuffer buffer = pagFile.audioBytes();
        if (buffer == null) {
            return null;
        }
        // The file name is fixed, so each call overwrites the audio written by the previous play.
        File dest = new File(context.getCacheDir(), "audio.aac");
        // A false result from writeBuffer is turned into a null path rather than an error report.
        if (FileUtils2.writeBuffer(dest, buffer)) {
            return dest.getAbsolutePath();
        }
        return null;
    }

    public void setEventListener(EventChannelAnimatorListener eventListener) {
        this.eventListener = eventListener;
    }

    //从文件系统加载动画
    public final PAGFile loadFromPath(String path) {
        return PAGFile.Load(path);
    }

    //替换动画中的文字
    public final void replaceTexts(PAGFile pagFile, List<TextConfig> textConfigs) {
        if (textConfigs == null || textConfigs.isEmpty()) {
            return;
        }
        // Valid indexes run from 0 to numTexts minus 1; with 3 texts, index 3 is reported and
        // skipped, and later configs are still applied.
        int numTexts = pagFile.numTexts(); //动画文本的数量
        for (TextConfig config : textConfigs) {
            int index = config.index;
            if (index < 0 || index >= numTexts) {
                //数组下标越界
                reportError(String.format(Locale.ROOT, "PAG文字替换出错：index: %d out of range", index));
                continue;
            }
            // The existing PAGText is fetched and only its text field is changed, so the other
            // fields returned by getTextData are kept.
            PAGText text = pagFile.getTextData(index);
            text.text = config.text;
            pagFile.replaceText(index, text);
        }
    }

    //从assets加载动画
    public final PAGFile loadFromAssets(String path) {
        // The Flutter asset name is first mapped to its key in the APK assets, which AssetManager
        // then opens.
        String assetKey = flutterAssets.getAssetFilePathByName(path);
        return PAGFile.Load(context.getAssets(), assetKey);
    }

    public final void reportError(String msg) {
        // With no listener set, the error is dropped silently.
        if (eventListener == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("type", "anim_err");
        map.put("msg", msg);
        eventListener.sendToFlutter(map);
    }

    //替换动画中的图片
    public final void replaceImages(PAGFile pagFile, List<ImageConfig> imageConfigs) {
        if (imageConfigs == null || imageConfigs.isEmpty()) {
            return;
        }
        int numImages = pagFile.numImages(); //动画图片的数量
        for (ImageConfig config : imageConfigs) {
            int index = config.index;
            // An index equal to or above numImages is reported and skipped; with 2 images, index 2
            // is rejected.
            if (index >= numImages) {
                //数组下标越界
                reportError(String.format(Locale.ROOT, "PAG图片替换出错：index: %d out of range", index));
                continue;
            }
            PAGImage pagImage = assetLoader.loadImage(config);
            // When the loader returns no image, that config is skipped without any error report.
            if (pagImage == null) {
                continue;
            }
            pagFile.replaceImage(index, pagImage);
        }
    }
}
