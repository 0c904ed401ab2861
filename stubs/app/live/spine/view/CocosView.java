// Stand-in for the Cocos2d-x Spine view that draws gift animations into a Flutter texture (native
// engine, not on Maven Central). Nothing is drawn: each bundle it is given "plays" for PLAY_MILLIS,
// logged with its heads, and its completion is then reported on the main looper. Pausing drops the
// animation in progress; a destroyed view reports nothing.
package app.live.spine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.cocos2dx.iklib.SpineHeadEntity;

import java.util.List;

import io.flutter.view.TextureRegistry;

public class CocosView {
    public static final String TAG = "CocosView";
    public static final long PLAY_MILLIS = 1000;

    public interface CompletionListener {
        void onComplete(String path);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    private final TextureRegistry.SurfaceTextureEntry entry;
    private CompletionListener listener;
    private final Object playing = new Object();

    public CocosView(Context context, TextureRegistry.SurfaceTextureEntry entry) {
        this.entry = entry;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void resume() {
        Log.d(TAG, "resume texture " + entry.id());
    }

    public void pause() {
        handler.removeCallbacksAndMessages(playing);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(playing);
        listener = null;
    }

    public void onSpineEvent(String path, List<SpineHeadEntity> heads) {
        StringBuilder text = new StringBuilder("play " + path + " on texture " + entry.id());
        if (heads != null) {
            for (SpineHeadEntity head : heads) {
                text.append(", head ").append(head.boneName).append(' ')
                        .append(head.bitmap.getWidth()).append('x').append(head.bitmap.getHeight());
            }
        }
        Log.d(TAG, text.toString());
        handler.postAtTime(() -> {
            if (listener != null) {
                listener.onComplete(path);
            }
        }, playing, android.os.SystemClock.uptimeMillis() + PLAY_MILLIS);
    }
}
