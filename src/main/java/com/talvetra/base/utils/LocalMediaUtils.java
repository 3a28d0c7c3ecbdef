/*
 * Prepares picked image, video and audio media for a chat session. Each deal method returns early
 * on a mismatched mime type and throws IllegalArgumentException when the session or its topic is
 * empty. Each one then builds a random-UUID object key through ObjectKeyUtils, maps it to a file
 * under the session's sessionKey, and writes the resulting paths and keys back into the
 * LocalMedia. getLocalMediaPath picks which of the LocalMedia's several paths is read as the
 * source.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.BitmapUtils;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.UUID;

public class LocalMediaUtils {
    private static void validateTopic(SessionListResponse sessionListResponse) {
        if (sessionListResponse == null || TextUtils.isEmpty(sessionListResponse.topic)) throw new IllegalArgumentException("topic can't be invalid value!!");
    }

    /**
     * Rotation runs before the copy or re-encode, so both of those steps read whatever rotateImage
     * leaves at filePath.
     */
    public static void dealImageLocalMedia(Context context, LocalMedia localMedia, SessionListResponse sessionListResponse) {
        if (!PictureMimeType.isHasImage(localMedia.getMimeType())) return;

        validateTopic(sessionListResponse);

        String filePath = getLocalMediaPath(localMedia);
        if (TextUtils.isEmpty(filePath)) return;

        int degree = PictureFileUtils.readPictureDegree(context, filePath);
        BitmapUtils.rotateImage(degree, filePath);

        boolean isGif = filePath.endsWith(".gif");
        String uuid = UUID.randomUUID().toString();
        String imageKey;
        String imageFile;
        int[] whs;
        // GIFs are copied byte for byte, keeping all their frames, and their size is read
        // separately. Other images are re-encoded by convertToPng, which also returns the size.
        if (isGif) {
            imageKey = ObjectKeyUtils.getGifImageKey(filePath, uuid, localMedia.getIsNeedEncrypt(), false);
            imageFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, imageKey);
            FileUtils.copy(filePath, imageFile);
            whs = ImageUtils.getImageWh(filePath);
        } else {
            imageKey = ObjectKeyUtils.getImageKey(filePath, uuid, localMedia.getIsNeedEncrypt(), false);
            imageFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, imageKey);
            whs = ImageUtils.convertToPng(filePath, imageFile);
        }

        // The same UUID with the thumbnail flag set ties this key to the image key. The thumbnail
        // is built from the stored copy, not from the source.
        String thumbnailKey = ObjectKeyUtils.getImageKey(filePath, uuid, localMedia.getIsNeedEncrypt(), true);
        String thumbnailFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, thumbnailKey);
        ImageUtils.getImageThumbnail(imageFile, thumbnailFile, 400, 400);
        localMedia.setWidth(whs[0]);
        localMedia.setHeight(whs[1]);
        localMedia.setSize(new File(imageFile).length());
        // Every path field now points at the stored copy, and androidQToPath wins in
        // getLocalMediaPath, so later lookups resolve to that file.
        localMedia.setCompressPath(imageFile);
        localMedia.setPath(imageFile);
        localMedia.setAndroidQToPath(imageFile);
        localMedia.setObjectKey(imageKey);
        localMedia.setThumbnailPath(thumbnailFile);
        localMedia.setThumbnailObjectKey(thumbnailKey);

        // The file that was read from, whichever path getLocalMediaPath chose, is removed once the
        // copy exists.
        if (FileUtils.isFile(filePath)) {
            FileUtils.delete(filePath);
        }
    }

    /**
     * The object key is always requested with the flag true here. Exceptions from
     * CompressVideoUtils.compress propagate to the caller.
     */
    public static void dealVideoLocalMedia(Context context, LocalMedia localMedia, SessionListResponse sessionListResponse) throws Exception {
        if (!PictureMimeType.isHasVideo(localMedia.getMimeType())) return;

        validateTopic(sessionListResponse);

        String uuid = UUID.randomUUID().toString();
        String videoKey = ObjectKeyUtils.getVideoKey(getLocalMediaPath(localMedia), uuid, true);
        String videoFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, videoKey);
        localMedia.setObjectKey(videoKey);
        int[] vWh;
        // realPath is preferred for measuring when it is set. A zero in either dimension leaves
        // the existing width or height untouched.
        if (!TextUtils.isEmpty(localMedia.getRealPath())) {
            vWh = MediaUtils.getVideoSizeForUrl(localMedia.getRealPath());
        } else {
            vWh = MediaUtils.getVideoSizeForUrl(getLocalMediaPath(localMedia));
        }

        if (vWh[0] != 0) localMedia.setWidth(vWh[0]);
        if (vWh[1] != 0) localMedia.setHeight(vWh[1]);
        CompressVideoUtils.compress(context, localMedia, 20, videoFile, progress -> {
            logProgress(progress);
        });

        // The thumbnail is the first frame of the path resolved after compression, stored under a
        // key that shares the video's UUID.
        String thumbnailKey = ObjectKeyUtils.getVideoThumbnailKey(getLocalMediaPath(localMedia), uuid, true);
        String thumbnailFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, thumbnailKey);
        ImageUtils.getVideoThumbnail(context, getLocalMediaPath(localMedia), thumbnailFile, 400, 400);
        localMedia.setThumbnailObjectKey(thumbnailKey);
        localMedia.setThumbnailPath(thumbnailFile);
    }

    private static void logProgress(float progress) {
        LogUtils.i("LocalMediaUtils", "progress: " + progress);
    }

    /**
     * Copies the audio into the session folder and repoints path and realPath at the copy. Unlike
     * images, the source file is left in place.
     */
    public static void dealAudioLocalMedia(Context context, LocalMedia localMedia, SessionListResponse sessionListResponse) {
        if (!PictureMimeType.isHasAudio(localMedia.getMimeType())) return;

        validateTopic(sessionListResponse);

        String uuid = UUID.randomUUID().toString();
        String audioKey = ObjectKeyUtils.getAudioKey(getLocalMediaPath(localMedia), uuid, localMedia.getIsNeedEncrypt());
        String audioFile = UserFileManager.getInstance().getChatFilePathByTopic(context, sessionListResponse.sessionKey, audioKey);
        FileUtils.copy(getLocalMediaPath(localMedia), audioFile);
        localMedia.setPath(audioFile);
        localMedia.setRealPath(audioFile);
        localMedia.setObjectKey(audioKey);
    }

    public static String getLocalMediaPath(LocalMedia localMedia) {
        // When cut and not compressed, the cut path is used. When not compressed, the inner
        // condition is always true, so realPath is used, or path if realPath is empty. When
        // compressed, compressPath is used whatever isCut says.
        String resultPath = localMedia.isCut() && !localMedia.isCompressed() ? localMedia.getCutPath() : (!localMedia.isCompressed() && (!localMedia.isCut() || !localMedia.isCompressed()) ? (TextUtils.isEmpty(localMedia.getRealPath()) ? localMedia.getPath() : localMedia.getRealPath()) : localMedia.getCompressPath());
        if (!TextUtils.isEmpty(localMedia.getAndroidQToPath())) {
            resultPath = localMedia.getAndroidQToPath();
        }
        return resultPath;
    }
}
