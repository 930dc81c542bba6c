/*
 * Provides the two ciphers of the connection handshake. An RSA public key built from raw modulus
 * and exponent bytes encrypts a random 8-byte RC4 key, and that key then encrypts and decrypts
 * frame bodies. generateRc4Key stores the cipher in a static field that rc4Encrypt and rc4Decrypt
 * use, so it must be called before either.
 */
package com.sina.push.spns.socket;

import com.sina.push.spns.utils.Rc4Cipher;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {
    /**
     * Shared by all callers and replaced on every generateRc4Key call.
     */
    private static Rc4Cipher rc4;

    public static PublicKey buildRsaPublicKey(byte[] modulus, byte[] exponent) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA", "BC");
            // A leading zero byte keeps BigInteger from reading a modulus whose top bit is set as
            // a negative number.
            byte[] m = new byte[modulus.length + 1];
            m[0] = 0;
            System.arraycopy(modulus, 0, m, 1, modulus.length);
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(m), new BigInteger(exponent));
            return factory.generatePublic(pubKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // Reached after any of the caught failures, so callers get null instead of an exception.
        return null;
    }

    public static byte[] generateRc4Key() {
        SecureRandom r = new SecureRandom();
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) r.nextInt(256);
        }
        rc4 = new Rc4Cipher(key);
        return key;
    }

    public static byte[] rsaEncrypt(byte[] src, PublicKey key) {
        Cipher cipher = null;
        try {
            // Uses the BC provider with OAEP padding; any failure is printed and null is returned.
            cipher = Cipher.getInstance("RSA/ECB/OAEPPADDING", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] rc4Encrypt(byte[] src, byte[] key) {
        byte[] bb = new byte[src.length];
        rc4.encrypt(src, bb);
        return bb;
    }

    public static byte[] rc4Decrypt(byte[] src, byte[] key) {
        byte[] bb = new byte[src.length];
        rc4.decrypt(src, bb);
        return bb;
    }
}
