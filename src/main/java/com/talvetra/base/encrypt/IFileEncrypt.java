package com.talvetra.base.encrypt;

import android.content.Context;

import com.talvetra.lib_im.model.Message;

/**
 * Encrypts and decrypts message, portrait and other files; only encrypt and encryptPortrait return
 * a result directly.
 */
public interface IFileEncrypt {
    /**
     * 文件加密
     * @param context
     * @param message
     * @param key
     * @return 成功/失败
     */
    boolean encrypt(Context context, Message message, String key);

    /**
     * Decrypt calls report through this callback instead of a return value, so the result can
     * arrive after the call returns.
     */
    interface IDecryptCallback {
        void decryptSuccess(String filePath);
        void decryptFailure(String errorMsg);
    }

    /**
     * 文件解密
     * @param context
     * @param message
     * @param dirPath
     * @param cacheFileName 缓存文件名称
     * @param callback
     */
    void decrypt(Context context, Message message, String dirPath, String cacheFileName, IDecryptCallback callback);

    /**
     * 文件下载解密
     * @param context
     * @param message
     * @param dirPath
     * @param cacheFileName 缓存文件名称
     * @param callback
     */
    void decryptDownload(Context context, Message message, String dirPath, String cacheFileName, IDecryptCallback callback);

    /**
     * 解密非IM消息文件
     * @param context
     * @param fileUrl   文件Url
     * @param dirPath   文件存放目录
     * @param callback
     */
    void decrypt(Context context, String fileUrl, String dirPath, IDecryptCallback callback);

    /**
     * 解密头像文件
     * @param context
     * @param imageUrl
     * @param key
     * @param dirPath
     * @param callback
     */
    void decryptPortrait(Context context, String imageUrl, String key, String dirPath, IDecryptCallback callback);

    /**
     * Unlike encrypt, this returns a String rather than a success flag.
     */
    String encryptPortrait(Context context, String path, String key);
}
