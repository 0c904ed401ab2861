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
     * 服务器重启, 需要重新握手
     */
    public final static UInt16 serverRebootCode = UInt16.fromInt(113);

    /**
     * 登录头
     */
    public final static UInt16 loginCode = UInt16.fromInt(114);

    /**
     * rc4过期, 需要重新握手
     */
    public final static UInt16 rc4ExpiredCode = UInt16.fromInt(115);

    /**
     * rsa公钥过期
     */
    public static final UInt16 rsaKeyExpiredCode = UInt16.fromInt(116);

    /**
     * alias头
     */
    public final static UInt16 aliasCode = UInt16.fromInt(117);
}
