/*
 * Loops one raw sound resource through a single static MediaPlayer. play stops and releases any
 * current player before creating the next one, so only one sound plays at a time.
 */
package com.talvetra.lib_im.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.talvetra.net.http.utils.LogUtils;

public class MediaPlayerUtils {
    private static MediaPlayer mediaPlayer;
    private static final String TAG = MediaPlayerUtils.class.getSimpleName();

    public static void play(Context context, int rawId) {
        LogUtils.i(TAG, "play");
        stop();
        mediaPlayer = MediaPlayer.create(context, rawId);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public static void stop() {
        LogUtils.i(TAG, "stop");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Nulling the field makes a repeated stop a no-op.
        mediaPlayer = null;
    }
}
