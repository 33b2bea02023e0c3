/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one key and one IV
 * held by a singleton. The static block loads the native library before the instance is built,
 * because the constructor calls the two native methods that supply the IV and key text. Ciphertext
 * travels as Base64, and both internal cipher methods turn any failure into null.
 */
package com.dradetor.mobile.library.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des3Util {
    private static final Des3Util INSTANCE;

    static {
        // Must run before the constructor, since encCodeP1 and encCodeP2 are bound from this
        // library.
        System.loadLibrary("native-lib");
        INSTANCE = new Des3Util();
    }

    private final String iv;
    private final String key;

    public static Des3Util getInstance() {
        return INSTANCE;
    }

    private Des3Util() {
        // '#' characters are removed from the returned strings. The UTF-8 bytes of the result must
        // be 16 long for the IV and 16, 24 or 32 long for the key, or cipher initialisation fails.
        this.iv = encCodeP1().replaceAll("#", "");
        this.key = encCodeP2().replaceAll("#", "");
    }


    /**
     * Base64.DEFAULT wraps long output into lines and ends it with a newline; decrypt accepts that
     * form back.
     */
    public String encrypt(String raw) {
        byte[] encrypted = internalEncryptAES(iv.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), raw.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }


    /**
     * Base64-decodes the text, decrypts it with the same IV and key, and reads the plaintext as
     * UTF-8.
     */
    public String decrypt(String encrypted) {
        byte[] ba = internalDecryptAES(iv.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), Base64.decode(encrypted.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        return new String(ba, StandardCharsets.UTF_8);
    }

    /**
     * Builds a fresh Cipher on each call. Any exception, from a bad key length onward, is returned
     * as null.
     */
    private static byte[] internalEncryptAES(byte[] iv, byte[] key, byte[] data) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception t) {
            return null;
        }
    }

    /**
     * A wrong key or corrupted data makes doFinal fail, which likewise yields null.
     */
    private static byte[] internalDecryptAES(byte[] iv, byte[] key, byte[] data) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception t) {
            return null;
        }
    }

    private native String encCodeP1();

    private native String encCodeP2();

}
