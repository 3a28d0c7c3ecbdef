/*
 * Switches the device speakerphone on or off through the system AudioManager; setEnableSpeaker
 * only chooses between openSpeaker and closeSpeaker.
 */
package com.talvetra.lib_im.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtils {
    /**
     * 设置扬声器
     *
     * @param enable 等于true 开启扬声器 false 关闭扬声器
     */
    public static void setEnableSpeaker(boolean enable, Context context) {

        if (enable) {
            openSpeaker(context);
        } else {
            closeSpeaker(context);
        }
    }


    /**
     * 打开扬声器
     */
    public static void openSpeaker(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The audio mode is set to MODE_RINGTONE before the speakerphone is turned on;
        // closeSpeaker leaves the mode unchanged.
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);

        if (mAudioManager != null) {
            // Each toggle first reads isSpeakerphoneOn and calls setSpeakerphoneOn only when the
            // state would change.
            if (!mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(true);
            }
        }
    }

    /**
     * 关闭扬声器
     */
    public static void closeSpeaker(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager != null) {
            if (mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }
}
