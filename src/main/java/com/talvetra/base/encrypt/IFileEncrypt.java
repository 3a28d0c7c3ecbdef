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
     * @param srcPath
     * @return 成功/失败
     */
    boolean encrypt(Context context, Message message, String srcPath);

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
     * @param url
     * @param destPath 解密后的文件路径
     * @param callback
     */
    void decrypt(Context context, Message message, String url, String destPath, IDecryptCallback callback);

    /**
     * 文件下载解密
     * @param context
     * @param message
     * @param sourcePath
     * @param destPath 解密后的文件路径
     * @param callback
     */
    void decryptDownload(Context context, Message message, String sourcePath, String destPath, IDecryptCallback callback);

    /**
     * 解密非IM消息文件
     * @param context
     * @param url       文件Url
     * @param destPath  文件存放路径
     * @param callback
     */
    void decrypt(Context context, String url, String destPath, IDecryptCallback callback);

    /**
     * 解密头像文件
     * @param context
     * @param ownerId
     * @param url
     * @param destPath
     * @param callback
     */
    void decryptPortrait(Context context, String ownerId, String url, String destPath, IDecryptCallback callback);

    /**
     * Unlike encrypt, this returns a String rather than a success flag.
     */
    String encryptPortrait(Context context, String ownerId, String srcPath);
}
