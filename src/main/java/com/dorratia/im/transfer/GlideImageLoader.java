/*
 * Loads chat images for the transfer viewer from per-chat local files, downloading and decrypting
 * them through the app download manager when they are missing. Each load first stores the caller's
 * SourceCallback in pendingCallbacks under the source URL or object key and calls onStart. Every
 * load that reaches a file lookup ends in deliverLocalFile, which finds that callback, reports
 * status 1 with the file or status 0 with null, and removes the entry. The cache methods resolve
 * the same per-chat path through UserFileManager and clear Glide's memory and disk caches plus a
 * "TransGlide" folder under the app cache directory.
 */
package com.dorratia.im.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OSSWrapper;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.download.AppFileDownloadManager;
import com.talvetra.base.download.FileDownloadInfo;
import com.talvetra.base.download.IFileDownloadListener;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.hitomi.tilibrary.loader.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GlideImageLoader implements ImageLoader {

    private String chatId;
    private Context context;
    /**
     * Callbacks waiting for delivery, keyed by source URL or object key; a second load with the
     * same key replaces the earlier callback in the HashMap.
     */
    private Map<String, SourceCallback> pendingCallbacks;

    private IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();
    private OSSClient ossClient = OSSWrapper.getInstance().getClient();

    private GlideImageLoader(Context context, String chatId) {
        this.context = context;
        this.pendingCallbacks = new HashMap<>();
        this.chatId = chatId;
    }

    /**
     * Each call builds a new loader with its own pending map, so callbacks are not shared between
     * instances.
     */
    public static GlideImageLoader with(Context context, String chatId) {
        return new GlideImageLoader(context, chatId);
    }

    @Override
    public void loadSource(final String sourceUrl, final SourceCallback callback) {
        // Registered before delivery because deliverLocalFile looks the callback up by this key;
        // delivery here is synchronous, so the entry is gone again when this method returns.
        pendingCallbacks.put(sourceUrl, callback);
        if (callback != null) {
            callback.onStart();
        }

        // Only the local chat file is checked here, with no download, so a file that is not on
        // disk yields status 0.
        deliverLocalFile(UserFileManager.getInstance().getChatFilePath(context, chatId, sourceUrl), sourceUrl);
    }

    /**
     * Resolves the message's object key, finds its file under the id taken from the session topic,
     * and delivers it at once if present or after download and decrypt through the listener below.
     */
    public void loadEncryptSource(Message message, final SourceCallback callback) {
        if (null == message) {
            return;
        }

        // The key stays empty unless the type is 1002 with image content or 1010 with video
        // content.
        String originUrl = "";
        if (message.msgType == 1002
                && message.content instanceof ImageMessageContent) {
            ImageMessageContent imageContent = (ImageMessageContent) message.content;
            originUrl = imageContent.objectKey;
        } else if (message.msgType == 1010
                && message.content instanceof VideoMessageContent) {
            VideoMessageContent videoContent = (VideoMessageContent) message.content;
            originUrl = videoContent.objectKey;
        }
        // A null object key becomes "" so the map key and path lookups get a non-null string.
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = "";
        }

        pendingCallbacks.put(originUrl, callback);
        if (callback != null) {
            callback.onStart();
        }

        String targetId = IMUtils.getIdFromTopic(message.sessionId);
        // Without a target id no path can be built, so status 0 goes straight to the callback.
        if (TextUtils.isEmpty(targetId)) {
            if (callback != null) {
                callback.onDelivered(0, null);
            }
            return;
        }

        String filePath = UserFileManager.getInstance().getChatFilePath(BaseApplication.getApp(), targetId, originUrl);
        if (FileUtils.isFileExists(filePath)) {
            deliverLocalFile(filePath, originUrl);
        } else {
            // With an empty path neither a download nor a delivery happens.
            if (!TextUtils.isEmpty(filePath)) {
                String fileUrl = OssUtils.getObjectURL(originUrl);
                String tmpPath = UserFileManager.getInstance().getChatFileTempPath(BaseApplication.getApp(), targetId, originUrl);

                FileDownloadInfo downloadInfo = new FileDownloadInfo();
                downloadInfo.fileUrl = fileUrl;
                downloadInfo.message = message;
                downloadInfo.fileTmpPath = tmpPath;
                downloadInfo.fileSavePath = filePath;

                // The download starts before the listener is added. Only a successful decrypt
                // delivers the file; a failure or missing resource reports status 0.
                AppFileDownloadManager.getInstance().download(BaseApplication.getApp(), downloadInfo);

                // Effectively final copy so the anonymous listener can capture the key.
                String finalOriginUrl = originUrl;
                AppFileDownloadManager.getInstance().addFileDownloadListener(fileUrl, new IFileDownloadListener() {
                    @Override
                    public void downloadSuccess(String filePath) {

                    }

                    @Override
                    public void downloadFailure(String filePath, String msg) {
                        // Passing an empty path makes deliverLocalFile report status 0.
                        deliverLocalFile("", finalOriginUrl);
                    }

                    @Override
                    public void decryptSuccess(String decryptPath) {
                        LogUtils.i("GlideLoader", "decryptSuccess_decryptPath=" + decryptPath);
                        LogUtils.i("GlideLoader", "decryptSuccess_filePath=" + filePath);
                        // The decrypted path is delivered, which need not equal filePath; both are
                        // logged for comparison.
                        deliverLocalFile(decryptPath, finalOriginUrl);
                    }

                    @Override
                    public void decryptFailure(String msgId, String errorMsg) {
                        deliverLocalFile("", finalOriginUrl);
                    }

                    @Override
                    public void progress(long position, long total) {

                    }

                    @Override
                    public void onResourceNotExist(String filePath) {
                        deliverLocalFile("", finalOriginUrl);
                    }
                });
            }
        }
    }

    /**
     * For example an empty path gives new File(""), which does not exist and has length 0, so the
     * callback gets status 0 with null; an existing file gives status 1 with that File.
     */
    private void deliverLocalFile(String filePath, String originUrl) {
        SourceCallback callback = pendingCallbacks.get(originUrl);
        File targetFile = new File(filePath);
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFileExists(targetFile)) {
            // File.length() returns 0 for a file that does not exist, so a missing file is
            // reported as a failure.
            if (targetFile.length() == 0 && callback != null) {
                callback.onDelivered(0, null);
            }
        } else {
            if (callback != null) {
                callback.onDelivered(1, targetFile);
            }
        }
        // Removing the entry after delivery means a later delivery for the same key finds no
        // callback.
        pendingCallbacks.remove(originUrl);
    }

    @Override
    public File getCache(String sourceUrl) {
        String filePath = UserFileManager.getInstance().getChatFilePath(context, chatId, sourceUrl);
        File s = new File(filePath);
        if (!s.exists()) {
            s = null;
        }
        return s;
    }

    @Override
    public void clearCache() {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // separate thread below.
        Glide.get(context).clearMemory();
        new Thread(() -> clearDiskCacheFiles()).start();
    }

    private void clearDiskCacheFiles() {
        Glide.get(context).clearDiskCache();
        FileUtils.delete(getCacheDir());
    }

    @Override
    public File getCacheDir() {
        // The directory is created on demand, so each call returns the same location even after
        // clearCache deleted it.
        File dirFile = new File(context.getCacheDir(), "TransGlide");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }
}
