/*
 * Gathers static helpers for the connection code: range and state checks that throw unchecked
 * exceptions, and UTF-8 conversion through ProtocolPacket.UTF8_CHARSET. It also keeps a per-user
 * session token cache, tears down channels, splits JSON payloads into objects, issues a 16-bit
 * sequence number and computes MD5 hashes. The shown methods that update shared static state,
 * getSessionToken for the token cache and nextSequence for the counter, are synchronized on the
 * class.
 */
package app.codec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import app.import_.connection.ConnectionFacade;
import conn.client.core.ConnectionManager;
import conn.client.core.channel.ProtocolPacket;
import app.msg.codes.OpCodes;
import app.codec.MessageCodec2;

import com.wellara.conn.core.uint.UInt16;

import java.util.function.Consumer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPipeline;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Filled by getSessionToken. LongSparseArray is not thread-safe, so that method is
     * synchronized around it.
     */
    public static final LongSparseArray<String> tokenCache = new LongSparseArray<>();
    public static final Random random = new Random();
    private static final SecureRandom tokenRandom = new SecureRandom();
    public static int counter = 0;

    public static byte[] toBytes(String value) {
        return value.getBytes(ProtocolPacket.UTF8_CHARSET);
    }

    /**
     * The first call for a user builds a token from wall-clock time, time since boot, the id and a
     * SecureRandom int, then stores it. Later calls return the same string for as long as the
     * cache entry stays.
     */
    public synchronized static String getSessionToken(long userId) {
        String token = tokenCache.get(userId);
        if (token != null) {
            return token;
        }
        token = System.currentTimeMillis() + "#" + SystemClock.elapsedRealtime() + "@" + userId + "$" + tokenRandom.nextInt();
        tokenCache.put(userId, token);
        return token;
    }

    /**
     * A null pipeline is ignored. Only handlers that are a MessageCodec2 are removed, and all
     * others stay.
     */
    public static void removeCodecHandlers(ChannelPipeline pipeline) {

        if (pipeline == null) {
            return;
        }
        for (String name : pipeline.names()) {
            if (pipeline.get(name) instanceof MessageCodec2) {
                pipeline.remove(name);
            }
        }
    }

    /**
     * Returns a new MessageDigest on each call, since an instance keeps digest state. The checked
     * exception becomes an IllegalArgumentException.
     */
    public static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length <= 0;
    }

    /**
     * No connectivity service, no active network, or any exception during the lookup all give
     * false.
     */
    public static boolean isNetworkConnected() {
        boolean isNetwok = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) ConnectionFacade.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetwok = networkInfo.isConnected();
            }
        } catch (Exception e) {
        }
        return isNetwok;
    }

    public static String fromUtf8(byte[] bytes) {
        return new String(bytes, ProtocolPacket.UTF8_CHARSET);
    }

    /**
     * Codec handlers come off the pipeline first, then disconnect and close are started. Their
     * listeners only log the outcome, and an exception while starting them is logged, not
     * rethrown.
     */
    public static void closeChannel(ChannelFuture connectionHolder, final String tag) {
        Channel connection = connectionHolder.channel();
        if (connection == null) {
            return;
        }
        removeCodecHandlers(connection.pipeline());
        try {
            connection.disconnect().addListener(future -> {
                LogFacade.info(tag, "disconnect future finish: " + future);
            });
            connection.close().addListener(future -> {
                LogFacade.info(tag, "close future finish:" + future);
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.error(tag, "closeChannel", e);
        }
    }

    public static void closeQuietly(Closeable closeable) {

        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    public static boolean isReady(ProtocolPacket packet) {
        return packet.rescode.equals(OpCodes.zeroCode);
    }

    public static void requireArgument(boolean value) {
        if (!value) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> void forEachItem(Iterable<? extends T> items, Consumer<T> consumer) {
        for (T item : items) {
            consumer.accept(item);
        }
    }

    public static void cancelFuture(Future<?> future) {
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
    }

    /**
     * A null or empty string delivers nothing. An array delivers each of its elements. An object
     * delivers each element of its bus_buf array, or the object itself when that key is missing or
     * not an array. Example: {"bus_buf":[{"a":1},{"b":2}]} calls the consumer twice, and {"a":1}
     * calls it once.
     */
    public static void parseJsonMessages(String string, Consumer<JSONObject> consumer) {

        if (TextUtils.isEmpty(string)) {
            return;
        }
        // In strict parsing mode, input must start with [ or {, and parse errors are rethrown.
        // Otherwise they are only logged.
        if (ConnectionManager.isStrictParsing()) {
            requireState(string.startsWith("[") || string.startsWith("{"));
        }
        try {
            // In non-strict mode, a string that starts with neither bracket is parsed as an
            // object, fails there and ends in the catch.
            if (string.startsWith("[")) {
                JSONArray root = new JSONArray(string);
                acceptJsonObjects(consumer, root);
            } else {
                JSONObject root = new JSONObject(string);
                JSONArray packets = root.optJSONArray("bus_buf");
                if (packets != null) {
                    acceptJsonObjects(consumer, packets);
                } else {
                    consumer.accept(root);
                }
            }
        } catch (JSONException e) {
            LogFacade.error("MsgCenter", "parseJson", e);
            if (ConnectionManager.isStrictParsing()) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    public static void requireState(boolean value) {
        if (!value) {
            throw new IllegalStateException();
        }
    }

    /**
     * Builds digits lowercase letters from the shared non-secure Random. A count of 0 yields an
     * empty string, and a negative count throws from the StringBuilder constructor.
     */
    public static String randomString(int digits) {
        StringBuilder builder = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            String x = "abcdefghijklmnopqrstuvwxyz";
            builder.append(x.charAt(random.nextInt(x.length())));
        }
        return builder.toString();
    }

    /**
     * Example: a counter of 65535 gives 0 and 65536 gives 1. After Integer.MAX_VALUE the increment
     * turns negative and the counter restarts at 0.
     */
    public static synchronized UInt16 nextSequence() {
        // Wraps back to 0 on overflow; the result stays below 65535
        counter = (++counter) >= 0 ? counter : 0;
        return UInt16.fromInt(counter % 65535);
    }

    /**
     * Encodes the string with the platform default charset, unlike toBytes, then returns the
     * digest as hex through HexUtil.
     */
    public static String md5Hex(String data) {
        byte[] digest = getMd5Digest().digest(data.getBytes());
        return HexUtil.toHex(digest);
    }

    /**
     * getJSONObject throws JSONException for a non-object element, and the elements before it have
     * already reached the consumer by then.
     */
    public static void acceptJsonObjects(Consumer<JSONObject> consumer, JSONArray array) throws JSONException {
        int length = array.length();
        for (int i = 0; i < length; i++) {
            consumer.accept(array.getJSONObject(i));
        }
    }

    public static void requireStateMessage(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Counts milliseconds since boot, including deep sleep, so it is unaffected by wall-clock
     * changes and suits measuring intervals.
     */
    public static long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }
}
