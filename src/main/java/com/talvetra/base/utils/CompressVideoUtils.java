/*
 * Shrinks a picked video so that neither side exceeds 960 pixels, re-encodes it at the caller's
 * frame rate into the given output path, and repoints the media entry at the result. compress
 * first writes the scaled size from computeScaledSize into the entry, then runs the encoder. After
 * that it keeps whichever file is smaller at the output path and records that file's size.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;

public class CompressVideoUtils {
    public static void compress(Context context, LocalMedia media, int frameRate, String outPutPath, VideoProgressListener listener) throws Exception{
        int[] size = computeScaledSize(media.getWidth(), media.getHeight());
        // The entry's width and height are overwritten before encoding starts, so they already
        // hold the scaled size if processing throws.
        media.setWidth(size[0]);
        media.setHeight(size[1]);
        String realPath = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
        File file = new File(realPath);
        File outPutFile = new File(outPutPath);
        FileUtils.createOrExistsDir(outPutFile.getParentFile());
        VideoProcessor.processor(context)
                .input(realPath)
                .output(outPutPath)
                .outWidth(size[0])
                .outHeight(size[1])
                .frameRate(frameRate)
                .progressListener(listener)
                .process();
        // Keep the original when compression did not make the file smaller
        if (file.length() <= outPutFile.length()) {
            // Copying the source over the output leaves the original bytes at the output path, so
            // the recorded size is the source length.
            FileUtils.copy(realPath, outPutPath);
            media.setSize(file.length());
        } else {
            media.setSize(outPutFile.length());
        }

        // Deletes the Android Q copy only when it is an existing regular file; the field is then
        // cleared either way and the path points at the output.
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            File androidQToPath = new File(media.getAndroidQToPath());
            if (androidQToPath.exists() && androidQToPath.isFile()) {
                androidQToPath.delete();
            }
        }
        media.setAndroidQToPath("");
        media.setPath(outPutPath);
    }

    /**
     * Scales the given size down so that neither side exceeds 960, keeping the aspect ratio.
     */
    private static int[] computeScaledSize(int w, int h) {
        int newWidthSize = 960;
        int newHeightSize = newWidthSize;
        int sizes[] = {w, h};
        if ((w <= newWidthSize) && (h <= newHeightSize)) {
            return sizes;
        }
        // Example: 1920x1080 gives scaleW 2.0 and scaleH 1.125, and the larger ratio 2.0 yields
        // 960x540. The int casts truncate, so fractional results round down.
        double scaleW = w / (double) newWidthSize;
        double scaleH = h / (double) newHeightSize;
        double scale = scaleW > scaleH ? scaleW : scaleH;
        sizes[0] = (int) (w / scale);
        sizes[1] = (int) (h / scale);
        return sizes;
    }
}
