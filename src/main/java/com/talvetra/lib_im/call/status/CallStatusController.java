/*
 * Single process-wide controller that applies call events as guarded state transitions. Each
 * method ignores a null status, and most check the current status type before storing and running
 * the new state. Transitions that end the call then call reset, so the next call starts from a
 * null status. The NoDealMsg variants run only the activity and service steps and skip the state's
 * message handling.
 */
package com.talvetra.lib_im.call.status;

import com.talvetra.lib_im.utils.MediaPlayerUtils;
import com.talvetra.net.http.utils.LogUtils;

public class CallStatusController extends AbsCallStatusController {
    private static volatile CallStatusController instance;
    private static final String TAG = CallStatusController.class.getSimpleName();

    private CallStatusController() {
    }

    /**
     * Double-checked locking on a volatile field creates the instance at most once across threads.
     */
    public static CallStatusController getInstance() {
        if (instance == null) {
            synchronized (CallStatusController.class) {
                if (instance == null) {
                    instance = new CallStatusController();
                }
            }
        }
        return instance;
    }

    @Override
    public void calling(CallingStatus status) {
        LogUtils.d(TAG,"calling");
        if (status == null) {
            return;
        }

        // 在未被呼叫的情况下才能被呼叫
        if (mCallStatus == null) {
            setAndCallStatus(status);
        }
    }

    @Override
    public void callFail(CallFailStatus status) {
        LogUtils.d(TAG,"callFail");
        if (status == null) {
            return;
        }

        // 呼叫中的才能触发呼叫失败
        if (mCallStatus instanceof CallingStatus) {
            setAndCallStatus(status);
            reset();
        }
    }

    @Override
    public void receivedCall(ReceivedCallStatus status) {
        LogUtils.d(TAG,"receivedCall");
        if (status == null) {
            return;
        }

        // 在未被呼叫的情况下才能被收到呼叫
        if (mCallStatus == null) {
            setAndCallStatus(status);
        }
    }

    @Override
    public void waitDeal(WaitDealCallStatus status) {
        if (status == null) {
            return;
        }

        // 呼叫中的才能触发等待接通
        if (mCallStatus instanceof CallingStatus) {
            setAndCallStatus(status);
        }
    }

    @Override
    public void callTimeout(CallTimeoutStatus status) {
        if (status == null) {
            return;
        }

        // 等待接通中的才能触发呼叫超时
        if (mCallStatus instanceof WaitDealCallStatus) {
            // The timeout state runs while the call message is still set and is cleared
            // afterwards; reversing the order would leave its message step reading a null call
            // message.
            setAndCallStatus(status);
            reset();
        }
    }

    @Override
    public void callTimeoutNoDealMsg(CallTimeoutStatus status) {
        if (status == null) {
            return;
        }

        // 收到呼叫中的才能触发呼叫超时
        if (mCallStatus instanceof ReceivedCallStatus) {
            // Only the activity and service steps run, so the received call's message is neither
            // changed nor sent before reset.
            setCallStatus(status);
            mCallStatus.dealActivity();
            mCallStatus.dealService();
            reset();
        }
    }

    @Override
    public void cancel(CancelCallStatus status) {
        if (status == null) {
            return;
        }

        // 呼叫中或等待接通才能触发取消通话
        if (!(mCallStatus instanceof CallingStatus)
                && !(mCallStatus instanceof WaitDealCallStatus)) {
            return;
        }

        // 被取消过的, 不能再次被取消
        if (mCallStatus instanceof CancelCallStatus) {
            return;
        }

        setAndCallStatus(status);
        reset();
    }

    @Override
    public void cancelNoDealMsg(CancelCallStatus status) {
        // Unlike cancel, this accepts any non-null current status that is not already a cancel.
        if (status == null || mCallStatus == null) {
            return;
        }

        // 被取消过的, 不能再次被取消
        if (mCallStatus instanceof CancelCallStatus) {
            return;
        }

        setCallStatus(status);
        mCallStatus.dealActivity();
        mCallStatus.dealService();
        reset();
    }

    @Override
    public void accept(AcceptCallStatus status) {
        if (status == null) {
            return;
        }

        // 只能接受等待接通和已收到呼叫的电话
        if (!(mCallStatus instanceof WaitDealCallStatus)
                && !(mCallStatus instanceof ReceivedCallStatus)) {
            return;
        }

        setAndCallStatus(status);
        // Playback stops after the accepted state runs, and the call data is kept because the call
        // continues.
        MediaPlayerUtils.stop();
    }

    @Override
    public void reject(RejectCallStatus status) {
        if (status == null) {
            return;
        }

        // 只能对收到呼叫的电话触发拒接任务
        if (!(mCallStatus instanceof ReceivedCallStatus)) {
            return;
        }

        setAndCallStatus(status);
        reset();
    }

    @Override
    public void rejectNoDealMsg(RejectCallStatus status) {
        // There is no current-status check here: the reject steps run and the state resets from
        // whatever status was set, including none.
        if (status == null) {
            return;
        }

        setCallStatus(status);
        mCallStatus.dealActivity();
        mCallStatus.dealService();
        reset();
    }

    @Override
    public void hangUp(HangUpCallStatus status) {
        if (status == null) {
            return;
        }

        if (!(mCallStatus instanceof AcceptCallStatus)) {
            return;
        }

        // 通话中的电话才能触发挂机
        AcceptCallStatus acceptCallStatus = (AcceptCallStatus) mCallStatus;
        // 挂机时, 要记录通话时长
        status.setCallDuration(acceptCallStatus.getCallDuration());
        acceptCallStatus.cancelTimer();
        setAndCallStatus(status);
        reset();
    }

    @Override
    public void hangUpNoDealMsg(HangUpCallStatus status) {
        if (status == null) {
            return;
        }

        // 通话中的电话才能触发对方挂机
        if (mCallStatus instanceof AcceptCallStatus) {
            ((AcceptCallStatus) mCallStatus).cancelTimer();
            // No reset follows, so the call data and the hang-up status remain until something
            // else resets the controller.
            setCallStatus(status);
            mCallStatus.dealActivity();
            mCallStatus.dealService();
        }
    }

    @Override
    public void answered(AnsweredCallStatus status) {
        if (status == null) {
            return;
        }

        // Answered and unknown events apply in every state, including when no call is in progress.
        setAndCallStatus(status);
        reset();
    }

    @Override
    public void otherBusy(OtherBusyCallStatus status) {
        if (status == null) {
            return;
        }

        // 等待接通的电话才可以触发正忙
        if (mCallStatus instanceof WaitDealCallStatus) {
            setAndCallStatus(status);
            reset();
        }
    }

    @Override
    public void unknwon(UnknownCallStatus status) {
        if (status == null) {
            return;
        }

        setAndCallStatus(status);
        reset();
    }
}
