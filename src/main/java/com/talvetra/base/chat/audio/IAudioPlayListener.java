package com.talvetra.base.chat.audio;

import android.net.Uri;

/**
 * 音频播放监听
 */
public interface IAudioPlayListener {
    /**
     * 开始播放
     *
     * @param audioUri 播放的音频资源对应的Uri
     */
    void onStart(Uri audioUri);

    /**
     * 停止播放
     *
     * @param audioUri 播放的音频资源对应的Uri
     */
    void onStop(Uri audioUri);

    /**
     * 播放完成
     *
     * @param audioUri 播放的音频资源对应的Uri
     */
    void onComplete(Uri audioUri);
}
