/*
 * Owns one TCP connection to the push server and runs a handshake on it before any message is
 * exchanged. The constructor connects and calls handshake, which sends a version message.
 * handleServerMessage reads the server's chosen mode and, through sendRc4Key, sends a fresh RC4
 * key either plain or RSA-encrypted with a public key the server sends next. handshakeState then
 * decides whether writeMessage encrypts and parsePacket decrypts packet bodies. Every frame starts
 * with a one-to-four byte length whose top two bits give its size, and readResponseData uses it to
 * read exactly one frame. sendRequest guards each exchange with a ten-second timer that closes the
 * socket.
 */
package com.sina.push.spns.socket;

import android.content.Context;

import com.sina.push.spns.message.C2SRC4KeyMessage;
import com.sina.push.spns.message.VersionMessage;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.net.NetworkType;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.PushUtils;
import com.sina.push.spns.utils.TrafficStats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PublicKey;
import java.util.Timer;

public final class SocketConnection {

    private Socket socket = null;
    private OutputStream output = null;
    private BufferedInputStream input = null;
    private byte[] rc4Key;
    /**
     * Static, so shared by every connection in the process; the constructor resets both to 0, and
     * the handshake sets encryptState to 1 for modes 0 and 1.
     */
    public static int sendState = 0;
    public static int encryptState = 0;

    // handshake state: 0 failed, 1 in progress, 2/3 complete with RC4 encrypted payloads
    private int handshakeState = 1;

    private Context context = null;

    public SocketConnection(final String host, final int port, final Context context)
            throws IOException {
        // Fails at once when there is no signal instead of waiting on connect; callers see an
        // IOException like any other connection failure.
        if (NetworkState.networkType == NetworkType.UNKNOW) {
            throw new IOException("NoSignalException");
        }
        sendState = 0;
        encryptState = 0;
        socket = new Socket();
        // A read timeout of 0 blocks forever, so a stalled server is only cut off by the timer in
        // sendRequest closing the socket.
        socket.setSoTimeout(0);
        socket.connect(new InetSocketAddress(host, port), 5000);
        output = socket.getOutputStream();
        input = new BufferedInputStream(socket.getInputStream());
        // handshake
        this.context = context;
        // The handshake runs inside the constructor, so a rejected version or failed key exchange
        // surfaces as an IOException from construction; an empty reply only logs and leaves state
        // 1, unencrypted.
        handshake();
    }

    private int getSizeLength(byte headByte) {
        // The two top bits of the first byte give the number of length bytes minus one, e.g. 0x40
        // gives 2 and 0xC0 gives 4, matching LengthEncoder.encodeVarLength.
        int xxx = (headByte & 0xc0) >> 6;
        return (xxx & 3) + 1;
    }

    private int decodeValue(byte[] source, int startIndex, int length) {
        int result = 0;
        for (int i = startIndex; i < startIndex + length; i++) {
            // The first byte contributes only its low six bits, with the marker bits masked off;
            // later bytes are appended big-endian. Example: 0x40 0x64 gives 0, then (0 << 8) |
            // 0x64 = 100.
            result = (i == startIndex) ? source[i] & 0x3f : (result << 8)
                    | (source[i] & 0xff);
        }
        return result;
    }

    /**
     * build up a RawPacket object
     *
     * @param buffer
     * @return
     */
    private RawPacket parsePacket(byte[] buffer) {
        RawPacket p = null;
        if (buffer != null && buffer.length > 0) {
            int sizeLength = getSizeLength(buffer[0]);
            int dataLength = decodeValue(buffer, 0, sizeLength);
            p = new RawPacket(buffer, sizeLength, dataLength);
            // handshake complete: payload is RC4 encrypted
            if ((handshakeState == 2 || handshakeState == 3)) {
                decryptPacket(p);
                PushUtils.logHexBytes("decrytData", p.getBuffer());
            }
        }
        return p;
    }

    /**
     * cancel Timer
     *
     * @param t
     */
    private void cancelTimer(Timer t) {
        PushLog.e("cancelTimer");
        if (t != null) {
            t.cancel();
        }
    }

