package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A long-connection server on 127.0.0.1 (plain sockets): reads the 20-byte frame header, body and
 * optional JSON header; answers the handshake (RSA with its own key pair, RC4 session key), login,
 * heartbeat, business messages (the reply carries the request's b.id) and subscriptions; records
 * every packet it reads. One client at a time.
 */
public final class LongConnServer implements AutoCloseable {

    public static final int HANDSHAKE = 0x4003, LOGIN = 0x4004, PING = 0x4002, TOPIC = 21, ALIAS = 0x4C04,
            PUSH = 0x4011, PUSH_ACK = 0x4012;

    /** A packet as the server read it; text is the RC4-decrypted body once a session key is set. */
    public static final class Packet {
        public int cmd;
        public long session;
        public byte[] body;
        public String text, header;
    }

    public final KeyPair keyPair;
    public final ServerSocket socket;
    public final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();
    public volatile Socket client;
    public volatile String sessionKey;
    public volatile int accepted;

    public LongConnServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "long-conn-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The public key as X.509 Base64, as the client stores it (before its letter rotation). */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Waits up to 20 s for the next packet with this cmd, dropping others. */
    public Packet await(int cmd) throws InterruptedException {
        return next(received, packet -> packet.cmd == cmd);
    }

    /**
     * Waits up to 20 s for the next item that matches, dropping others. The app's clock runs
     * meanwhile (Robolectric's is frozen), so its throttled retries and timeouts come due.
     */
    public static <T> T next(BlockingQueue<T> queue, Predicate<T> matches) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T item = queue.poll(100, TimeUnit.MILLISECONDS);
            if (item == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else if (matches.test(item)) {
                return item;
            }
        }
        return null;
    }

    /** Sends a downlink message, RC4-encrypted with the session key. */
    public void push(int cmd, int rescode, String text) throws Exception {
        write(client, cmd, rescode, rc4(sessionKey, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends push items that ask for an ack (basic flag 1). */
    public void pushForAck(String items) throws Exception {
        write(client, 1, PUSH, 0, rc4(sessionKey, items.getBytes(StandardCharsets.UTF_8)));
    }

    /** Drops the current client socket. */
    public void drop() throws IOException {
        client.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                client = s;
                accepted++;
                sessionKey = null;
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    answer(s, read(in));
                }
            } catch (Exception e) {
                // client gone or server closed: wait for the next client
            }
        }
    }

    private Packet read(DataInputStream in) throws Exception {
        Packet p = new Packet();
        int mark = in.readUnsignedByte();
        in.readUnsignedShort(); // version
        in.readUnsignedByte(); // basic
        p.cmd = in.readUnsignedShort();
        in.readUnsignedShort(); // seq
        in.readInt(); // uid
        p.session = in.readInt() & 0xFFFFFFFFL;
        in.readUnsignedShort(); // rescode
        p.body = new byte[in.readUnsignedShort()];
        in.readFully(p.body);
        if ((mark & 0x80) != 0) {
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            p.header = new String(header, StandardCharsets.UTF_8);
        }
        if (sessionKey != null && p.cmd != ALIAS && p.body.length > 0) {
            p.text = new String(rc4(sessionKey, p.body), StandardCharsets.UTF_8);
        }
        received.add(p);
        return p;
    }

    private void answer(Socket s, Packet p) throws Exception {
        if (p.cmd == HANDSHAKE) {
            // u16 version | u8 key id | RSA{u16 len, sign, u16 len, nonce}
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            DataInputStream plain = new DataInputStream(new java.io.ByteArrayInputStream(
                    rsa.doFinal(p.body, 3, p.body.length - 3)));
            plain.skipBytes(plain.readUnsignedShort());
            byte[] nonce = new byte[plain.readUnsignedShort()];
            plain.readFully(nonce);
            String key = "session" + System.nanoTime();
            write(s, HANDSHAKE, 0, rc4(new String(nonce, StandardCharsets.UTF_8),
                    new JSONObject().put("key", key).toString().getBytes(StandardCharsets.UTF_8)));
            sessionKey = key;
        } else if (p.cmd == LOGIN) {
            push(LOGIN, 0, new JSONObject().put("gid", "g1").put("retcode", 0).toString());
        } else if (p.cmd == PING) {
            write(s, PING, 0, new byte[0]);
        } else if (p.cmd == TOPIC) {
            JSONObject b = new JSONObject(p.text).getJSONObject("bus_buf").getJSONObject("b");
            // A link's latency: the client starts listening for the reply only after its send.
            Thread.sleep(100);
            push(TOPIC, 0, new JSONObject().put("b", new JSONObject().put("id", b.getString("id"))).toString());
        } else if (p.cmd == ALIAS) {
            write(s, ALIAS, 0, new byte[0]);
        } else if (p.cmd == PUSH_ACK) {
            // the acked task ids go back as the ack's answer
            push(PUSH_ACK, 0, new JSONObject(p.text).getJSONArray("bus_buf").toString());
        }
    }

    /** Sends a frame as it is, body unencrypted. */
    public void send(int cmd, byte[] body) throws IOException {
        write(client, cmd, 0, body);
    }

    private static void write(Socket s, int cmd, int rescode, byte[] body) throws IOException {
        write(s, 0, cmd, rescode, body);
    }

    private static synchronized void write(Socket s, int basic, int cmd, int rescode, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeByte(0x09);
        out.writeShort(3);
        out.writeByte(basic);
        out.writeShort(cmd);
        out.writeShort(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(rescode);
        out.writeShort(body.length);
        out.write(body);
        out.flush();
    }

    public static byte[] rc4(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }

    @Override
    public void close() throws IOException {
        socket.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }
}
