// Stand-in for PictureSelector: loads thumbnails into the picker grid.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface ImageEngine {

    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);

    /**
     * In this stub, loadGridImage falls back to loadImage. In PictureSelector's ImageEngine, every
     * engine must implement it.
     */
    default void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        loadImage(context, url, imageView);
    }
}
