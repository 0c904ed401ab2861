/*
 * Drives Spine playback for a Flutter view. It fetches animation archives by URL, caches them
 * unpacked under the app's files directory, builds head entities from two photos and feeds them
 * into a PlayQueue. Loading and unzipping run as RxJava chains off the main thread and deliver
 * results on the main thread. Each chain is kept in one CompositeSubscription so release can
 * cancel what is pending. When nothing can be played, the failure reaches the queue's string
 * callback as "err" plus a code.
 */
package app.spine.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import app.spine.util.FileUtils2;
import app.spine.util.Md5Utils;
import app.spine.util.SpineHeadLoader;

import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SpinePlayer {
  public Context context;
  public PlayQueue playQueue;

  public final CompositeSubscription subscriptions;

  public SpinePlayer(Context context, TextureRegistry.SurfaceTextureEntry surfaceTexture, Action1<String> callback) {
    this.subscriptions = new CompositeSubscription();
    this.context = context;
    this.playQueue = new PlayQueue(context, surfaceTexture);
    this.playQueue.setCallback(callback);
  }

  // Lets the download callback unzip the fetched archive.
  public static void finishUnzip(SpinePlayer player, File zipFile, File dir, Action1 callback) {
    player.unzipResource(zipFile, dir, callback);
  }

  /**
   * Cache root is filesDir/spine. Once release has nulled the context, it returns an empty string
   * instead.
   */
  public final String getSpineDir() {
    if(context == null) {
      return "";
    }

    File file = new File(context.getFilesDir(), "spine");
    return file.getAbsolutePath();
  }

  /**
   * Posts to the main looper one second later and delivers the code as text, e.g. code 1 becomes
   * "err1".
   */
  public final void notifyEnd(final int err_code) {
    String msg = "notifyEnd code:" + err_code;

    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      // Only Dart is told: the failed url was never queued, so the playing flag and the queue
      // belong to the animation that may still be running.
      if (playQueue != null && !playQueue.isReleased && playQueue.callback != null) {
        playQueue.callback.call("err" + err_code);
      }
    }, 1000);
  }



  public void playAsset(String assetPath, String photo1, String photo2) {
    if (context == null) {
      return;
    }
    // Mirrors the Flutter asset under the files directory, copying it only when that path does not
    // exist yet.
    String filePath = FlutterMain.getLookupKeyForAsset(assetPath);
    String absPath = context.getFilesDir().getAbsolutePath() + File.separator + filePath;
    File absFile = new File(absPath);
    if (!absFile.exists()) {
      copyAssetDir(context, filePath);
    }
    playWithBitmapUrls(absPath, photo1, photo2);
  }

  /**
   * Takes the last "/"-separated segment. For example, "a/b/c.zip" gives "c.zip", and "a/b/" gives
   * "b" because split drops trailing empty strings. "/" splits to no parts and is returned
   * unchanged.
   */
  public final String getFileName(String path) {
    String result = "";
    if (TextUtils.isEmpty(path)) {
      return result;
    }

    String[] parts = path.split("/");
    int index = parts.length - 1;

    if (index >= 0) {
      result = parts[index];
    }
    else {
      result = path;
    }

    return result;
  }

  public void playBundle(String bundlePath, byte[] photo1, byte[] photo2) {
    // Waits for the model and both bitmaps, combines them with buildHeads, then enqueues on the
    // main thread.
    Subscription task = Observable
        .zip(SpineHeadLoader.loadModel(bundlePath),
            SpineHeadLoader.loadBitmap(photo1),
            SpineHeadLoader.loadBitmap(photo2),
            SpineHeadLoader::buildHeads)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(list-> playQueue.enqueue(bundlePath, list))
        .subscribe(new DefaultSubscriber<>("Spine load res"));

    subscriptions.add(task);
  }

  public void playWithBitmapUrls(String bundlePath, String photo1Url, String photo2Url) {
    // Same pipeline as playBundle, but the two photos are fetched from URLs rather than decoded
    // from bytes.
    Subscription task = Observable
        .zip(SpineHeadLoader.loadModel(bundlePath),
            SpineHeadLoader.loadBitmapFromUrl(photo1Url),
            SpineHeadLoader.loadBitmapFromUrl(photo2Url),
            SpineHeadLoader::buildHeads)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(list-> playQueue.enqueue(bundlePath, list))
        .subscribe(new DefaultSubscriber<>("Spine load res"));

    subscriptions.add(task);
  }


  /**
   * Copies one asset in 1 KB chunks after creating the directory. An IOException is only printed
   * and may leave a partial file. Both streams are closed in finally.
   */
  public final void copyAsset(Context context, File targetPath,String rootPath, String assetName) {
    targetPath.mkdirs();
    File targetFile = new File(targetPath, assetName);
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = context.getAssets().open(rootPath + File.separator + assetName);
      outputStream = new FileOutputStream(targetFile);
      byte[] buffer = new byte[1024];
      int length;
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }
      outputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (outputStream != null)
          outputStream.close();
        if (inputStream != null)
          inputStream.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies only the direct entries listed under rootPath, without descending further. A null
   * listing copies nothing.
   */
  public final void copyAssetDir(Context context, String rootPath) {
    try {
      String[] files = context.getAssets().list(rootPath);
      if (files == null) { return; }
      for(String fileName : files) {
        copyAsset(context, new File(context.getFilesDir(), rootPath), rootPath, fileName);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void unzipResource(File zipFile, final File dir, final Action1<String> callback) {
    // Extraction runs on an I/O thread and emits the directory path. A failed unzip deletes the
    // directory and emits an empty string. A missing archive skips extraction and still emits the
    // path. If nothing arrives within 5 seconds, the timeout errors the chain into the subscriber
    // and the callback is not called.
    Subscription task = Observable
        .just("")
            .observeOn(Schedulers.io())
            .map(obj-> {
              String msg = "Java unzipResource file " + zipFile.exists() + " " + zipFile.getAbsolutePath();

              if (zipFile.exists()) {
                try {
                  if (!FileUtils2.unzip(zipFile.getAbsolutePath(), dir.getAbsolutePath())) {
                    throw new IOException("unzip failed: " + zipFile.getAbsolutePath());
                  }
                } catch (IOException e) {
                  msg = "Java unzipResource error: " + e.getMessage();
                  deleteRecursively(dir);
                  return "";
                }
              }
              return dir.getAbsolutePath();
            })
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(path-> {
          if (callback != null) {
            callback.call(path);
          }
        })
        .timeout(5000, TimeUnit.MILLISECONDS)
        .subscribe(new DefaultSubscriber<>("Spine unzip"));

      subscriptions.add(task);
  }

  /**
   * Children are deleted first because File.delete fails on a non-empty directory. listFiles
   * returns null for plain files, which ends the recursion.
   */
  private static void deleteRecursively(File f) {
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        deleteRecursively(c);
      }
    }
    f.delete();
  }

  /**
   * Keys the cache folder by the URL's MD5, so each distinct URL gets its own folder.
   */
  public final String urlHash(String url) {
    if(TextUtils.isEmpty(url)) {
      return "";
    }


    return Md5Utils.md5(url);
  }

  public final void downloadSpine(String url, Action1<String> callback) {
      File dir = new File(getSpineDir(), urlHash(url));
      File zipFile = new File(dir, getFileName(url));

      String msg = "JAVA downLoadFile. zip:" + zipFile.getAbsolutePath() + " dir:" + dir.getAbsolutePath();

      // A non-empty folder whose first listed entry isn't a .zip counts as unpacked, and the
      // callback runs at once on the caller's thread. A non-empty leftover archive is just
      // unzipped. Otherwise the file is downloaded on an I/O thread and DownloadCallback continues
      // into unzipResource.
      if (dir.exists() && dir.list() != null && dir.list().length > 0 && !dir.list()[0].endsWith(".zip")) {
        callback.call(dir.getAbsolutePath());
      }
      else if (zipFile.exists() && zipFile.length() > 0) {
        unzipResource(zipFile, dir, callback);
      }
      else {
        Subscription task = Observable
            .just(dir)
            .observeOn(Schedulers.io())
            .doOnNext(d-> {
               if (!dir.exists()) {
                 dir.mkdirs();
               }
              DownloadManager.download(url, zipFile, new DownloadCallback(this, zipFile, dir, callback));
            })
            .subscribe(new DefaultSubscriber<>("Spine download"));


        subscriptions.add(task);
      }
  }


  public void playUrl(String url, byte[] photo1, byte[] photo2) {

      downloadSpine(url, path ->{
        String msg = "JAVA start play. url=" + path;

        boolean empty = TextUtils.isEmpty(path);
        boolean played = false;

        if (!empty) {
          File file = new File(path);
          if (file.exists() && file.isDirectory()) {
            File[] arr = file.listFiles();
            for (File f : arr) {
              // Each subfolder whose name ends in "bundle" and has more than two entries is
              // enqueued, so one archive can queue several animations. If none qualifies, the
              // callback gets "err1".
              if (f.isDirectory() && f.getName().endsWith("bundle") && f.list().length > 2) {
                playBundle(f.getPath(), photo1, photo2);
                played = true;
              }
            }
          }
        }

        String info = "JAVA start play res. " + played;
        if (!played) {
          notifyEnd(1);
        }
      });
  }
  /**
   * Unsubscribes pending chains, releases the queue and drops the context, so later playAsset
   * calls return early.
   */
  public void release() {
    subscriptions.clear();
    playQueue.release();
    this.context = null;
  }
  public void stop() {
    playQueue.stop();
  }

}
