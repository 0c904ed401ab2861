// Stand-in for the Zego Express Engine Flutter plugin's media-player video manager (vendor SDK).
// The native media player would call the handler with each decoded frame; there is no player here.
package im.zego.zego_express_engine;

public class ZegoMediaPlayerVideoManager {
    private static final ZegoMediaPlayerVideoManager sInstance = new ZegoMediaPlayerVideoManager();

    private IZegoFlutterMediaPlayerVideoHandler handler;

    public static ZegoMediaPlayerVideoManager getInstance() {
        return sInstance;
    }

    public void setVideoHandler(IZegoFlutterMediaPlayerVideoHandler handler) {
        this.handler = handler;
    }
}
