/*
 * Encrypts and decrypts byte arrays with AES/GCM, using a password string's bytes as the raw key
 * and the same IV bytes in both directions so that encryptData output can be passed back to
 * decryptData. Both methods log and return null on any failure instead of throwing.
 */
package com.talvetra.base.encrypt;

import com.talvetra.net.http.utils.LogUtils;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static byte[] encryptData(String pwd, byte[] input) {
        byte[] output = null;
        try {
            // getBytes uses the platform default charset. Cipher.init rejects AES keys that are
            // not 16, 24 or 32 bytes long, which lands in the catch and yields null.
            byte[] dataKey = pwd.getBytes();
            // 密钥
            Key key = new SecretKeySpec(dataKey, "AES");

            byte[] iv = "1234567891234567".getBytes();

            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

            output = cipher.doFinal(input);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("AESUtils", "encryptData: " + e);
        }
        return output;
    }

    public static byte[] decryptData(String pwd, byte[] input) {
        byte[] output = null;
        try {
            byte[] dataKey = pwd.getBytes();
            Key key = new SecretKeySpec(dataKey, "AES");

            byte[] iv = "1234567891234567".getBytes();
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // In GCM mode doFinal checks the authentication tag and throws on a mismatch, so
            // altered input returns null.
            output = cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("AESUtils", "decryptData: " + e);
        }
        return output;
    }
}
