package com.obronix.common.newconnection.api.listener;

import com.obronix.common.newconnection.api.entity.MsgItemResEntity;

/** Receives the items of a long-connection message, with the message's event. */
public interface ConnMsgListener {
    void onHandleMessage(String channel, MsgItemResEntity msg);
}
