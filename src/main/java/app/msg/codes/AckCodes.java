package app.msg.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 确认码
 */
public final class AckCodes {

    /**
     * 确认码
     */
    public static final UInt16 ackCode = UInt16.fromInt(3);
    /**
     * 失败 确认码
     */
    public static final UInt16 nackCode = UInt16.fromInt(2);
}
