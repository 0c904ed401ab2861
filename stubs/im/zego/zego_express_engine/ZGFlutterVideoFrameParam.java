// Stand-in for the Zego Express Engine Flutter plugin's video frame description (vendor SDK).
package im.zego.zego_express_engine;

public class ZGFlutterVideoFrameParam {
    public int width;
    public int height;
    public int[] strides = new int[4];
}
