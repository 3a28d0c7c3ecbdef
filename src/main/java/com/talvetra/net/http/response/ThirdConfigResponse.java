/*
 * Holds seven string settings for third-party services. With no annotations, Gson binds each one
 * by field name under its naming policy.
 */
package com.talvetra.net.http.response;

public class ThirdConfigResponse {

    public String buglyId;
    public String ossAccessKeySecret;
    public String ossEndpoint;
    public String ossFilePreHead;
    public String ossAccessKeyId;
    public String agoraAppId;
    public String ossBucketName;
}
