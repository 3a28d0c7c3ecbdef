/*
 * Sends a password reset for an account through ApiUtils.modifyPassword, with the verification
 * code and the new password, and reports the result to the view. The activity given at
 * construction is passed to that call along with the observer. A thrown error hands its exception
 * message to modifyPswFail, and a failed response hands its server message there too. Success
 * calls modifyPswSuccess with no data.
 */
package com.dorratia.im.ui.login.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.login.contract.SetNewPswContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Describe 设置新密码
 */
public class SetNewPswPresenter extends BaseMvpPresent<SetNewPswContract.View> implements SetNewPswContract.Present {

    private RxAppCompatActivity activity;

    public SetNewPswPresenter(RxAppCompatActivity activity, SetNewPswContract.View mvpView) {
        super(mvpView);
        this.activity=activity;
    }

    @Override
    public void modifyPassword(String account,String code,String password) {
        ApiUtils.modifyPassword(activity,account, code, password, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onError(Throwable throwable) {
                mvpView.modifyPswFail(throwable.getMessage());
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                mvpView.modifyPswFail(response.getMsg());
            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                mvpView.modifyPswSuccess();
            }
        });
    }
}
