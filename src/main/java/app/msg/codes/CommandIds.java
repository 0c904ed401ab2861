/*
 * Command identifiers held as 16-bit unsigned constants, which tag protocol messages by kind, such
 * as push, reply, ping, login, logout, topic and alias.
 */
package app.msg.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 消息的标识ID
 */
public final class CommandIds {

    /**
     * push 消息
     */
    public static final UInt16 msgPush = UInt16.fromInt(16387);

    /**
     * 消息回复
     */
    public static final UInt16 msgReply = UInt16.fromInt(16388);

    /**
     * ping 消息
     */
    public static final UInt16 msgPing = UInt16.fromInt(16386);

    /**
     * 登录
     */
    public static final UInt16 msgLogin = UInt16.fromInt(20483);

    /**
     * 登出
     */
    public static final UInt16 msgLogout = UInt16.fromInt(20484);


    /**
     * Command identifier for topic messages.
     */
    public static final UInt16 msgTopic = UInt16.fromInt(21);

    /**
     * 别名
     */
    public static final UInt16 msgAlias = UInt16.fromInt(19460);

    /**
     * The identifiers below are known only by their names, and each value differs from the named
     * ones above.
     */
    public static final UInt16 msg4020 = UInt16.fromInt(16416);

    public static final UInt16 msgB002 = UInt16.fromInt(45058);

    public static final UInt16 msg4005 = UInt16.fromInt(16389);

    public static final UInt16 msg4011 = UInt16.fromInt(16401);

    public static final UInt16 msg4012 = UInt16.fromInt(16402);
}
