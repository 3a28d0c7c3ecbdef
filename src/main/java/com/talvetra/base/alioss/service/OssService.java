/*
 * Uploads a local file as a single put request into the bucket fixed at construction.
 * asyncPutFileWithCallBack builds the request, forwards byte progress, and on completion passes
 * either the result with the object's public URL or the SDK's failure exceptions. The callback may
 * be null; the upload still runs and simply reports nothing.
 */
package com.talvetra.base.alioss.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.alioss.ProgressCallback;

/**
 * Simple (single request) uploads into one bucket.
 */
public class OssService {

    private final OSSClient oss;
    private final String bucket;

    public OssService(OSSClient oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    /**
     * Uploads the local file as objectKey. The callback gets the PutObjectRequest, then the
     * PutObjectResult and the object's public URL on success; it is called on the SDK's threads.
     */
    @SuppressWarnings("unchecked")
    public OSSAsyncTask<PutObjectResult> asyncPutFileWithCallBack(String objectKey, String localFile, final ProgressCallback callback) {
        // The bucket is always the one given to the constructor, so one instance serves one bucket
        // only.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFile);
        // Progress arrives as bytes sent so far and the total, both from the SDK.
        put.setProgressCallback((request, currentSize, totalSize) -> {
            if (callback != null) {
                callback.onProgress(request, currentSize, totalSize);
            }
        });
        // The returned task lets the caller cancel the upload or wait for it.
        return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (callback != null) {
                    // The URL is built from the request's own key, so it matches the object
                    // actually written.
                    callback.onSuccess(request, result, OssUtils.getObjectURL(request.getObjectKey()));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    // Both exceptions are passed on as they arrive, one for local or network
                    // errors and one for errors the server reported.
                    callback.onFailure(request, clientException, serviceException);
                }
            }
        });
    }
}
