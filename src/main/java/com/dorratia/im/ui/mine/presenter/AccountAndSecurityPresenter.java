package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.mine.contract.AccountAndSecurityContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Loads the current user's own record (core/user/info) so the screen can show which e-mail and
 * phone are bound.
 */
public class AccountAndSecurityPresenter extends BaseMvpPresent<AccountAndSecurityContract.View> implements AccountAndSecurityContract.Present {

    private RxAppCompatActivity activity;

    public AccountAndSecurityPresenter(RxAppCompatActivity activity, AccountAndSecurityContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getUserInfo() {
        ApiUtils.getUserInfo(activity, UserInfoUtil.getUserId(), new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                if (mvpView == null) {
                    return;
                }
                // A success without data counts as a failure, since the view reads its fields.
                if (response.getData() == null) {
                    mvpView.onUserInfoFail();
                } else {
                    mvpView.onUserInfoSuccess(response.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<UserInfoResponse> response) {
                // Network errors arrive here too, with a null response.
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.onUserInfoFail();
                }
            }
        });
    }
}
