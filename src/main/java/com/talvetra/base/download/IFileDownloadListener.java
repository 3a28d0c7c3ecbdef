/*
 * Callbacks for a download: byte progress, a missing resource, and success or failure of both the
 * download and the decryption.
 */
package com.talvetra.base.download;

public interface IFileDownloadListener {

    /**
     * @param fileSize 文件总大小
     * @param completedSize 已下载成功的字节数
     */
    void progress(long fileSize, long completedSize);

    void onResourceNotExist(String url);

    void decryptSuccess(String decryptPath);

    void decryptFailure(String url,String error);

    void downloadSuccess(String path);

    void downloadFailure(String url,String error);
}
