/*
 * Encrypts and decrypts UTF-8 text with DES/ECB/PKCS5Padding, building a new Cipher on each call
 * from the key's UTF-8 bytes. desEncode returns Base64, or "" on any failure. desDecode accepts
 * MIME-style Base64 and returns null on any failure. Callers check for those values, since nothing
 * is thrown.
 */
package com.talvetra.net.http.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5 with the first eight bytes of the key; the ciphertext travels as Base64.
 */
public class DESUtil {
    private static final DESUtil INSTANCE = new DESUtil();

    public static DESUtil getInstance() {
        return INSTANCE;
    }

    public String desEncode(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    public String desDecode(String data, String key) {
        try {
            // The MIME decoder ignores line breaks and other non-Base64 characters, so wrapped
            // input still decodes.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(data));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec uses the first eight key bytes and throws if there are fewer; each public
        // method turns that into its failure value.
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
