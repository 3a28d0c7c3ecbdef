package com.dorratia.im.ui.mine.presenter;

import android.text.TextUtils;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.mine.contract.BindEncryptEmailContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Binds an e-mail to the account: core/user/getCheckCode mails a code (checkType 1 = e-mail,
 * codeType 2 = binding), then core/user/bindEmail submits the address with that code.
 */
public class BindEncryptEmailPresenter extends BaseMvpPresent<BindEncryptEmailContract.View> implements BindEncryptEmailContract.Present {

    static final int CHECK_TYPE_EMAIL = 1;
    static final int CODE_TYPE_BIND = 2;

    private RxAppCompatActivity activity;

    public BindEncryptEmailPresenter(RxAppCompatActivity activity, BindEncryptEmailContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void sendCheckCode(String email) {
        ApiUtils.getCheckCode(activity, email, CHECK_TYPE_EMAIL, CODE_TYPE_BIND, null, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (mvpView != null) {
                    mvpView.sendCheckCodeSuccess();
                }
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.sendCheckCodeFail();
                }
            }
        });
    }

    @Override
    public void bindEmail(String email, String code) {
        ApiUtils.bindEmail(activity, email, code, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (mvpView != null) {
                    mvpView.bindEmailSuccess();
                }
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                // The view shows the message itself, so the base class (which toasts it) only
                // runs for a session ended elsewhere, which it turns into a logout.
                if (response != null && response.getCode() == DefaultObserver.StatusCode.LOGIN_EXPIRED.getCode()) {
                    super.onFail(response);
                    return;
                }
                if (mvpView != null) {
                    mvpView.bindEmailFail(failMessage(response));
                }
            }
        });
    }

    /**
     * The server's message, or a generic one when the request itself failed.
     */
    static String failMessage(BaseResponse<?> response) {
        if (response == null || TextUtils.isEmpty(response.getMsg())) {
            return "绑定失败";
        }
        try {
            return java.net.URLDecoder.decode(response.getMsg(), "UTF-8");
        } catch (Exception e) {
            return response.getMsg();
        }
    }
}
