/*
 * Lazily creates one shared instance that builds paths for chat, avatar, sensitive, download,
 * temporary and upload-record files. Each public path method appends a file name to a private or
 * public directory getter, and the getter creates that directory on every call, so even an
 * existence check creates the folder. The chat and download folders include the current user id
 * from UserInfoUtil, so their paths follow whoever is signed in. checkFileIsFail combines the
 * download path, the message's local path and its receive time to flag old file messages whose
 * copies are gone.
 */
package com.talvetra.base;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;

import java.io.File;

/**
 * Builds file paths under the app's external "Dorratia" directory. The directory getters create
 * their directory as a side effect.
 */
public class UserFileManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed instance.
     */
    private static volatile UserFileManager instance;
    /**
     * Cached on first use, so the path depends on the context given to the first call.
     */
    private File breakpointRecordDir;
    /**
     * 文件失效时间，7天
     */
    public static final long FILE_FAIL_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Appended to a final path to form its temporary twin in the same folder; for example, "a.pdf"
     * becomes "a.pdf.tmp".
     */
    public static final String TMP_SUFFIX = ".tmp";

    private UserFileManager() {
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static UserFileManager getInstance() {
        if (instance == null) {
            synchronized (UserFileManager.class) {
                if (instance == null) {
                    instance = new UserFileManager();
                }
            }
        }
        return instance;
    }

    public String getChatFilePathByTopic(Context context, String topic, String fileName) {
        // The topic is reduced to a conversation id, after which this gives the same path as
        // getChatFilePath.
        return getChatFilePath(context, IMUtils.getIdFromTopic(topic), fileName);
    }

    public String getChatFilePath(Context context, String conversationId, String fileName) {
        // The directory already ends in "/", so the name is appended directly, giving
        // "…/chat/c1/a.jpg" for conversation "c1".
        return getChatDirectory(context, conversationId) + fileName;
    }

    public String getChatFileTempPath(Context context, String conversationId, String fileName) {
        return getChatDirectory(context, conversationId) + fileName + TMP_SUFFIX;
    }

    public String getAvatarFilePath(Context context, String fileName) {
        return getAvatarDirectory(context) + fileName;
    }

    public String getSensitiveFilePath(Context context, String fileName) {
        return getSensitiveRootPath(context) + fileName;
    }

    public String getFileDownloadPath(Context context, String fileName) {
        return getFileDownloadRootPath(context) + fileName;
    }

    public String getFileDownloadTmpPath(Context context, String fileName) {
        String path = getFileDownloadRootPath(context) + fileName;
        return path + UserFileManager.TMP_SUFFIX;
    }


    public File getBreakpointRecordPath(Context appContext) {
        if (this.breakpointRecordDir == null) {
            this.breakpointRecordDir = new File(appContext.getExternalFilesDir("Dorratia") + "/oss_record/");
        }
        // Checked on every call, so a directory deleted after caching is recreated.
        if (!this.breakpointRecordDir.exists()) {
            this.breakpointRecordDir.mkdirs();
        }
        return this.breakpointRecordDir;
    }

    public String getEncryptedFilePath(Context context, String fileName) {
        // Uses the internal cache directory and drops the extension, so "photo.jpg" maps to
        // "<cacheDir>/photo".
        return context.getCacheDir() + File.separator + FileUtils.getFileNameNoExtension(fileName);
    }

    public void deleteChatFiles(Context context, String conversationId) {
        // getChatDirectory recreates the folder before it is deleted, so the delete always targets
        // an existing directory with all its files.
        FileUtils.delete(getChatDirectory(context, conversationId));
    }

    public boolean existChatFile(Context context, String conversationId, String fileName) {
        // Without this check, an empty name would test the directory itself, which
        // getChatDirectory has just created, and the method would report true.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return FileUtils.isFileExists(getChatDirectory(context, conversationId) + fileName);
    }




    public boolean existChatFileByTopic(Context context, String topic, String fileName) {
        return existChatFile(context, IMUtils.getIdFromTopic(topic), fileName);
    }

    private String getChatDirectory(Context context, String conversationId) {
        // Layout is "<external files>/Dorratia/<userId>/chat/<conversationId>/".
        String dirPath = context.getExternalFilesDir("Dorratia").getAbsolutePath()
                + "/" + UserInfoUtil.getUserId() + "/chat/" + conversationId + "/";
        FileUtils.createOrExistsDir(dirPath);
        return dirPath;
    }

    private String getAvatarDirectory(Context context) {
        String dirPath = context.getExternalFilesDir("Dorratia").getAbsolutePath() + "/avatar/";
        FileUtils.createOrExistsDir(dirPath);
        return dirPath;
    }

    /**
     * 敏感文件目录
     */
    public String getSensitiveRootPath(Context context) {
        String dirPath = context.getExternalFilesDir("Dorratia").getAbsolutePath() + "/sensitive/";
        FileUtils.createOrExistsDir(dirPath);
        return dirPath;
    }

    /**
     * 用户下载的文件目录
     */
    public String getFileDownloadRootPath(Context context) {
        // Per user: "<external files>/Dorratia/<userId>/download/".
        String dirPath = context.getExternalFilesDir("Dorratia").getAbsolutePath() + "/" + UserInfoUtil.getUserId() + "/download/";
        FileUtils.createOrExistsDir(dirPath);
        return dirPath;
    }

    /**
     * Returns true only for a FileMessageContent whose fileLocalPath and download path both do not
     * exist, and which was received more than seven days ago. For example, a message received
     * eight days ago with no file returns true, while one received six days ago returns false. A
     * null message or other content returns false.
     */
    public boolean checkFileIsFail(Message message) {
        if (message != null) {
            if (message.content instanceof FileMessageContent) {
                FileMessageContent content = (FileMessageContent) message.content;
                // The download copy is looked up by objectKey rather than by the original file
                // name.
                String filePath = getFileDownloadPath(BaseApplication.getApp(), content.objectKey);
                if (!FileUtils.isFileExists(content.fileLocalPath)
                        && !FileUtils.isFileExists(filePath)
                        && (System.currentTimeMillis() - message.receivedTimestamp) > FILE_FAIL_TIME) {
                    return true;
                }
            }
        }
        return false;
    }
}
