/*
 * Loads the signed-in user's profile and submits profile edits through ApiUtils, and reports each
 * outcome to the bound view. Each request is passed the held activity and a DefaultObserver whose
 * success, error and fail callbacks each map to one view callback. Every callback checks the view
 * for null before using it. On a successful edit, the locally stored user info is replaced before
 * the view is told.
 */
package com.dorratia.im.ui.mine.presenter;

import android.text.TextUtils;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.mine.contract.UserInfoContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class UserInfoPresenter extends BaseMvpPresent<UserInfoContract.View> implements UserInfoContract.Present {

    /**
     * Activity handed to every ApiUtils request made by this presenter.
     */
    private RxAppCompatActivity activity;

    public UserInfoPresenter(RxAppCompatActivity activity, UserInfoContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getUserInfo() {
        // Requests the profile for the id UserInfoUtil currently holds; the response's data object
        // goes to the view unchanged.
        ApiUtils.getUserInfo(activity, UserInfoUtil.getUserId(), new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                if (mvpView != null) {
                    mvpView.getUserInfoSuccess(response.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // onError handles a thrown error and onFail a response the observer judged
                // unsuccessful; each runs the superclass handler first, then reports the same
                // failure to the view.
                super.onError(e);
                if (mvpView != null) {
                    mvpView.getUserInfoFail();
                }
            }

            @Override
            public void onFail(BaseResponse<UserInfoResponse> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.getUserInfoFail();
                }
            }
        });
    }

    @Override
    public void modifyUserInfo(UserInfoResponse userInfo) {
        // Rewrites the caller's object in place before sending it, e.g. "女" becomes "FEMALE" and
        // any other non-empty text becomes "NONE"; a null or empty sex is left as it is. The
        // caller sees this change even if the request fails.
        String sex = userInfo.sex;
        if(!TextUtils.isEmpty(sex)) {
            if(sex.equals("男")) {
                userInfo.sex = "MALE";
            }
            else if(sex.equals("女")) {
                userInfo.sex = "FEMALE";
            }
            else {
                userInfo.sex = "NONE";
            }
        }

        ApiUtils.modifyUserInfo(activity, userInfo, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                // 更新本地用户信息
                UserInfoUtil.setUserInfo(userInfo);
                // The view gets the same converted object that was just stored locally, so both
                // hold the API form of sex.
                if (mvpView != null) {
                    mvpView.modifyUserInfoSuccess(userInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mvpView != null) {
                    mvpView.modifyUserInfoFail();
                }
            }

            @Override
            public void onFail(BaseResponse<Object> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.modifyUserInfoFail();
                }
            }
        });
    }
}
