// Stand-in for the Zego Express SDK's custom video processing config (vendor SDK).
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoVideoBufferType;

public class ZegoCustomVideoProcessConfig {
    public ZegoVideoBufferType bufferType = ZegoVideoBufferType.RAW_DATA;
}
