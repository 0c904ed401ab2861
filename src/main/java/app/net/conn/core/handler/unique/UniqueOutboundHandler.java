/*
 * Stamps each outgoing ProtocolPacket header with two fields before the write goes on: max-id, the
 * largest msg-id in the shared window, and xid, a fresh sequence number. Other message types pass
 * through unchanged. Each step reparses and rewrites the header string, so addXid works on the
 * header that addMaxId already changed.
 */
package app.net.conn.core.handler.unique;

import android.text.TextUtils;

import conn.client.core.channel.ProtocolPacket;
import app.codec.MessageCodec2;
import app.codec.util.LogFacade;

import io.netty.channel.ChannelPromise;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter implements MessageCodec2
{
    /**
     * Static, so xid numbering is shared by every instance in the process rather than kept per
     * connection.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);

    public volatile MsgIdWindow msgIdWindow;

    public UniqueOutboundHandler(MsgIdWindow msgIdWindow)
    {
        this.msgIdWindow = msgIdWindow;
    }

    public void addMaxId(ProtocolPacket msg)
    {
        // Nothing is added while the window is empty, so packets sent before any msg-id has been
        // received carry no max-id.
        msgIdWindow.getLargest().ifPresent(maxId -> {
            try {
                String jsonString = msg.headerInJson;
                JSONObject object = TextUtils.isEmpty(jsonString) ? new JSONObject() : new JSONObject(jsonString);
                object.put("max-id", maxId);
                msg.headerInJson = object.toString();
            }
            catch (Exception e) {
                LogFacade.error("UniqueOutboundHandler", "添加max-id发生异常", e);
            }
        });
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception
    {
        if (msg instanceof ProtocolPacket) {
            ProtocolPacket t = (ProtocolPacket) msg;
            addMaxId(t);
            addXid(t);
        }
        super.write(ctx, msg, promise);
    }

    public void addXid(ProtocolPacket msg)
    {
        // If the existing header is not valid JSON, the error is logged, the header stays as it
        // was and the write still goes ahead without this field.
        try {
            String jsonString = msg.headerInJson;
            JSONObject object = TextUtils.isEmpty(jsonString) ? new JSONObject() : new JSONObject(jsonString);
            int xid = xidCounter.incrementAndGet();
            // Past Integer.MAX_VALUE, incrementAndGet wraps to a negative value; resetting to 0
            // and incrementing makes numbering start again at 1.
            if (xid < 0) {
                xidCounter.getAndSet(0);
                xid = xidCounter.incrementAndGet();
            }
            object.put("xid", xid);
            msg.headerInJson = object.toString();
        }
        catch (Exception ex) {
            LogFacade.error("UniqueOutboundHandler", "添加xid发生异常", ex);
        }
    }
}