    /**
     * 每次创建socket链接都需要发送rc4key到sso
     *
     * @param n
     * @param e
     * @return 是否发送rc4key到sso成功，true：成功，false：失败
     */
    private boolean sendRc4Key(byte[] n, byte[] e) {
        // Each call makes a new key and replaces the cipher CryptoUtil holds, so every later
        // rc4Encrypt and rc4Decrypt uses this key.
        rc4Key = CryptoUtil.generateRc4Key();
        PushUtils.logHexBytes("rc4key_raw", rc4Key);
        byte[] encryptData = rc4Key;
        // Without both RSA parts the 8 key bytes are sent as they are (mode 1); with both they are
        // RSA-encrypted with the server's key (mode 0).
        if (n != null && e != null) {
            PublicKey key = CryptoUtil.buildRsaPublicKey(n, e);
            encryptData = CryptoUtil.rsaEncrypt(rc4Key, key);
            PushUtils.logHexBytes("rc4key", encryptData);
        }

        C2SRC4KeyMessage c2sRc4KeyMessage = new C2SRC4KeyMessage(encryptData);
        RawPacket c2slink = c2sRc4KeyMessage.toPacket();
        PushUtils.logHexBytes("all", c2slink.getBuffer());
        // This goes out while handshakeState is still 1, so the key packet itself is not
        // RC4-encrypted; success only means some reply arrived, and its contents are just logged.
        byte[] responseData = sendRequest(c2slink);
        if (responseData == null) {
            PushLog.d("send rc4key Err!");
            return false;
        }
        PushLog.d("send rc4key OK! " + responseData[0]);
        return true;
    }

    private void handleResponse(byte[] buffer) throws IOException {

        // Splits the frame header the way parsePacket does but never decrypts, since it only
        // handles the handshake reply.
        int sizeLength = getSizeLength(buffer[0]);
        int dataLength = decodeValue(buffer, 0, sizeLength);
        RawPacket response = new RawPacket(buffer, sizeLength, dataLength);
        handleServerMessage(response);
    }

    private byte[] readResponseData() throws IOException {
        // 负责长度获取

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads up to 4 bytes first, enough for the longest length field; a single read may return
        // fewer.
        final byte buf[] = new byte[4];
        int l = input.read(buf);
        if (-1 == l) {
            throw new IOException("getResponseData reach end");
        }
        bos.write(buf, 0, l);
        int sizeLength = getSizeLength(buf[0]);
        int dataLength = decodeValue(buf, 0, sizeLength);
        // Bytes still owed for this frame: length field plus body, minus what the first read took.
        // Example: first byte 0x05 with 4 bytes read gives 1 + 5 - 4 = 2 more.
        int remaining = sizeLength + dataLength - l;
        int offset = 0;
        PushLog.e("getResponseData------sizeLength=" + sizeLength);
        PushLog.e("getResponseData------dataLength=" + dataLength);
        PushLog.i("getResponseData------buffer Length=" + remaining);
        // A frame needing more than 102400 further bytes is refused before the buffer is
        // allocated.
        if (remaining > 102400) {
            throw new IOException("getResponseData overload");
        }
        final byte[] buffer = new byte[remaining];
        // Loops because read may return partial data; end of stream before the frame is complete
        // is an error.
        while (remaining > 0) {
            int read = input.read(buffer, offset, remaining);
            if (read != -1) {
                PushLog.e("getResponseData.read------offset=" + offset);
                PushLog.e("getResponseData.read------read size=" + read);
                bos.write(buffer, offset, read);
                offset += read;
                remaining = buffer.length - offset;
                PushLog.e("getResponseData.read------remaining size=" + remaining);
            } else {
                throw new IOException("getResponseData reach end");
            }
        }
        bos.flush();

        // Received traffic counts the whole frame, length field included.
        if (context != null && bos.size() > 0) {
            TrafficStats.getInstance(context).addReceived(bos.size());
        }

        return bos.toByteArray();
    }

