/*
 * Builds the subscription parameters for a live id and serialises them into one byte array: an
 * action value, then the domain, group, topic and live id, each written as a length prefix
 * followed by its bytes. The topic is derived from the last two characters of the live id. encode
 * fills a heap buffer, copies the bytes out and then releases the buffer.
 */
package app.subscribe;

import com.wellara.conn.core.uint.UInt16;

import app.codec.util.AppUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

public final class SubscribeParams {

    public String liveId;
    public String domain = "domain";
    public String group = "group";
    public String topic = ""; // topic_xx last 2 char

    /**
     * Only liveId and topic are set here; domain and group keep their field defaults. For example,
     * liveId "room42" gives topic "topic_42".
     */
    public static SubscribeParams fromLiveId(String liveId) {

        SubscribeParams params = new SubscribeParams();
        params.liveId = liveId;
        params.topic = "topic" + "_" + lastTwoChars(liveId);

        return params;

    }

    public static byte[] encode(UInt16 action, SubscribeParams params) {

        byte[] domain, group, topic, liveId;

        domain = AppUtils.toBytes(params.domain);
        final UInt16 domainLen = UInt16.fromInt(domain.length);

        group = AppUtils.toBytes(params.group);
        final UInt16 groupLen = UInt16.fromInt(group.length);

        topic = AppUtils.toBytes(params.topic);
        final UInt16 topicLen = UInt16.fromInt(topic.length);

        liveId = AppUtils.toBytes(params.liveId);
        final UInt16 liveIdLen = UInt16.fromInt(liveId.length);

        // 10 = action plus four length prefixes, two bytes each
        final ByteBuf packet = Unpooled.buffer(domainLen.toUnsignedInt() +
                groupLen.toUnsignedInt() +
                topicLen.toUnsignedInt() +
                liveIdLen.toUnsignedInt() +
                10);

        action.writeTo(packet);

        domainLen.writeTo(packet);
        packet.writeBytes(domain);

        groupLen.writeTo(packet);
        packet.writeBytes(group);

        topicLen.writeTo(packet);
        packet.writeBytes(topic);

        liveIdLen.writeTo(packet);
        packet.writeBytes(liveId);

        // getBytes copies the readable bytes before release, so the returned array stays valid
        // after the buffer is freed. Releasing first would invalidate the data.
        byte[] result = ByteBufUtil.getBytes(packet);

        packet.release();

        return result;
    }

    /**
     * Returns the input unchanged when it has two or fewer characters. For example, "7" gives "7"
     * and "abc123" gives "23".
     */
    public static String lastTwoChars(String liveId) {

        final int length = liveId.length();
        if (length <= 2) {
            return liveId;
        }

        return liveId.substring(length - 2, length);
    }

    @Override
    public String toString() {
        return "SubscribeParams{" +
                "domain='" + domain + '\'' +
                ", group='" + group + '\'' +
                ", topic='" + topic + '\'' +
                ", liveid='" + liveId + '\'' +
                '}';
    }
}
