/*
 * Drops inbound packets whose header JSON carries a msg-id already recorded in the MsgIdWindow and
 * passes every other packet on with fireChannelRead. A packet with no header, no msg-id field or a
 * header that fails to parse is never counted as a duplicate, so it always goes through.
 */
package app.net.conn.core.handler.unique;

import android.text.TextUtils;

import java.util.Optional;

import conn.client.core.channel.ProtocolPacket;
import app.codec.MessageCodec2;
import app.codec.util.LogFacade;

import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

import org.json.JSONObject;

public class UniqueInboundHandler extends SimpleChannelInboundHandler<ProtocolPacket> implements MessageCodec2
{
    public volatile MsgIdWindow msgIdWindow;

    public UniqueInboundHandler(MsgIdWindow msgIdWindow)
    {
        this.msgIdWindow = msgIdWindow;
    }

    public static Optional<Long> extractMsgId(ProtocolPacket msg)
    {
        // Any parse failure, including a msg-id that is not a number, is logged and yields empty
        // instead of propagating into the pipeline.
        try {
            String jsonize = msg.headerInJson;
            if (TextUtils.isEmpty(jsonize)) {
                return Optional.empty();
            }
            JSONObject jsonObject = new JSONObject(jsonize);
            if (!jsonObject.has("msg-id")) {
                return Optional.empty();
            }
            return Optional.of(jsonObject.getLong("msg-id"));
        }
        catch (Exception e) {
            LogFacade.error("UniqueInboundHandler", "获取 msgId failed", e);
        }
        return Optional.empty();
    }

    public boolean isDuplicate(ProtocolPacket msg)
    {
        Optional<Long> optional = extractMsgId(msg);
        // checkAndAdd both tests and records the id, so the first packet with a given id stores it
        // and only later packets with that id count as duplicates, until the id falls out of the
        // window.
        return optional.isPresent() && msgIdWindow.checkAndAdd(optional.get());
    }

    //入站消息按 msg-id 去重，重复的消息不再往后传递
    @Override
    public void channelRead0(ChannelHandlerContext ctx, ProtocolPacket arg)
    {
        if (!isDuplicate(arg)) {
            ctx.fireChannelRead(arg);
        }
        else {
            LogFacade.warn("UniqueInboundHandler", "收到重复的消息，msg: " + arg);
        }
    }
}