    /**
     * 对通信协议中的返回数据进行解析
     *
     * @param packet
     * @throws IOException
     */
    private void handleServerMessage(RawPacket packet) throws IOException {

        int msgType = packet.readType();
        PushLog.i("通知协议版本 MsgType = " + msgType);
        switch (msgType) {
            case 2: // version message
                byte[] responseData = packet.getTrailer();
                // A version reply carries 6 trailer bytes: a 4-byte version, the encryption mode
                // and the compression mode; any other length leaves handshakeState at 1 with no
                // error.
                if (responseData.length == 6) {
                    byte[] vb = new byte[4];
                    System.arraycopy(responseData, 0, vb, 0, 4);
                    int version = PushUtils.bytesToInt(vb);
                    byte rsaMode = responseData[4];
                    byte compressMode = responseData[5];
                    PushLog.i("通知协议版本、加密方式 ");
                    PushLog.i("version=" + version + " encrytmode=" + rsaMode
                            + " compressmode=" + compressMode);
                    switch (rsaMode) {
                        case 1: // rc4 key sent without RSA
                            // State 3 turns on RC4 for all later frames; a failed key send marks
                            // the handshake failed.
                            if (sendRc4Key(null, null)) {
                                encryptState = 1;
                                handshakeState = 3;
                            } else {
                                handshakeState = 0;
                            }
                            break;
                        case 0: // rc4 key sent RSA encrypted with the server's key
                            // In mode 0 the server sends a second frame at once, whose trailer
                            // holds the RSA modulus and exponent, each prefixed with its own
                            // variable length.
                            byte[] pildeData = readResponseData();
                            int packetSizeLength = getSizeLength(pildeData[0]);
                            int packetDataLength = decodeValue(pildeData, 0, packetSizeLength);
                            RawPacket rsaPacket2 = new RawPacket(pildeData, packetSizeLength, packetDataLength);
                            byte[] rsaKey = rsaPacket2.getTrailer();
                            byte[] n = null;
                            byte[] e = null;
                            int sizeLength = getSizeLength(rsaKey[0]);
                            int nSize = decodeValue(rsaKey, 0, sizeLength);
                            if (nSize > 0) {
                                n = new byte[nSize];
                                System.arraycopy(rsaKey, 0 + sizeLength, n, 0, nSize);
                                PushUtils.logHexBytes("rsakey n", n);
                            }
                            // The exponent's length field starts right after the modulus bytes.
                            // Example: a 0x40 0x80 prefix gives sizeLength 2 and nSize 128, so e's
                            // prefix is at offset 130.
                            int eOffset = sizeLength + nSize;
                            int eSizeLength = getSizeLength(rsaKey[eOffset]);
                            int eSize = decodeValue(rsaKey, eOffset, eSizeLength);
                            if (eSize > 0) {
                                e = new byte[eSize];
                                System.arraycopy(rsaKey, eOffset + eSizeLength, e, 0, eSize);
                                PushUtils.logHexBytes("rsakey e", e);
                            }
                            if (sendRc4Key(n, e)) {
                                encryptState = 1;
                                handshakeState = 2;
                            } else {
                                handshakeState = 0;
                            }
                            break;
                        case 2: // no encryption
                            // handshakeState stays 1 here, so frames keep going out and coming
                            // back in clear.
                            encryptState = 0;
                            break;
                    }
                }
                break;
            case 1: // protocol not supported
                PushLog.i("通知协议不兼容 ");
                handshakeState = 0;
        }
        // Only state 0 aborts; an unrecognised message type leaves state 1 and returns normally.
        if (handshakeState == 0) {
            throw new IOException("handshake failed");
        }
    }

    /**
     * 获取通知协议版本
     */
    private byte[] sendVersion() {
        VersionMessage vm = new VersionMessage();
        PushLog.i("sendVersion :" + vm);
        RawPacket request = vm.toPacket();
        return sendRequest(request);
    }

