package app.msg.codes;

import com.wellara.conn.core.uint.UInt16;

/**
 * 消息的标识ID
 */
public final class CommandIds {

    /**
     * 握手
     */
    public static final UInt16 msgHandshake = UInt16.fromInt(16387);

    /**
     * 登录
     */
    public static final UInt16 msgLogin = UInt16.fromInt(16388);

    /**
     * ping 消息
     */
    public static final UInt16 msgPing = UInt16.fromInt(16386);

    /**
     * 服务端发起的身份验证
     */
    public static final UInt16 msgValidateChallenge = UInt16.fromInt(20483);

    /**
     * 身份验证回执与结果
     */
    public static final UInt16 msgValidateAnswer = UInt16.fromInt(20484);


    public static final UInt16 msgTopic = UInt16.fromInt(21);

    /**
     * 别名
     */
    public static final UInt16 msgAlias = UInt16.fromInt(19460);

    // The five ids below had no reader; their names are the ones the codec, connection and push
    // ack code read. Which id carries which job is inferred (each request and its answer share one
    // cmd in this protocol, so the push ack answer uses the ack's own id).
    public static final UInt16 msgCompressed = UInt16.fromInt(16416);

    public static final UInt16 msgNoEncrypt = UInt16.fromInt(45058);

    public static final UInt16 msgJoinLive = UInt16.fromInt(16389);

    public static final UInt16 pushMessage = UInt16.fromInt(16401);

    public static final UInt16 pushAck = UInt16.fromInt(16402);

    public static final UInt16 pushAckResponse = pushAck;
}
