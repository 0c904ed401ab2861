// Stand-in for the Zego Express Engine Flutter plugin's custom video capture (vendor SDK).
// The native engine would publish the frames it is given; there is no engine here, so they are dropped.
package im.zego.zego_express_engine;

import java.nio.ByteBuffer;

public class ZegoCustomVideoCaptureManager {
    private static final ZegoCustomVideoCaptureManager sInstance = new ZegoCustomVideoCaptureManager();

    public static ZegoCustomVideoCaptureManager getInstance() {
        return sInstance;
    }

    public void sendRawData(ByteBuffer data, int dataLength, ZGFlutterVideoFrameParam param, long referenceTimeMillisecond, ZGFlutterPublishChannel channel) {
    }
}
