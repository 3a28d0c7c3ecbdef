/*
 * Asks the server for a call token on behalf of a view, encoding the channel name before the
 * request and handing either the token or an error message back to that view.
 */
package com.dorratia.im.ui.call.presenter;

import android.text.TextUtils;
import android.util.Base64;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.call.contract.CallContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class CallPresenter extends BaseMvpPresent<CallContract.View> implements CallContract.Present {
    private static final String TAG = CallPresenter.class.getSimpleName();

    private RxAppCompatActivity activity;

    public CallPresenter(RxAppCompatActivity activity, CallContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getRtcToken(String channelName,String userId) {
        // The channel name is sent and reported back in Base64 form
        String encodedChannelName = Base64.encodeToString(channelName.getBytes(),Base64.NO_WRAP);
        // NO_WRAP keeps the Base64 text free of line breaks; for example "abc" becomes "YWJj", and
        // that encoded form, not the raw name, is what the view receives on success.
        ApiUtils.getRtcToken(activity, encodedChannelName,userId, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                String rtcToken = response.getData();
                // A null or empty token counts as a failure, so the view's success method only
                // ever receives a non-empty token.
                if (TextUtils.isEmpty(rtcToken)) {
                    mvpView.getRtcTokenFail("token is empty!!!");
                    return;
                }
                mvpView.getRtcTokenSuccess(encodedChannelName,rtcToken);
            }

            @Override
            public void onFail(BaseResponse<String> errorResponse) {
                // The base observer's failure handling runs before the view is told, with a fixed
                // message.
                super.onFail(errorResponse);
                mvpView.getRtcTokenFail("getRtcToken fail");
            }
        });
    }

}
