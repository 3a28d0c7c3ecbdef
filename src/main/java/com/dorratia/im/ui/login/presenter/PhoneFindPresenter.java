/*
 * Sends a check code to a phone and then verifies the code the user enters, reporting success or
 * failure of each step to the view. Both calls pass the caller's randomTicket through to the
 * server unchanged.
 */
package com.dorratia.im.ui.login.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.login.contract.PhoneFindContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class PhoneFindPresenter extends BaseMvpPresent<PhoneFindContract.View> implements PhoneFindContract.Present {

    private RxAppCompatActivity activity;

    public PhoneFindPresenter(RxAppCompatActivity activity,PhoneFindContract.View view){
        super(view);
        this.activity = activity;
    }

    @Override
    public void sendCheckCode(String phone, String randomTicket) {
        // The constants 0 and 1 are passed to the server as they stand.
        ApiUtils.getCheckCode(activity, phone, 0, 1, randomTicket, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onError(Throwable e) {
                // onError is overridden without calling super, so the view's failure callback is
                // the only handling of a transport error.
                mvpView.sendCheckCodeFail();
            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                // A null response counts as a failed send.
                if(response == null){
                    mvpView.sendCheckCodeFail();
                    return;
                }
                mvpView.sendCheckCodeSuccess();
            }
            });

    }

    @Override
    public void checkCode(String phone, String checkCode, String randomTicket) {
        // Failures arrive by two paths: transport errors give the throwable's message, server
        // rejections give the response message; on success the response data string goes to the
        // view.
        ApiUtils.checkCode(activity, phone, checkCode, 0, randomTicket, new DefaultObserver<BaseResponse<String>>() {

            @Override
            public void onError(Throwable e) {
                mvpView.checkCodeFail(e.getMessage());
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                mvpView.checkCodeFail(response.getMsg());
            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                mvpView.checkCodeSuccess(response.getData());
            }
        });
    }

}
