/*
 * Encrypts and decrypts byte arrays with RC4 and keeps each keystream's position between calls, so
 * a stream can be processed in pieces. The constructor schedules both states from the key. After
 * that, encrypt and decrypt each advance only their own state, so the peer must process the same
 * bytes in the same order.
 */
package com.sina.push.spns.utils;

/**
 * RC4 over the socket bodies once the key is exchanged. Each direction runs its own keystream from
 * the same key: one state for what is sent, one for what is received.
 */
public class Rc4Cipher {

    private final Rc4State sendState = new Rc4State();
    private final Rc4State recvState = new Rc4State();

    public Rc4Cipher(byte[] key) {
        init(sendState, key);
        init(recvState, key);
    }

    private static void init(Rc4State state, byte[] key) {
        for (int i = 0; i < 256; i++) {
            state.sBox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // An empty key makes i % key.length throw ArithmeticException.
            j = (j + (state.sBox[i] & 0xff) + (key[i % key.length] & 0xff)) & 0xff;
            byte t = state.sBox[i];
            state.sBox[i] = state.sBox[j];
            state.sBox[j] = t;
        }
        state.indexI = 0;
        state.indexJ = 0;
    }

    /**
     * static synchronized locks the class, so all instances share one lock. dst must hold
     * src.length bytes and may be src itself.
     */
    private static synchronized void process(Rc4State state, byte[] src, byte[] dst) {
        int i = state.indexI;
        int j = state.indexJ;
        byte[] s = state.sBox;
        for (int n = 0; n < src.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + (s[i] & 0xff)) & 0xff;
            byte t = s[i];
            s[i] = s[j];
            s[j] = t;
            dst[n] = (byte) (src[n] ^ s[((s[i] & 0xff) + (s[j] & 0xff)) & 0xff]);
        }
        state.indexI = i;
        state.indexJ = j;
    }

    public void encrypt(byte[] src, byte[] dst) {
        process(sendState, src, dst);
    }

    public void decrypt(byte[] src, byte[] dst) {
        process(recvState, src, dst);
    }
}
