/*
 * Shared constants: the common message command, a UInt16 made from 21, plus short string keys for
 * server message fields and for live and user ids.
 */
package com.obronix.common.newconnection.api.utils;

import com.wellara.conn.core.uint.UInt16;

public class MessageTag {

    //消息类型
    public static class MessageCmd {
        public static final UInt16 COMMON_MSG = UInt16.fromInt(21);
    }

    public static final String SERVER_MSGS = "ms";
    public static final String SERVER_MSG_TIP = "tp";
    public static final String SERVER_MSG_DEST = "dest";
    public static final String SERVER_MSG_P = "p";

    public static final String SERVER_MSG_LIVEID = "liveid";
    public static final String SERVER_MSG_USERID = "userid";
}
