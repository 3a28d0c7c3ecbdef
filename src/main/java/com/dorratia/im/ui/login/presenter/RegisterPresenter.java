/*
 * Registers a new user and reports the outcome to the view through one callback. On success it
 * stores the returned user and login names and passes the code, the data and the password the user
 * typed; on failure it passes the code, null data and the server message.
 */
package com.dorratia.im.ui.login.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.RegisterResponse;
import com.dorratia.im.ui.login.contract.RegisterContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class RegisterPresenter extends BaseMvpPresent<RegisterContract.View> implements RegisterContract.Present {

    private RxAppCompatActivity activity;

    public RegisterPresenter(RxAppCompatActivity activity, RegisterContract.View view){
        super(view);
        this.activity = activity;
    }

    @Override
    public void register(String phone, String verifyCode, String password, String userName, String inviteCode) {

        // The password parameter is captured by the observer so it can be handed back to the view
        // after a successful registration.
        ApiUtils.registerV2(activity,phone, verifyCode, password,userName,inviteCode,new DefaultObserver<BaseResponse<RegisterResponse>>() {
            @Override
            public void onSuccess(BaseResponse<RegisterResponse> response) {
                // When the server returns no data, nothing is stored and the view is not called.
                if(response.getData() != null){
                    UserInfoUtil.setUserAccount(response.getData().userName);
                    UserInfoUtil.setLoginName(response.getData().loginName);
                    if(mvpView != null){
                        mvpView.setRegisterResult(response.getCode(),response.getData(),password);
                    }
                }
            }

            @Override
            public void onFail(BaseResponse<RegisterResponse> response) {
                // Base failure handling runs first; null data tells the view the registration
                // failed, and the third argument carries the server message in place of the
                // password.
                super.onFail(response);
                if(mvpView != null){
                    mvpView.setRegisterResult(response.getCode(),null,response.getMsg());
                }
            }
        });
    }
}
