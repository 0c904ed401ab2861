// Stand-in for the Zego Express Engine Flutter plugin's media-player frame callback (vendor SDK).
package im.zego.zego_express_engine;

import org.json.JSONObject;

import java.nio.ByteBuffer;

public interface IZegoFlutterMediaPlayerVideoHandler {
    void onVideoFrame(int index, ByteBuffer[] buffers, int[] buffer_size, ZGFlutterVideoFrameParam params, JSONObject extra_info);
}
