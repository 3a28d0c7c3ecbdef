/*
 * Gives vibration and/or a bundled sound for a new message, based on the user's notice settings.
 * Calls are throttled by the static lastPlayTime.
 */
package com.talvetra.base.utils;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.talvetra.base.R;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.Usermessagenotice;

public class MessageNoticeUtil {
    private static long lastPlayTime = 0;

    public static void playNewMessage(Activity context) {
        long currentTime = System.currentTimeMillis();
        // Calls within 1500 ms of the last accepted one are dropped. For example, calls at 0, 1000
        // and 1600 ms play at 0 and 1600. lastPlayTime is updated even when the settings mute both
        // outputs.
        if (currentTime - lastPlayTime < 1500) return;

        Usermessagenotice usermessagenotice = UserInfoUtil.getUsermessagenotice();
        // Null settings, or allnotice other than 1, suppress both vibration and sound.
        if (usermessagenotice != null && usermessagenotice.allnotice == 1 && usermessagenotice.noticeshake == 1) {
            vibrate(context);
        }

        if (usermessagenotice != null && usermessagenotice.allnotice == 1 && usermessagenotice.noticevoice == 1) {
            playRingtone(context);
        }
        lastPlayTime = currentTime;
    }

    private static void playRingtone(Activity context) {
        // Builds an android.resource URI for the raw sound bundled in this package.
        Uri ringUri = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.msg_voice);
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringUri);
        ringtone.play();
    }

    private static void vibrate(Activity context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 200, 100, 150}; // 静止 震动 静止 震动
        if (vibrator != null) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(pattern, -1);
        }
    }

}
