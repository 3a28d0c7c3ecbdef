// Stand-in for transferee (the app's fork): a TextureView that plays a video file or URL with the
// served ExoPlayer (exoPlayer), keeping the video's aspect ratio. When ExoPlayer cannot be built
// (its extractor module is not on the class path) exoPlayer stays null and android.media.MediaPlayer
// plays on the same surface.
package com.hitomi.tilibrary.view.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.IOException;

public class ExoVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public SimpleExoPlayer exoPlayer;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private int videoWidth;
    private int videoHeight;
    private String source;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
        } catch (LinkageError e) {
            exoPlayer = null;
        }
        if (exoPlayer != null) {
            exoPlayer.setVideoTextureView(this);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                    onVideoSize(videoSize.width, videoSize.height);
                }
            });
        } else {
            setSurfaceTextureListener(this);
        }
    }

    /** Loads a local path or URL; plays it at once when autoPlay is set. */
    public void setSource(String url, boolean autoPlay) {
        if (url == null || url.equals(source)) {
            setPlayWhenReady(autoPlay);
            return;
        }
        source = url;
        Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        if (exoPlayer != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(autoPlay);
            return;
        }
        releaseMediaPlayer();
        playWhenReady = autoPlay;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                onVideoSize(width, height);
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releaseMediaPlayer();
        }
    }

    public String getSource() {
        return source;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void destroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        releaseMediaPlayer();
    }

    private void setPlayWhenReady(boolean play) {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(play);
            return;
        }
        playWhenReady = play;
        if (mediaPlayer != null && prepared) {
            if (play && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!play && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void onVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fit();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        fit();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }
}
