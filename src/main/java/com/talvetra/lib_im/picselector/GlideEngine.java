/*
 * Loads images for the picture selector with Glide, using one shared instance obtained from
 * createGlideEngine.
 */
package com.talvetra.lib_im.picselector;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture selector's image loader, backed by Glide.
 */
public class GlideEngine implements ImageEngine {
    /**
     * Declared volatile for the double-checked locking in createGlideEngine, so no caller sees a
     * partly built instance.
     */
    private static volatile GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No request options are set, so Glide chooses the decode size from the target view.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Grid cells get a centre-cropped thumbnail.
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // override decodes the image at 200 by 200 pixels, and centerCrop fills that square,
        // cutting off what does not fit.
        Glide.with(context).load(url).apply(new RequestOptions().override(200, 200).centerCrop()).into(imageView);
    }
}
