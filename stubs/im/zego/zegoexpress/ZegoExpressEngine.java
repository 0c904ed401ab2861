// Stand-in for the Zego Express engine (vendor RTC SDK with native code, not on Maven Central).
// There is no camera or stream: a captured texture (sendCustomVideoCaptureTextureData, as a
// custom capture source hands it in) goes through the custom process handler when processing is
// enabled, and the texture that comes back is the one published; raw frames are published as the
// dataLength bytes they are given.
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

import java.nio.ByteBuffer;

public class ZegoExpressEngine {
    private static final ZegoExpressEngine ENGINE = new ZegoExpressEngine();

    public IZegoCustomVideoProcessHandler processHandler;
    private boolean processing;
    private boolean started;
    /** The texture last published on the main channel. */
    public int publishedTexture;
    /** The raw frame last published on the main channel. */
    public byte[] publishedFrame;

    public static ZegoExpressEngine getEngine() {
        return ENGINE;
    }

    public void enableCustomVideoProcessing(boolean enable, ZegoCustomVideoProcessConfig config) {
        if (processing && !enable && started && processHandler != null) {
            processHandler.onStop(ZegoPublishChannel.MAIN);
        }
        processing = enable;
        started = false;
    }

    public void setCustomVideoProcessHandler(IZegoCustomVideoProcessHandler handler) {
        processHandler = handler;
        started = false;
    }

    public void sendCustomVideoCaptureTextureData(int textureID, int width, int height, long referenceTimeMillisecond) {
        if (!processing || processHandler == null) {
            publishedTexture = textureID;
            return;
        }
        if (!started) {
            started = true;
            processHandler.onStart(ZegoPublishChannel.MAIN);
        }
        processHandler.onCapturedUnprocessedTextureData(textureID, width, height, referenceTimeMillisecond, ZegoPublishChannel.MAIN);
    }

    public void sendCustomVideoCaptureRawData(ByteBuffer data, int dataLength, long referenceTimeMillisecond, ZegoPublishChannel channel) {
        byte[] frame = new byte[dataLength];
        data.duplicate().get(frame);
        if (channel == ZegoPublishChannel.MAIN) {
            publishedFrame = frame;
        }
    }

    public void sendCustomVideoProcessedTextureData(int textureID, int width, int height, long referenceTimeMillisecond) {
        publishedTexture = textureID;
    }
}
