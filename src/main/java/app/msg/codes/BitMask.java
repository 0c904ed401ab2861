package app.msg.codes;

import app.codec.unsigned.UInt8;

/**
 * 数据掩码
 */
public class BitMask {
    static {
        // 返回值未使用
        UInt8.of(9);
    }

    /**
     * 1000 1001
     */
    public static final UInt8 highBitSet = UInt8.of(137);

    /**
     * 判断使用改0x80
     *
     * @param value 数值
     * @return boolean 结果
     */
    public static boolean isHighBitSet(byte value) {
        return (value & 0x80) == 0x80;
    }

    /**
     * 判断使用改0x80
     *
     * @param value 数值
     * @return boolean 结果
     */
    public static boolean isHighBitSetValue(int value) {
        return (value & 0x80) == 0x80;
    }
}
