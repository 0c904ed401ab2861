package app.msg.codes;

import app.codec.unsigned.UInt8;

/**
 * 标记位
 */
public final class FlagSet {

    /**
     * 标记位 关闭
     */
    public static final UInt8 flagOff = UInt8.of(0);
    /**
     * 标记位 开启
     */
    public static final UInt8 flagOn = UInt8.of(1);
}
