// Stand-in for the Zego Express Engine Flutter plugin's custom video capture (vendor SDK).
// The native engine would publish the frames; here the last frame sent on each channel is kept.
package im.zego.zego_express_engine;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

public class ZegoCustomVideoCaptureManager {
    private static final ZegoCustomVideoCaptureManager sInstance = new ZegoCustomVideoCaptureManager();

    /** A frame handed to the engine. */
    public static class Frame {
        public final ByteBuffer data;
        public final int dataLength;
        public final ZGFlutterVideoFrameParam param;
        public final long referenceTimeMillisecond;

        Frame(ByteBuffer data, int dataLength, ZGFlutterVideoFrameParam param, long referenceTimeMillisecond) {
            this.data = data;
            this.dataLength = dataLength;
            this.param = param;
            this.referenceTimeMillisecond = referenceTimeMillisecond;
        }
    }

    private final Map<ZGFlutterPublishChannel, Frame> lastFrames = new EnumMap<>(ZGFlutterPublishChannel.class);

    public static ZegoCustomVideoCaptureManager getInstance() {
        return sInstance;
    }

    public synchronized void sendRawData(ByteBuffer data, int dataLength, ZGFlutterVideoFrameParam param, long referenceTimeMillisecond, ZGFlutterPublishChannel channel) {
        lastFrames.put(channel, new Frame(data, dataLength, param, referenceTimeMillisecond));
    }

    public synchronized Frame getLastFrame(ZGFlutterPublishChannel channel) {
        return lastFrames.get(channel);
    }
}
