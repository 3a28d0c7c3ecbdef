package com.talvetra.lib_im.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.utils.UserInfoUtil;

/**
 * Private preferences of the signal layer, kept per logged-in user: registration id, identity
 * keys made on this device, prekey ids and the last prekey refresh time.
 */
public class SecurePreference {
    private static final String NAME = "signal_secure_preference";

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String key(String name) {
        return name + "_" + UserInfoUtil.getUserId();
    }

    public static void setRegistrationId(int registrationId) {
        prefs().edit().putInt(key("registration_id"), registrationId).apply();
    }

    public static int getRegistrationId() {
        return prefs().getInt(key("registration_id"), 0);
    }

    public static void setIdentityPublicKey(String publicKey) {
        prefs().edit().putString(key("identity_public_key"), publicKey).apply();
    }

    public static void setIdentityPrivateKey(String privateKey) {
        prefs().edit().putString(key("identity_private_key"), privateKey).apply();
    }

    public static long getLastPrekeyRefreshTime() {
        return prefs().getLong(key("last_prekey_refresh_time"), 0L);
    }

    public static void setLastPrekeyRefreshTime(long time) {
        prefs().edit().putLong(key("last_prekey_refresh_time"), time).apply();
    }

    public static int getActiveSignedPreKeyId() {
        return prefs().getInt(key("active_signed_prekey_id"), -1);
    }

    public static void setActiveSignedPreKeyId(int id) {
        prefs().edit().putInt(key("active_signed_prekey_id"), id).apply();
    }

    /**
     * Hands out ids 1, 2, ... for the named kind of prekey, wrapping below libsignal's 24-bit
     * limit.
     */
    public static int nextKeyId(String kind) {
        int id = prefs().getInt(key("next_" + kind), 1);
        prefs().edit().putInt(key("next_" + kind), id % 0xFFFFFE + 1).apply();
        return id;
    }
}
