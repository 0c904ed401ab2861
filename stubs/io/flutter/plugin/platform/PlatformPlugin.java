// Stands in for the Flutter embedding's PlatformPlugin (Flutter embedding, not served on Maven Central).
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

/**
 * Carries out the requests of the "flutter/platform" channel on an activity. The field names
 * activity, platformChannel and mPlatformMessageHandler are those of the real class: the app
 * rebinds a cached plugin to a new activity and channel by writing them through reflection, so the
 * handler reads the activity field on every call.
 */
public class PlatformPlugin {
    private Activity activity;
    private PlatformChannel platformChannel;

    private final PlatformChannel.PlatformMessageHandler mPlatformMessageHandler =
            new PlatformChannel.PlatformMessageHandler() {
                @Override
                public void popSystemNavigator() {
                    PlatformPlugin.this.popSystemNavigator();
                }

                @Nullable
                @Override
                public CharSequence getClipboardData() {
                    return PlatformPlugin.this.getClipboardData();
                }

                @Override
                public void setClipboardData(@NonNull String text) {
                    PlatformPlugin.this.setClipboardData(text);
                }
            };

    public PlatformPlugin(@NonNull Activity activity, @NonNull PlatformChannel platformChannel) {
        this.activity = activity;
        this.platformChannel = platformChannel;
        this.platformChannel.setPlatformMessageHandler(mPlatformMessageHandler);
    }

    /** Stops handling the channel's requests. */
    public void destroy() {
        this.platformChannel.setPlatformMessageHandler(null);
    }

    private void popSystemNavigator() {
        activity.finish();
    }

    @Nullable
    private CharSequence getClipboardData() {
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(activity);
    }

    private void setClipboardData(@NonNull String text) {
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text label?", text));
    }
}
