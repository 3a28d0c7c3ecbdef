/*
 * Crops Glide images to a circle with its circleCrop helper, and gives the transformation one
 * fixed identity so every instance shares cache entries and compares equal.
 */
package com.talvetra.lib_im.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to the circle inscribed in the target size.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.talvetra.lib_im.utils.GlideCircleTransform";
    /**
     * These bytes go into Glide's disk cache key, so changing ID makes circles cached earlier stop
     * matching.
     */
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal to every other, which agrees with the fixed hashCode and cache
        // key.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
