/*
 * Holds one OSSClient for the whole app, built eagerly from OssConfig's endpoint and credentials;
 * OssUtils reaches it through getInstance().getClient().
 */
package com.talvetra.base.alioss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.blankj.utilcode.util.Utils;

public class OSSWrapper {
    private OSSClient client = null;
    /**
     * Created during class initialization, so the app context from Utils.getApp() must be ready
     * before the first access.
     */
    private static final OSSWrapper instance = new OSSWrapper();
    private OSSWrapper() {
        /*
            初始化 OSS 客户端
         */
        OSSPlainTextAKSKCredentialProvider credential = new OSSPlainTextAKSKCredentialProvider(OssConfig.OSS_ACCESS_KEY_ID, OssConfig.OSS_ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        // 添加网络请求连接超时时间
        conf.setConnectionTimeout(15 * 1000);
        // 添加网络套接字超时时间
        conf.setSocketTimeout(15 * 1000);
        // 添加请求重试次数
        conf.setMaxErrorRetry(2);
        // 设置最大并发请求次数
        conf.setMaxConcurrentRequest(5);
        // Both timeouts are 15000 ms; OssUtils.getOssClient repeats these same four settings.
        client = new OSSClient(Utils.getApp(), OssConfig.OSS_ENDPOINT, credential, conf);
    }

    public static OSSWrapper getInstance() {
        return instance;
    }

    public OSSClient getClient() {
        return client;
    }
}
