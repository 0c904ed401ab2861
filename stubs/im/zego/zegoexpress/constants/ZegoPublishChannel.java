// Stand-in for the Zego Express SDK's publish channel enum (vendor SDK).
package im.zego.zegoexpress.constants;

public enum ZegoPublishChannel { MAIN, AUX }
