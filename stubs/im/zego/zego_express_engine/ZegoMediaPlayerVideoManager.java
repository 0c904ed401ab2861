// Stand-in for the Zego Express Engine Flutter plugin's media-player video manager (vendor SDK).
// The native media player hands each decoded frame to onVideoFrame, which passes it to the handler.
package im.zego.zego_express_engine;

import org.json.JSONObject;

import java.nio.ByteBuffer;

public class ZegoMediaPlayerVideoManager {
    private static final ZegoMediaPlayerVideoManager sInstance = new ZegoMediaPlayerVideoManager();

    private IZegoFlutterMediaPlayerVideoHandler handler;

    public static ZegoMediaPlayerVideoManager getInstance() {
        return sInstance;
    }

    public void setVideoHandler(IZegoFlutterMediaPlayerVideoHandler handler) {
        this.handler = handler;
    }

    public void onVideoFrame(int index, ByteBuffer[] data, int[] dataLength, ZGFlutterVideoFrameParam param, JSONObject extraInfo) {
        if (handler != null) {
            handler.onVideoFrame(index, data, dataLength, param, extraInfo);
        }
    }
}
