package com.talvetra.base.alioss;

import android.text.TextUtils;

import com.talvetra.net.http.response.ThirdConfigResponse;

/**
 * Object storage settings, filled from the server's third-party config (getVersion "third") before
 * any OSS client is built.
 */
public class OssConfig {

    public static volatile String OSS_ENDPOINT = "";
    public static volatile String OSS_ACCESS_KEY_ID = "";
    public static volatile String OSS_ACCESS_KEY_SECRET = "";
    public static volatile String BUCKET_NAME = "";

    /**
     * Copies the OSS fields of the config; a field the config leaves empty keeps its value.
     */
    public static void setOssConfig(ThirdConfigResponse config) {
        if (config == null) {
            return;
        }
        if (!TextUtils.isEmpty(config.ossEndpoint)) {
            OSS_ENDPOINT = config.ossEndpoint;
        }
        if (!TextUtils.isEmpty(config.ossAccessKeyId)) {
            OSS_ACCESS_KEY_ID = config.ossAccessKeyId;
        }
        if (!TextUtils.isEmpty(config.ossAccessKeySecret)) {
            OSS_ACCESS_KEY_SECRET = config.ossAccessKeySecret;
        }
        if (!TextUtils.isEmpty(config.ossBucketName)) {
            BUCKET_NAME = config.ossBucketName;
        }
    }
}
