/*
 * Fetches one user's profile through ApiUtils, passing the activity along with the request, and
 * hands any returned data to the view.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.message.contract.SecurityCodeContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class SecurityCodePresenter extends BaseMvpPresent<SecurityCodeContract.View> implements SecurityCodeContract.Present {
    private RxAppCompatActivity activity;

    public SecurityCodePresenter(RxAppCompatActivity activity, SecurityCodeContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getUserInfo(String userId) {
        ApiUtils.getUserInfo(activity, userId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> t) {
                // A response without data leaves the view untouched. The view is checked for null
                // before use because this callback runs after getUserInfo has returned.
                if (t.getData() == null)
                    return;
                if (mvpView != null) {
                    mvpView.setUserInfoData(t.getData());
                }
            }
        });
    }
}
