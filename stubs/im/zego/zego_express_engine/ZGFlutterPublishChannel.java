// Stand-in for the Zego Express Engine Flutter plugin's publish channel enum (vendor SDK).
package im.zego.zego_express_engine;

public enum ZGFlutterPublishChannel {
    MAIN,
    AUX
}
