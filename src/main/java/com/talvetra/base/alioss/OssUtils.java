/*
 * Deletes OSS objects asynchronously, checks synchronously whether one exists in
 * OssConfig.BUCKET_NAME, and turns object keys or stored URLs into addresses on the user's picture
 * domain. Each method reads UserInfoUtil.getPictureDomain() at call time. When it is empty, they
 * fall back to the shared OSSWrapper client and its public URLs. Outcomes of delete and exist
 * checks are logged here rather than returned as errors.
 */
package com.talvetra.base.alioss;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;

public class OssUtils {

    private static final String TAG = OssUtils.class.getSimpleName();

    /**
     * 根据bucketname 移除 object
     *
     * @param bucketName 哪个bucket的文件
     * @param objectKey 文件地址
     */
    public static OSSAsyncTask deleteFile(String bucketName, String objectKey) {
        // Returns null instead of a task when either name is empty, so callers must check before
        // cancelling or waiting.
        if (TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(objectKey)) {
            return null;
        }
        DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectKey);
        // Returns at once on the shared client; the SDK calls back later, and the returned
        // OSSAsyncTask lets the caller cancel or wait.
        return OSSWrapper.getInstance().getClient().asyncDeleteObject(delete, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // The casts hold because this callback is registered only for the delete request
                // above.
                handleSuccess((DeleteObjectRequest) request, (DeleteObjectResult) result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure((DeleteObjectRequest) request, clientException, serviceException);
            }

            public void handleSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                LogUtils.i("asyncCopyAndDelObject", "success!");
            }

            // Both exceptions are checked separately because either may be null; only the service
            // error has codes and ids to log.
            public void handleFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("ErrorCode", serviceException.getErrorCode());
                    LogUtils.e("RequestId", serviceException.getRequestId());
                    LogUtils.e("HostId", serviceException.getHostId());
                    LogUtils.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * 同步检查 object 是否存在
     *
     * @param objectKey
     */
    public static boolean checkOssFileExist(String objectKey) {
        // When a picture domain is set, a new client pointed at it is built on every call;
        // otherwise the shared OSSWrapper client is used.
        OSSClient oss = getOssClient();

        boolean exist;
        if (TextUtils.isEmpty(objectKey)) {
            return false;
        }

        try {
            // Blocks the calling thread on a network request, so it must not run on the Android
            // main thread.
            exist = oss.doesObjectExist(OssConfig.BUCKET_NAME, objectKey);
        } catch (ClientException e) {
            // 本地异常如网络异常等。
            e.printStackTrace();
            // Any client or service failure reads as not existing, so false can also mean the
            // check itself failed.
            return false;
        } catch (ServiceException e) {
            // 服务异常。
            LogUtils.e("ErrorCode", e.getErrorCode());
            LogUtils.e("RequestId", e.getRequestId());
            LogUtils.e("HostId", e.getHostId());
            LogUtils.e("RawMessage", e.getRawMessage());
            return false;
        }

        if (exist) {
            return true;
        }

        return false;
    }

    public static String getObjectURL(String key) {
        OSSClient oss = OSSWrapper.getInstance().getClient();
        String result;
        // With a picture domain the URL is the domain, '/' and the key, unsigned and not
        // URL-encoded; otherwise the SDK builds a public URL from the bucket and the shared
        // client's endpoint.
        String pictureDomain = UserInfoUtil.getPictureDomain();
        if (!TextUtils.isEmpty(pictureDomain)) {
            result = pictureDomain + "/" + key;
        } else {
            result = oss.presignPublicObjectURL(OssConfig.BUCKET_NAME, key);
        }
        return result;
    }

    /**
     * 将地址中 "http(s)://.../#" 的前缀替换成图片域名 + "/"
     *
     * @param url
     * @return
     */
    public static String replaceObjectURL(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String replaceUrl = url;
        String pictureDomain = UserInfoUtil.getPictureDomain();
        if (!TextUtils.isEmpty(pictureDomain)) {
            replaceUrl = url.replaceAll("(http://|https://)\\S+/#", pictureDomain + "/");
        }
        return replaceUrl;
    }

    /**
     * With a picture domain set, this client uses it as its endpoint and is never shared between
     * calls; without one, the OSSWrapper client is returned.
     */
    public static OSSClient getOssClient() {
        // The credential and configuration are built on every call, even when the shared client is
        // returned.
        OSSPlainTextAKSKCredentialProvider credential = new OSSPlainTextAKSKCredentialProvider(OssConfig.OSS_ACCESS_KEY_ID,
                OssConfig.OSS_ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        String pictureDomain = UserInfoUtil.getPictureDomain();
        if (TextUtils.isEmpty(pictureDomain)) {
            return OSSWrapper.getInstance().getClient();
        }
        // A new client is created per call, so nothing here caches it for later callers.
        return new OSSClient(Utils.getApp(), pictureDomain, credential, conf);
    }
}
