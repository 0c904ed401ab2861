package app.msg.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 操作码
 */
public final class OpCodes {

    /**
     * 无
     */
    public final static UInt16 noneCode = UInt16.fromInt(0);

    /**
     * 零
     */
    public final static UInt16 zeroCode = UInt16.fromInt(0);

    /**
     * ping心跳
     */
    public final static UInt16 pingCode = UInt16.fromInt(113);

    /**
     * 登录头
     */
    public final static UInt16 loginCode = UInt16.fromInt(114);

    /**
     * 登出头
     */
    public final static UInt16 logoutCode = UInt16.fromInt(115);

    /**
     * topic头
     */
    public static final UInt16 topicCode = UInt16.fromInt(116);

    /**
     * alias头
     */
    public final static UInt16 aliasCode = UInt16.fromInt(117);
}
