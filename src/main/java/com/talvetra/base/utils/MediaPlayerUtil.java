/*
 * Plays audio through two Android MediaPlayer instances: a main player for caller-supplied paths
 * and a second player for short bundled asset clips chosen by an integer type. The main player is
 * created lazily by play or playSync and reset before each new source. Pause, resume, seek, volume
 * and the duration getters act on whatever that player last loaded. A weakly held listener is told
 * about pauses, stops and conflicts. The paused flag links pause to resume, and position is an int
 * kept for the caller and set back to -1 by reset.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.talvetra.net.http.utils.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerUtil {

    /**
     * Null until the first play or playSync and again after release; every control method checks
     * for null, so before that they do nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds -1 when unset; only setPosition changes it otherwise, and reset restores -1.
     */
    private int position = -1;
    /**
     * Held weakly so this object does not keep the listener alive; each notification checks both
     * the reference and its referent before calling.
     */
    private WeakReference<ConflictErrorListener> conflictListener;
    /**
     * Set only when pause actually stopped a playing player and cleared by resume, so resume after
     * a plain play does nothing.
     */
    private boolean paused;


    /**
     * Returns at once on a null or empty path. It prepares asynchronously and never calls start,
     * so starting playback is left to the prepared listener the caller passes.
     */
    public void play(String voicePath, MediaPlayer.OnCompletionListener completeListener, MediaPlayer.OnPreparedListener preparedListener){

        if(TextUtils.isEmpty(voicePath)){
            return;
        }

        if(mediaPlayer==null){
            mediaPlayer= new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Reset puts the player back to idle so a later play can set a new source;
                    // returning false lets MediaPlayer go on to call the completion listener.
                    mediaPlayer.reset();
                    return false;
                }
            });
        }else{
            // A player that already had a source must be reset to idle before setDataSource will
            // accept another.
            mediaPlayer.reset();
        }

        // Any failure, such as a bad path, is printed and swallowed, and the caller gets no
        // signal.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if(completeListener!=null){
                mediaPlayer.setOnCompletionListener(completeListener);
            }

            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepareAsync();

            if(preparedListener!=null){
                mediaPlayer.setOnPreparedListener(preparedListener);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup as play, but prepare blocks the calling thread until the source is ready and
     * start then begins playback at once.
     */
    public void playSync(String voicePath, MediaPlayer.OnCompletionListener completeListener, MediaPlayer.OnPreparedListener preparedListener){

        if(TextUtils.isEmpty(voicePath)){
            return;
        }

        if(mediaPlayer==null){
            mediaPlayer= new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayer.reset();
                    return false;
                }
            });
        }else{
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if(completeListener!=null){
                mediaPlayer.setOnCompletionListener(completeListener);
            }

            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepare();

            if(preparedListener!=null){
                mediaPlayer.setOnPreparedListener(preparedListener);
            }

            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives 0 unless playback is running, so a paused or prepared player reports 0 rather than its
     * length.
     */
    public int getDuration(){
        if (mediaPlayer == null) return 0;
        if (mediaPlayer.isPlaying()) return mediaPlayer.getDuration();
        return 0;
    }

    /**
     * The position in milliseconds, with the same rule: 0 whenever nothing is playing.
     */
    public int getCurrDuration() {
        if (mediaPlayer == null) return 0;
        if (mediaPlayer.isPlaying()) return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only forwards the type to the listener, if one is still alive; the player is not touched.
     */
    public void onConflict(int type){
        ConflictErrorListener listener = null;
        if (conflictListener != null && (listener = conflictListener.get()) != null){
            listener.onConflictError(type);
        }
    }

    /**
     * onConflictError is raised by onConflict, and onPauseListener by both pause and stop.
     */
    public interface ConflictErrorListener {
        void onConflictError(int type);
        void onPauseListener();
    }

    public void setOnConflictErrorListener(ConflictErrorListener listener){
        conflictListener = new WeakReference<>(listener);
    }

    public void pause() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()){
            ConflictErrorListener listener = null;
            if (conflictListener != null && (listener = conflictListener.get()) != null){
                // The listener hears about the pause before the player is actually paused.
                listener.onPauseListener();
            }
            mediaPlayer.pause();
            paused = true;
        }
    }

    // Only notifies the listener; the player itself is left untouched
    public void stop() {
        ConflictErrorListener listener = null;
        if (conflictListener != null && (listener = conflictListener.get()) != null){
            listener.onPauseListener();
        }
    }

    public void reset(){
        if (mediaPlayer != null){
            mediaPlayer.reset();
            position = -1;
        }
    }

    /**
     * Restarts from the paused position only if pause set the flag; otherwise it does nothing.
     */
    public void resume(){
        if (mediaPlayer != null && paused){
            mediaPlayer.start();
            paused = false;
        }
    }

    /**
     * Frees the native player; nulling it makes the next play build a fresh one, and dropping the
     * listener silences notifications until a new one is set.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        conflictListener = null;
    }

    public void seekTo(int location){
        if (mediaPlayer != null){
            mediaPlayer.seekTo(location);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPause(){
        return paused;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null){
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * A separate player for asset clips, so a clip does not disturb the main player's source or
     * state.
     */
    private MediaPlayer localPlayer;
    /**
     * Types 1, 2 and 3 select an asset file; any other type leaves the name empty.
     */
    public void playLocalMusic(Context context, int type) {
        String assetName = "";
        switch (type) {
            case 1:
                assetName = "wheel_gold_good.mp3";
                break;
            case 2:
                assetName = "wheel_rot_end_1.mp3";
                break;
            case 3:
                assetName = "wheel_rot_start.mp3";
                break;

        }
        try {
            if (localPlayer == null) {
                localPlayer = new MediaPlayer();
            }
            // Reset on every call drops any clip in progress and returns the player to idle before
            // a new source is set.
            localPlayer.reset();
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(assetName);
            localPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // setDataSource has already taken the descriptor, and MediaPlayer allows it to be
            // closed once that call returns.
            fileDescriptor.close();
            localPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtils.i("zjz","播放完成type="+type);
                }
            });
            localPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    localPlayer.reset();
                    // Returning true marks the error as handled, so the completion listener is not
                    // called, unlike with the main player.
                    return true;
                }
            });
            localPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        mp.start();
                    }
                }
            });
            localPlayer.setVolume(0.7f, 0.7f);
            if (type == 3) {
                localPlayer.setLooping(false);
            } else {
                localPlayer.setLooping(false);
            }
            // Preparation runs in the background, and the prepared listener set above starts the
            // clip when it is ready.
            localPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void resetLocalMediaPlay() {
        if (localPlayer != null) {
            localPlayer.reset();
        }
    }

    /**
     * A stopped player needs preparing again before it can play; playLocalMusic's reset and
     * prepareAsync take care of that.
     */
    public void stopLocalMediaPlay() {
        if (localPlayer != null) {
            localPlayer.stop();
        }
    }

    /**
     * After release the player is nulled, so the next playLocalMusic creates a new one.
     */
    public void releaseLocalMediaPlay() {
        if (localPlayer != null) {
            localPlayer.release();
            localPlayer.setOnCompletionListener(null);
            localPlayer.setOnErrorListener(null);
            localPlayer = null;
        }
    }

}
