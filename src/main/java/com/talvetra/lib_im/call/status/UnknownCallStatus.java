/*
 * Fallback sub-state that closes both the call screen and the float window and leaves the call
 * message untouched. The marker interface keeps the float window hidden.
 */
package com.talvetra.lib_im.call.status;

/**
 * 未知状态
 */
public class UnknownCallStatus extends AbsCallStatus implements ICanNotShowFloatViewStatus  {

    private static final String TAG = UnknownCallStatus.class.getSimpleName();

    @Override
    public void dealActivity() {
        if (activityCallStatus != null){
            activityCallStatus.endCall();
        }
    }

    @Override
    public void dealService() {
        if (serviceCallStatus != null){
            serviceCallStatus.endCall();
        }
    }

    @Override
    public void dealMessage() {
        // 未知状态
    }
}