    private void handshake() throws IOException {
        // 发送通知协议版本，设置加密状态与初始化加密参数
        handshakeState = 1;
        try {
            // A null reply means sendRequest hit an IOException; like an empty reply it is only
            // logged, while any thrown failure is rewrapped as HandShakeException.
            byte[] responseData = sendVersion();
            if (responseData != null && responseData.length > 0) {
                handleResponse(responseData);
            } else {
                PushLog.i("handshake responseData Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("HandShakeException");
        }
    }

    private void encryptPacket(RawPacket p) {
        byte[] encryData = CryptoUtil.rc4Encrypt(p.getBody(), rc4Key);
        // Only the body after headerSize() bytes is encrypted; the ciphertext is written back only
        // when it exactly fills that span, otherwise the buffer is sent unchanged.
        int offset = p.headerSize();
        byte[] buffer = p.getBuffer();
        if (buffer.length == encryData.length + offset) {
            System.arraycopy(encryData, 0, buffer, offset, encryData.length);
        }
    }

    /**
     * 开始计时timer task
     */
    private Timer startTimeoutTimer() {
        PushLog.e("timeOutTimer");
        try {
            Timer timer = new Timer();
            // After 10 s TimeoutTask closes this connection, making a blocked read fail; if
            // scheduling throws, null is returned, which cancelTimer accepts.
            timer.schedule(new TimeoutTask(this), 10000L);
            return timer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param p
     */
    private void decryptPacket(RawPacket p) {
        // Mirrors encryptPacket: decrypts the body in place after headerSize() bytes when the
        // lengths match.
        byte[] encryData = CryptoUtil.rc4Decrypt(p.getBody(), rc4Key);
        int offset = p.headerSize();
        byte[] buffer = p.getBuffer();
        if (buffer.length == encryData.length + offset) {
            System.arraycopy(encryData, 0, buffer, offset, encryData.length);
        }
    }

    /**
     * 读二进制消息
     *
     * @return
     * @throws IOException
     */
    public RawPacket readMessage() throws IOException {
        // Reads the next frame without sending anything first; an empty frame is treated as an
        // error.
        byte[] buffer = readResponseData();
        if (buffer.length > 0) {
            PushUtils.logHexBytes("readBinMessage", buffer);
            return parsePacket(buffer);
        } else {
            throw new IOException("readBinMessage raw is null");
        }
    }

    /**
     * 发送二进制消息
     *
     * @param message
     * @throws IOException
     */
    public RawPacket sendAndReceive(RawPacket message) throws IOException {
        // Unlike sendRequest, a missing reply throws instead of returning null, and the frame is
        // decrypted once encryption is on.
        byte[] buffer = sendRequest(message);
        if (buffer != null && buffer.length > 0) {
            PushUtils.logHexBytes("c2l_link response", buffer);
            return parsePacket(buffer);
        } else {
            throw new IOException("sendMessageWithResponse raw is null");
        }
    }

    /**
     * Synchronized because TimeoutTask calls it from the timer thread; setting socket to null
     * makes later calls do nothing.
     */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向长链发送请求并获得结果
     *
     * @param request
     * @return
     */
    public byte[] sendRequest(RawPacket request) {
        byte[] result = null;
        // start timeout checking
        Timer timeOutTimer = null;
        // The timer starts before writing, so it also covers a blocked write, and is cancelled in
        // finally whether or not the exchange succeeded.
        timeOutTimer = startTimeoutTimer();
        try {
            writeMessage(request);
            // wait response analyse
            result = readResponseData();
        } catch (IOException e) {
            // IOExceptions, including those caused by the timer closing the socket, are swallowed
            // and reported as a null result.
            e.printStackTrace();
        } finally {
            cancelTimer(timeOutTimer);
        }
        return result;
    }

    /**
     * 写二进制消息
     *
     * @param request 需要发送的RawPacket
     * @throws IOException
     */
    public void writeMessage(RawPacket request) throws IOException {
        PushLog.e("head.type=" + request.readType() + " head.size="
                + request.readLength());
        PushUtils.logHexBytes("sendBinMessage pre encrypt", request.getBuffer());
        // 需要加密的
        if (2 == handshakeState
                || handshakeState == 3) {
            // Encryption follows handshakeState, so packets written during the handshake go out in
            // clear.
            this.encryptPacket(request);
            PushUtils.logHexBytes("sendBinMessage after encrypt", request.getBuffer());
        }
        final byte[] buffer = request.getBuffer();
        if (buffer != null && buffer.length > 0) {

            if (context != null) {
                // Sent traffic is counted after encryption, as the bytes actually written.
                TrafficStats.getInstance(context).addSent(buffer.length);
            }

            output.write(buffer);
            output.flush();
        }
    }

}
