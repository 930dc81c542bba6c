/*
 * Stand-in for the push gateway (the push SDK's socket server, com.sina.push.spns), which can't be had.
 * A TCP server on 127.0.0.1 on a free port speaking the SDK's wire format (PacketBuilder's frames,
 * BinMessageParser's replies): version handshake with a plain RC4 key (rsaMode 1), then RC4 bodies
 * each way; connect (sends the client on to its own address for auth), auth (hands out an aid and
 * its own address as the login gateway), login, heartbeat; messages handed to push() go to every
 * logged-in client, and the ids it feeds back are kept. The SDK finds it through the blog.push setting.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushGatewayStub {

    /** Heartbeat interval told to each client, in seconds. */
    static final int HEARTBEAT_SECONDS = 240;

    private final ServerSocket server;
    private final List<Client> loggedIn = new CopyOnWriteArrayList<>();
    private final List<String> pending = new ArrayList<>();
    /** Message ids the clients acknowledged (feedback, type 18). */
    public final List<String> acked = new CopyOnWriteArrayList<>();
    /** Aids handed out by auth, in order. */
    public final List<String> aids = new CopyOnWriteArrayList<>();
    /** Message ids whose notification was tapped (click feedback, type 22). */
    public final List<String> clicked = new CopyOnWriteArrayList<>();
    /** Heartbeats received. */
    public volatile int heartbeats;

    private PushGatewayStub() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> new Client(s).run(), "push-gateway-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-gateway");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a gateway and points the SDK at it through the blog.push setting. */
    public static PushGatewayStub start() throws IOException {
        PushGatewayStub stub = new PushGatewayStub();
        System.setProperty("blog.push", "127.0.0.1:" + stub.port());
        return stub;
    }

    /** Clients logged in and connected. */
    public int clients() {
        return loggedIn.size();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Client c : loggedIn) c.close();
    }

    /** Pushes a message (type 19, feedback asked) to every logged-in client; kept until one logs in. */
    public synchronized void push(String msgId, String data) throws IOException {
        if (loggedIn.isEmpty()) {
            pending.add(msgId);
            pending.add(data);
            return;
        }
        for (Client c : loggedIn) c.send(19, str(msgId), str(data), new byte[]{1});
    }

    private synchronized void login(Client c) throws IOException {
        loggedIn.add(c);
        for (int i = 0; i < pending.size(); i += 2) c.send(19, str(pending.get(i)), str(pending.get(i + 1)), new byte[]{1});
        pending.clear();
    }

    static byte[] varLength(int n) {
        return n > 0x3f ? new byte[]{(byte) (0x40 | n >> 8), (byte) n} : new byte[]{(byte) n};
    }

    static byte[] str(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return concat(varLength(b.length), b);
    }

    static byte[] fixed(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * (n - 1 - i)));
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** RC4 keystream of one direction. */
    static final class Rc4 {
        final int[] s = new int[256];
        int i, j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) s[k] = k;
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + s[k] + (key[k % key.length] & 0xff)) & 0xff;
                int t = s[k]; s[k] = s[m]; s[m] = t;
            }
        }

        byte[] apply(byte[] data) {
            byte[] out = new byte[data.length];
            for (int n = 0; n < data.length; n++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i]; s[i] = s[j]; s[j] = t;
                out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
            }
            return out;
        }
    }

    /** One client socket: each hop of the SDK (connect, auth, login) opens its own. */
    final class Client {
        final Socket socket;
        Rc4 in, out;
        int seq;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                for (;;) {
                    int first = input.readUnsignedByte();
                    int len = first & 0x3f;
                    for (int k = 0; k < (first >> 6); k++) len = len << 8 | input.readUnsignedByte();
                    byte[] frame = new byte[len];
                    input.readFully(frame);
                    byte[] body = java.util.Arrays.copyOfRange(frame, 3, len);
                    if (in != null) body = in.apply(body);
                    answer(frame[1], body);
                }
            } catch (IOException e) {
                close();
            }
        }

        void answer(int type, byte[] body) throws IOException {
            String device;
            switch (type) {
                case 0: // version: protocol 0, RC4 key sent plain, no compression
                    send(2, fixed(0, 4), new byte[]{1, 0});
                    break;
                case 4: // the RC4 key: acknowledged in plain, then every body is RC4
                    byte[] key = java.util.Arrays.copyOfRange(body, varLengthSize(body[0]), body.length);
                    send(5);
                    in = new Rc4(key);
                    out = new Rc4(key);
                    break;
                case 21: // connect: authenticate at this address
                    send(22, new byte[]{0, 1}, str("127.0.0.1"), fixed(port(), 2));
                    break;
                case 12: // auth: an aid for the device named first, then log in here
                    device = readString(body, 0);
                    String aid = "SPNS" + Integer.toHexString(device.hashCode() & 0x7fffffff);
                    aids.add(aid);
                    send(13, new byte[]{0}, str(aid), str("127.0.0.1"), fixed(port(), 2));
                    break;
                case 14: // login: this socket now carries the client's messages
                    send(15, new byte[]{0});
                    login(this);
                    break;
                case 16: // heartbeat
                    heartbeats++;
                    send(17, fixed(HEARTBEAT_SECONDS, 2));
                    break;
                case 18: // a pushed message received
                    acked.add(readString(body, 0));
                    break;
                case 22: // a notification clicked: confirmed
                    clicked.add(readString(body, 0));
                    send(23, str(readString(body, 0)), new byte[]{0});
                    break;
                default:
                    break;
            }
        }

        synchronized void send(int type, byte[]... parts) throws IOException {
            byte[] body = concat(parts);
            if (out != null) body = out.apply(body);
            byte[] frame = concat(varLength(body.length + 3), new byte[]{(byte) (out != null ? 1 : 0), (byte) type, (byte) seq++}, body);
            OutputStream o = socket.getOutputStream();
            o.write(frame);
            o.flush();
        }

        void close() {
            loggedIn.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static int varLengthSize(byte first) {
        return ((first & 0xc0) >> 6) + 1;
    }

    static String readString(byte[] body, int pos) {
        int size = varLengthSize(body[pos]);
        int len = body[pos] & 0x3f;
        for (int k = 1; k < size; k++) len = len << 8 | (body[pos + k] & 0xff);
        return new String(body, pos + size, len, StandardCharsets.UTF_8);
    }
}
