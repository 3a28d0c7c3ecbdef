// Stand-in for LQR emoji: keeps the application context and the sticker image loader.
package com.lqr.emoji;

import android.content.Context;

public class LQREmotionKit {

    private static Context sContext;
    private static IImageLoader sImageLoader;

    public static void init(Context context, IImageLoader imageLoader) {
        sContext = context.getApplicationContext();
        sImageLoader = imageLoader;
    }

    public static Context getContext() {
        return sContext;
    }

    public static IImageLoader getImageLoader() {
        return sImageLoader;
    }
}
