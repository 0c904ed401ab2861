/*
 * Plays Spine animations one at a time on a CocosView drawn into a Flutter surface texture.
 * Requests wait in a FIFO queue. playNext starts the head item only while nothing is playing. The
 * view's completion listener clears the playing flag, reports the finished path to the callback
 * and pulls the next item. After release, enqueue, playNext and completion handling all return
 * early.
 */
package app.spine.player;

import android.content.Context;

import app.live.spine.view.CocosView;

import io.flutter.view.TextureRegistry;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.iklib.SpineHeadEntity;

import rx.functions.Action1;

public class PlayQueue {
  public static class QueueItem {
    public String path;
    public List<SpineHeadEntity> heads;

    public QueueItem(String path, List<SpineHeadEntity> heads) {
      this.path = path;
      this.heads = heads;
    }
  }

  public CocosView cocosView;
  /**
   * Set when an item is handed to the view and cleared by completion or stop; this flag keeps
   * playback to one item at a time.
   */
  public boolean playing;
  public boolean isReleased;
  public Action1<String> callback;

  public final Queue<QueueItem> inQueue;
  public TextureRegistry.SurfaceTextureEntry surfaceEntry;

  public PlayQueue(Context context, TextureRegistry.SurfaceTextureEntry entry) {
    this.inQueue = new ArrayDeque<>();
    this.surfaceEntry = entry;
    initView(context);

  }


  public void enqueue(String path, List<SpineHeadEntity> heads) {
    String msg = "runAnim called. path:" + path;

    if(isReleased) {
      return;
    }

    inQueue.add(new QueueItem(path, heads));
    playNext();
  }

  public final void initView(Context context) {
      cocosView = new CocosView(context, surfaceEntry);
      cocosView.setCompletionListener(this::onPlayComplete);
      if (cocosView != null) {
        cocosView.resume();
      }

    // Runs playNext again two seconds after setup. The null check skips it once release has
    // cleared the view.
    cocosView.handler.postDelayed(()-> {
      if (cocosView != null) {
        playNext();
      }
    }, 2 * 1000);

  }


  public void setCallback(Action1<String> callback) {
    this.callback = callback;
  }

  public void stop() {
    String msg = "stopAim size :" + inQueue.size();
    inQueue.clear();

    if (playing) {
      if (cocosView != null) {
        cocosView.pause();
      }
    }
    playing = false;
  }

  public void onPlayComplete(String path) {
    String msg = "onPlayComplete. isReleased:" + isReleased;

    // Cleared before the released check, so a late completion cannot leave the flag set.
    playing = false;

    if (isReleased) {
      return;
    }
    if (callback != null) {
      callback.call(path);
    }
    playNext();
  }

  public final void playNext() {
    if(isReleased) {
      return;
    }
    if (playing) {
      return;
    }

    String msg = "outQueue size :" + inQueue.size();
    QueueItem item = inQueue.poll();
    if(item != null) {
        msg = "outQueue startPlay path=" + item.path;
        playing = true;
        cocosView.onSpineEvent(item.path, item.heads);
    }
    else {
      // An empty poll arrives here with playing already false, so stop only clears the queue and
      // does not pause the view.
      stop();
    }

  }

  public void release() {
    this.isReleased = true;
    if(cocosView != null) {
      cocosView.setCompletionListener(null);
      cocosView.onDestroy();
      cocosView = null;
    }
  }
}
