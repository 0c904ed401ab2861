/*
 * Bridges a finished download into the player: success and failure both go on to the same unzip
 * step, with the archive, the target directory and the caller's callback.
 */
package app.spine.player;

import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import java.io.File;

import rx.functions.Action1;

public class DownloadCallback implements DownloadManager.DownloadFileCallBack {
  public final SpinePlayer player;
  public final File zipFile;
  public final File targetDir;
  public final Action1 callback;

  public DownloadCallback(SpinePlayer player, File zipFile, File targetDir, Action1 callback) {
    this.player = player;
    this.zipFile = zipFile;
    this.targetDir = targetDir;
    this.callback = callback;
  }

  @Override
  public void onFailure(String message) {
    String info = "Java download zip onFailure.. error: " + message;
    // A failed download may leave a partial archive behind. Deleting it makes the unzip step skip
    // extraction and pass the directory path on.
    if (zipFile != null && zipFile.exists()) {
      zipFile.delete();
    }

    SpinePlayer.finishUnzip(player, zipFile, targetDir, callback);
  }

  @Override
  public void onSuccess(String str) {
    SpinePlayer.finishUnzip(player, zipFile, targetDir, callback);
  }
}
