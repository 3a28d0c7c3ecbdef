/*
 * Incoming-call sub-state. The constructor resolves the caller by taking the user id from the
 * stored RTC message's topic, looking it up through UserInfoHelper and putting the result on the
 * controller. dealActivity rings only when the user's invite-voice setting is 1, and the service
 * and message steps do nothing. When the base allows switchToVoice and this side started the
 * switch, it first accepts the call through a new AcceptCallStatus and then notifies both
 * callbacks. Unlike the calling and waiting states, it sends no switch message itself.
 */
package com.talvetra.lib_im.call.status;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.lib_im.R;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.AudioManagerUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MediaPlayerUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;

/**
 * 收到呼叫 子状态
 */
public class ReceivedCallStatus extends AbsSwitchToVoice {

    public static final String TAG = ReceivedCallStatus.class.getSimpleName();

    private Context context;

    public ReceivedCallStatus(Context context) {
        this.context = context;
        loadUserInfo();
    }

    private void loadUserInfo() {
        com.talvetra.lib_im.model.Message rtcMessage = mStatusController.getRtcMessage();
        // Without an RTC message, the user info on the controller is left as it was.
        if (rtcMessage==null){
            return ;
        }
        String userId = IMUtils.getIdFromTopic(rtcMessage.topic);
        UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(context, userId);
        mStatusController.setUserInfo(userInfo);
    }

    @Override
    void dealActivity() {

        //判断用户设置中是否允许声音
        int talkinvitevoice = UserInfoUtil.getUsermessagenotice().talkinvitevoice;
        // Any value other than 1 leaves the speaker route untouched and plays no ring.
        if (talkinvitevoice == 1){
            AudioManagerUtils.setEnableSpeaker(mStatusController.mHandsFree,context);
            new Handler(Looper.getMainLooper()).postDelayed(()-> playRing(),500);
        }

    }

    private void playRing(){
        MediaPlayerUtils.play(context, R.raw.call_ring);
    }

    @Override
    void dealService() {

    }

    @Override
    void dealMessage() {

    }

    @Override
    public boolean switchToVoice(Context context, boolean isSender) {
        if (!super.switchToVoice(context, isSender)){
            return false;
        }

        // Only the side that asks for the switch also accepts the call; the other side just
        // updates its views.
        if (isSender){
            mStatusController.accept(new AcceptCallStatus(context));
        }

        if (activityCallStatus != null){
            activityCallStatus.switchToVoice();
        }

        if (serviceCallStatus != null ){
            serviceCallStatus.switchToVoice();
        }

        return true;
    }
}
