/*
 * Loads the "encrypt-key" native library when the class initializes, then exposes static helpers
 * that each call the native getEncryptKey with one fixed IEncryptType code. The four per-user
 * helpers pass the caller's userId and upper-case the result. The two account-free helpers pass an
 * empty userId and return the string as given.
 */
package com.dorratia.encrypt;

import android.content.Context;

public class LibEncrypt {

    static {
        // Running in the static initializer binds the native method before any helper can call it;
        // an UnsatisfiedLinkError here leaves the class unusable.
        System.loadLibrary("encrypt-key");
    }

    /**
     * These codes are the int type argument that getEncryptKey receives.
     */
    public interface IEncryptType {
        int DATABASE = 1;
        int PORTRAIT = 2;
        int KEYPAIR = 3;
        int CRYPTO_KEY = 4;
        int VERSION_KEY = 5;
        int SIGN_KEY = 6;
    }

    public static String getDatabaseEncryptKey(Context context, String userId) {
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.DATABASE);
        // toUpperCase() follows the default locale, and a null from the native call throws
        // NullPointerException here.
        return encryptKey.toUpperCase();
    }

    public static String getPortraitEncryptKey(Context context, String userId) {
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.PORTRAIT);
        return encryptKey.toUpperCase();
    }

    public static String getKeypairEncryptKey(Context context, String userId) {
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.KEYPAIR);
        return encryptKey.toUpperCase();
    }

    public static String getCryptoKeyEncryptKey(Context context, String userId) {
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.CRYPTO_KEY);
        return encryptKey.toUpperCase();
    }

    public static String getThirdConfigEncryptKey(Context context) {
        String userId = "";
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.VERSION_KEY);
        // No case change here, unlike the per-user helpers.
        return encryptKey;
    }

    public static String getSignKey(Context context) {
        String userId = "";
        String encryptKey = LibEncrypt.getEncryptKey(context, userId, IEncryptType.SIGN_KEY);
        return encryptKey;
    }

    // Implemented in the "encrypt-key" native library; type is one of IEncryptType.
    public static native String getEncryptKey(Context context, String account, int type);
}
