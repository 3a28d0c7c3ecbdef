/*
 * Decodes image files and the first frame of videos into bitmaps, shrinks them to fit a target
 * box, and writes the results as JPEG files. It also reports the pixel size of an image.
 * getImageThumbnail first sends a ".gif" input through convertToPng into outPath and then reads
 * that file back, so the thumbnail overwrites the converted file at the same path. Every bitmap
 * that gets written is recycled once the write finishes or fails, and write errors are logged
 * rather than rethrown.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.blankj.utilcode.util.FileUtils;
import com.talvetra.net.http.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Decodes twice: once for bounds only, then subsampled. For example, a 4000x3000 image with a
     * 400x400 box gives ratios 10 and 7.5, so be is 10. The decoder rounds inSampleSize down to a
     * power of two, 8, giving 500x375 pixels, and extractThumbnail then produces 400x300.
     */
    public static void getImageThumbnail(String inPath, String outPath, int width, int height) {
        Bitmap bitmap = null;
        String srcFile = inPath;

        if (inPath.endsWith(".gif")) {
            convertToPng(inPath, outPath);
            srcFile = outPath;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels, so the null result stored in bitmap is expected.
        options.inJustDecodeBounds =true;
        bitmap = BitmapFactory.decodeFile(srcFile, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;

        double beWidth = w * 1.0 / width;
        double beHeight = h * 1.0 / height;

        // the larger ratio keeps the result within width x height
        double be = beWidth > beHeight ? beWidth : beHeight;

        // A ratio at or below zero, as when the bounds could not be read, falls back to 1. A ratio
        // between 0 and 1 is kept, so a 200x100 image in a 400x400 box comes out enlarged to
        // 400x200.
        be = be <= 0 ? 1 : be;
        options.inSampleSize = (int) be;

        bitmap = BitmapFactory.decodeFile(srcFile, options);
        // The target size is computed from the original dimensions, not the subsampled ones.
        // OPTIONS_RECYCLE_INPUT frees the decoded source bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (w/be), (int) (h/be),
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        FileUtils.createOrExistsDir(new File(outPath).getParentFile());
        try (FileOutputStream fos = new FileOutputStream(outPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (Exception e) {
            LogUtils.e("ImageUtils", "getImageThumbnail: " + e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Fully decodes inPath and writes it as JPEG at quality 85. It returns {width, height} of the
     * decoded bitmap, or {0, 0} when the file cannot be decoded or the output stream fails to
     * open.
     */
    public static int[] convertToPng(String inPath, String outPath) {
        int[] targetWh = new int[]{0, 0};
        Bitmap bitmap = BitmapFactory.decodeFile(inPath);

        if (bitmap == null) {
            return targetWh;
        }
        File out = new File(outPath);
        FileUtils.createOrExistsDir(out.getParentFile());
        try (FileOutputStream fos = new FileOutputStream(out);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            targetWh[0] = bitmap.getWidth();
            targetWh[1] = bitmap.getHeight();
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos)) {
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("ImageUtils", "convertToPng: " + e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return targetWh;
    }

    /**
     * Decodes the whole bitmap only to read its size, and returns {0, 0} when decoding fails.
     */
    public static int[] getImageWh(String inPath) {
        int[] targetWh = new int[]{0, 0};
        Bitmap bitmap = BitmapFactory.decodeFile(inPath);
        if (bitmap != null) {
            targetWh[0] = bitmap.getWidth();
            targetWh[1] = bitmap.getHeight();
        }
        return targetWh;
    }

    /**
     * Grabs the frame at time 0. A setDataSource failure propagates to the caller after the
     * retriever is released. The ratios use integer division, so a 1920x1080 frame in a 400x400
     * box gives be = max(4, 2) = 4 and a 480x270 thumbnail. A frame smaller than the box yields 0,
     * which becomes 1, so the frame is never enlarged.
     */
    public static void getVideoThumbnail(Context context, String inPath, String outPath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(inPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(0L);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LogUtils.e("ImageUtils", "getVideoThumbnail: " + e);
            }
        }
        if (bitmap == null) {
            return;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        int beWidth = w / width;
        int beHeight = h / height;
        int be = Math.max(beWidth, beHeight);


        be = be <= 0 ? 1 : be;

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, w / be, h / be,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        FileUtils.createOrExistsDir(new File(outPath).getParentFile());
        try (FileOutputStream fos = new FileOutputStream(outPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (Exception e) {
            LogUtils.e("ImageUtils", "getImageThumbnail: " + e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
