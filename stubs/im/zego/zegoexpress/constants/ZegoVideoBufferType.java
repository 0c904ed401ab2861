// Stand-in for the Zego Express SDK's video buffer type enum (vendor SDK).
package im.zego.zegoexpress.constants;

public enum ZegoVideoBufferType { UNKNOWN, RAW_DATA, GL_TEXTURE_2D }
