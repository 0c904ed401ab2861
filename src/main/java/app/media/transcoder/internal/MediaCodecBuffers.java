package app.media.transcoder.internal;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * Gives access to the input and output buffers of a {@link MediaCodec} on all API levels.
 * Before Lollipop the buffer arrays are cached and output buffers can be refreshed on demand.
 */
public class MediaCodecBuffers {

    public final MediaCodec codec;
    public final ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    public MediaCodecBuffers(MediaCodec codec) {
        this.codec = codec;
        // Before Lollipop both arrays are fetched once here; on later levels they stay null and
        // every lookup goes through the per-index codec getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            inputBuffers = codec.getInputBuffers();
            //noinspection deprecation
            outputBuffers = codec.getOutputBuffers();
        } else {
            outputBuffers = inputBuffers = null;
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            ByteBuffer buffer = inputBuffers[index];
            // The cached buffer may still hold earlier data, so clear() resets position and limit
            // for the caller to fill from the start.
            buffer.clear();
            return buffer;
        }
    }

    /**
     * Call this after the codec reports that its output buffers changed; on Lollipop and later it
     * does nothing.
     */
    public void refreshOutputBuffers() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            outputBuffers = codec.getOutputBuffers();
        }
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return outputBuffers[index];
        }
    }
}
