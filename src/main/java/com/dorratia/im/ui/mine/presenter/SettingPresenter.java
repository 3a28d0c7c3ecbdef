/*
 * Runs account-level setting requests through ApiUtils: logout, the moreDeviceFlag query and the
 * modifySafeCodeShow toggle. Each request receives the activity as its first argument. Results
 * reach the view through matching success and fail callbacks, and the safe-code flag is also
 * cached in UserInfoUtil.
 */
package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.mine.contract.SettingContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class SettingPresenter extends BaseMvpPresent<SettingContract.View>
        implements SettingContract.Present{
    private RxAppCompatActivity activity;

    public SettingPresenter(RxAppCompatActivity activity, SettingContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void logout() {
        ApiUtils.logout(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {

            }
        });
    }

    @Override
    public void moreDeviceFlag() {
        ApiUtils.moreDeviceFlag(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                // The Boolean is passed on without a null check, so the view can receive null when
                // the response carries no data.
                mvpView.moreDeviceFlagSuccess(response.getData());
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                super.onFail(response);
                mvpView.moreDeviceFlagFail();
            }
        });
    }

    @Override
    public void modifySafeCodeShow() {
        ApiUtils.modifySafeCodeShow(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                // When mvpView is null, both the cache write and the view callback are skipped, so
                // UserInfoUtil keeps its previous safe-code flag. Otherwise the server's value is
                // stored first and then handed to the view.
                if (mvpView != null) {
                    UserInfoUtil.setUserSafeCodeShow(response.getData());
                    mvpView.modifySafeCodeSuccess(response.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.modifySafeCodeFail();
                }
            }
        });
    }
}
