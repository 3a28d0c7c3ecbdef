/*
 * Sends a code to a phone number and then binds that number to the account. sendCheckCode goes
 * first and carries the area code; bindPhone then submits the number, the code the user received
 * and the same area. Both calls report to the view only while it is still attached. On success,
 * bindPhone hands the number back to the view, and a failure is passed to the view as a readable
 * message.
 */
package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.mine.contract.BindEncryptPhoneContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Binds a phone number to the account: core/user/getCheckCode sends a code (checkType 0 = phone,
 * codeType 2 = binding, nationCode = area), then core/user/bindPhone submits number, code and area.
 */
public class BindEncryptPhonePresenter extends BaseMvpPresent<BindEncryptPhoneContract.View> implements BindEncryptPhoneContract.Present {

    /**
     * Phone takes checkType 0; the e-mail presenter uses 1 for the same endpoint.
     */
    private static final int CHECK_TYPE_PHONE = 0;

    private RxAppCompatActivity activity;

    public BindEncryptPhonePresenter(RxAppCompatActivity activity, BindEncryptPhoneContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void sendCheckCode(String phone, String area) {
        // The binding code type comes from the e-mail presenter, so both screens ask for the same
        // kind of code; area goes out as the nation code.
        ApiUtils.getCheckCode(activity, phone, CHECK_TYPE_PHONE, BindEncryptEmailPresenter.CODE_TYPE_BIND, area, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (mvpView != null) {
                    mvpView.sendCheckCodeSuccess();
                }
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                // The base class handles the failure first, including a null response from a
                // network error, before the view is told.
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.sendCheckCodeFail();
                }
            }
        });
    }

    @Override
    public void bindPhone(String phone, String code, String area) {
        ApiUtils.bindPhone(activity, phone, code, area, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (mvpView != null) {
                    // The number is handed back so the view can show what is now bound without
                    // loading the user record again.
                    mvpView.bindPhoneSuccess(phone);
                }
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                // As for the e-mail: only a session ended elsewhere goes to the base class.
                if (response != null && response.getCode() == DefaultObserver.StatusCode.LOGIN_EXPIRED.getCode()) {
                    // The return stops the view from also showing a bind error while the session
                    // is being closed.
                    super.onFail(response);
                    return;
                }
                if (mvpView != null) {
                    // failMessage URL-decodes the server's message, or gives a generic text when
                    // the response or its message is missing.
                    mvpView.bindPhoneFail(BindEncryptEmailPresenter.failMessage(response));
                }
            }
        });
    }
}
