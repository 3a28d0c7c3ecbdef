package com.talvetra.base.chat.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice clip at a time. Starting a clip stops the one playing (its listener gets
 * onStop); the listener of a clip gets onStart, then onComplete or onStop.
 */
public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener playListener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plays the clip at uri; null context or uri does nothing. A clip that cannot be opened is
     * reported with onStop.
     */
    public synchronized void startPlay(Context context, Uri uri, IAudioPlayListener listener) {
        if (context == null || uri == null) {
            return;
        }
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playingUri = uri;
        playListener = listener;
        player.setOnCompletionListener(mp -> finish(mp, true));
        player.setOnErrorListener((mp, what, extra) -> {
            finish(mp, false);
            return true;
        });
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(context.getApplicationContext(), uri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            finish(player, false);
            return;
        }
        if (listener != null) {
            listener.onStart(uri);
        }
    }

    /**
     * Stops the clip playing, if any; its listener gets onStop.
     */
    public synchronized void stopPlay() {
        if (mediaPlayer != null) {
            finish(mediaPlayer, false);
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null;
    }

    public synchronized Uri getPlayingUri() {
        return playingUri;
    }

    private synchronized void finish(MediaPlayer player, boolean completed) {
        if (player != mediaPlayer) {
            player.release();
            return;
        }
        Uri uri = playingUri;
        IAudioPlayListener listener = playListener;
        mediaPlayer = null;
        playingUri = null;
        playListener = null;
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        player.release();
        if (listener != null) {
            if (completed) {
                listener.onComplete(uri);
            } else {
                listener.onStop(uri);
            }
        }
    }
}
