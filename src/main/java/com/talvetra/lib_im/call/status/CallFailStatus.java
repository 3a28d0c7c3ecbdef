/*
 * Failed outgoing call: both callbacks end the call and no message is touched; the controller
 * resets all call data right after.
 */
package com.talvetra.lib_im.call.status;

//  呼叫失败，通知界面和服务结束通话
public class CallFailStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus {
    @Override
    public void dealActivity() {
        if (activityCallStatus != null) {
            activityCallStatus.endCall();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null) {
            serviceCallStatus.endCall();
        }
    }

    @Override
    void dealMessage() {
    }
}
