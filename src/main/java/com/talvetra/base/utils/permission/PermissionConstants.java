/*
 * Fixed lists of Android runtime permission names, grouped so a feature that needs several related
 * permissions can request the whole array at once; the private constructor keeps the holder from
 * being instantiated.
 */
package com.talvetra.base.utils.permission;

import android.Manifest;

/**
 * Runtime permission groups requested together by PermissionHelper.
 */
public final class PermissionConstants {

    public static final String[] GROUP_CALENDAR = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    public static final String[] GROUP_CAMERA = {Manifest.permission.CAMERA};

    public static final String[] GROUP_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] GROUP_MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    public static final String[] GROUP_PHONE = {Manifest.permission.READ_PHONE_STATE};

    public static final String[] GROUP_SMS = {Manifest.permission.SEND_SMS};

    /**
     * Read and write storage sit in one group, so a single request asks for both.
     */
    public static final String[] GROUP_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionConstants() {
    }
}
