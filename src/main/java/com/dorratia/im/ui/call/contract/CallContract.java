/*
 * Pairs a presenter that requests a call token for a channel and user with a view that is told
 * either the channel name and token or a failure message.
 */
package com.dorratia.im.ui.call.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class CallContract {

    public interface View extends BaseMvpContract.IVIew {

        void getRtcTokenSuccess(String channelName,String token);

        void getRtcTokenFail(String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getRtcToken(String channelName,String userId);
    }
}
