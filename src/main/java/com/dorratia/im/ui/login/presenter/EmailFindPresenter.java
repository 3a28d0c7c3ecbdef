/*
 * Handles the email verification step: it asks the server to mail a check code, then verifies the
 * code the user enters. Each call goes through ApiUtils with the owning activity. Each outcome is
 * forwarded to the MVP view as a success or failure callback, and code verification also passes on
 * the server's message or data.
 */
package com.dorratia.im.ui.login.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.login.contract.EmailFindContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class EmailFindPresenter extends BaseMvpPresent<EmailFindContract.View> implements EmailFindContract.Present {
    /**
     * Passed to every ApiUtils call made by this presenter.
     */
    private RxAppCompatActivity activity;
    public EmailFindPresenter(RxAppCompatActivity activity, EmailFindContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void sendCheckCode(String email) {
        ApiUtils.getCheckCode(activity,
                email, 1, 1,
                null, new DefaultObserver<BaseResponse<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        mvpView.sendCheckCodeFail();
                    }

                    @Override
                    public void onSuccess(BaseResponse<String> response) {
                        // Only a null response is treated as failure here; onFail is not
                        // overridden, so a non-success code is left to DefaultObserver's own
                        // handling.
                        if (response == null) {
                            mvpView.sendCheckCodeFail();
                        } else {
                            mvpView.sendCheckCodeSuccess();
                        }
                    }
                });
    }

    @Override
    public void checkCode(String email, String code) {
        ApiUtils.checkCode(activity,
                email,code,1,
                null, new DefaultObserver<BaseResponse<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The throwable's message may be null, and it is passed to the view
                        // unchanged.
                        mvpView.checkCodeFail(e.getMessage());
                    }
                    @Override
                    public void onFail(BaseResponse<String> response) {
                        mvpView.checkCodeFail(response.getMsg());
                    }
                    @Override
                    public void onSuccess(BaseResponse<String> response) {
                        // The response data string is handed to the view as is, for it to use in
                        // the next step.
                        mvpView.checkCodeSuccess(response.getData());
                    }
                });
    }
}
