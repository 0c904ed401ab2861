// Stand-in for the Zego Express Engine Flutter plugin's custom video capture (vendor SDK).
// Frames go to the engine's custom capture on the matching publish channel.
package im.zego.zego_express_engine;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

import java.nio.ByteBuffer;

public class ZegoCustomVideoCaptureManager {
    private static final ZegoCustomVideoCaptureManager sInstance = new ZegoCustomVideoCaptureManager();

    public static ZegoCustomVideoCaptureManager getInstance() {
        return sInstance;
    }

    public void sendRawData(ByteBuffer data, int dataLength, ZGFlutterVideoFrameParam param, long referenceTimeMillisecond, ZGFlutterPublishChannel channel) {
        ZegoExpressEngine.getEngine().sendCustomVideoCaptureRawData(data, dataLength, referenceTimeMillisecond,
                ZegoPublishChannel.values()[channel.ordinal()]);
    }
}
