/*
 * Sends a password change request through ApiUtils.updatePassword and turns its result into one of
 * two view callbacks: changePswSuccess on success, or changePswFail with the response's message on
 * failure. Apart from the activity passed to the API call and the view given to the base class,
 * the presenter keeps no state.
 */
package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.mine.contract.ChangePswContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class ChangePswPresenter extends BaseMvpPresent<ChangePswContract.View>
        implements ChangePswContract.Present{

    private RxAppCompatActivity activity;

    public ChangePswPresenter(RxAppCompatActivity activity, ChangePswContract.View view) {
        super(view);
        this.activity=activity;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void changePsw(String oldPsw,String newPsw) {
        ApiUtils.updatePassword(activity, oldPsw, newPsw, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                mvpView.changePswSuccess();
            }

            @Override
            public void onFail(BaseResponse baseResponse) {
                // The view shows whatever text getMsg returns from the failed response.
                mvpView.changePswFail(baseResponse.getMsg());
            }
        });
    }
}
