/*
 * Encrypts and decrypts data with AES in CBC mode with PKCS5 padding, either as raw byte arrays or
 * as strings carried in Base64. The string methods turn the text, key and IV into UTF-8 bytes and
 * pass them through encryptBytes or decryptBytes, which both hand off to doCipher with the
 * matching cipher mode. The Base64 side uses NO_WRAP in both directions, so encoded output has no
 * line breaks. No state is kept between calls.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "AES";
    /**
     * With this transformation the IV must be 16 bytes and the key 16, 24 or 32 bytes, or init
     * throws. Padding rounds output up to the next multiple of 16, so a 20-byte plaintext gives 32
     * bytes and a 16-byte one also gives 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";


    /**
     * 解密数据
     *
     * @param encryptedBytes 待解密的数据
     * @param keyBytes 解密的密钥
     * @param ivBytes 偏移向量
     * @return 解密后的数据
     */
    public static byte[] decryptBytes(byte[] encryptedBytes, byte[] keyBytes, byte[] ivBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return doCipher(encryptedBytes, keyBytes, ivBytes, Cipher.DECRYPT_MODE);
    }


    /**
     * 解密BASE64字符串
     *
     * @param encryptedBase64String 待解密的BASE64字符串
     * @param key 密钥（按UTF-8取字节）
     * @param iv 偏移向量（按UTF-8取字节）
     * @return 解密后的UTF-8字符串
     */
    public static String decryptFromBase64(String encryptedBase64String, String key, String iv) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The NO_WRAP flag matches encryptToBase64. Input with malformed Base64 makes decode throw
        // IllegalArgumentException, which is not in the declared list.
        byte[] encryptedBytes = Base64.decode(encryptedBase64String, Base64.NO_WRAP);
        // A wrong key or IV, or damaged data, usually shows up here as BadPaddingException when
        // the padding check fails.
        byte[] decryptedBytes = AesCrypto.decryptBytes(encryptedBytes, key.getBytes(CHARSET), iv.getBytes(CHARSET));
        return new String(decryptedBytes, CHARSET);
    }


    /**
     * 加密数据
     *
     * @param plainBytes 待加密的数据
     * @param keyBytes 加密的密钥
     * @param ivBytes 偏移向量
     * @return 加密后的数据
     */
    public static byte[] encryptBytes(byte[] plainBytes, byte[] keyBytes, byte[] ivBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return doCipher(plainBytes, keyBytes, ivBytes, Cipher.ENCRYPT_MODE);
    }


    /**
     * 加密字符串，返回BASE64字符串
     *
     * @param plainText 待加密的字符串
     * @param key 密钥（按UTF-8取字节）
     * @param iv 偏移向量（按UTF-8取字节）
     * @return 加密后的BASE64字符串
     */
    public static String encryptToBase64(String plainText, String key, String iv) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] plainBytes = plainText.getBytes(CHARSET);
        byte[] encryptedBytes = AesCrypto.encryptBytes(plainBytes, key.getBytes(CHARSET), iv.getBytes(CHARSET));
        // NO_WRAP keeps the output on one line, whereas default encoding breaks it every 76
        // characters.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }


    /**
     * A new Cipher is created and initialised on every call, so no Cipher instance is shared
     * between calls. doFinal processes the whole input in one step, and an empty plaintext still
     * encrypts to one 16-byte padding block.
     */
    private static byte[] doCipher(byte[] sourceBytes, byte[] keyBytes, byte[] ivBytes, int opmode) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(opmode, keySpec, ivParameterSpec);
        return cipher.doFinal(sourceBytes);
    }

}
