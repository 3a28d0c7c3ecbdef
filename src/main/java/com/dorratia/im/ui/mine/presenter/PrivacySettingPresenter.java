/*
 * Sends each privacy toggle request through ApiUtils and keeps the caller's SwitchButton and the
 * values cached in UserInfoUtil in step with the answer. Each method takes the switch in question.
 * Its callback either sets that switch to the Boolean the server returned and stores that value,
 * or flips the switch back on failure. Switch updates use setCheckedNoEvent, which changes the
 * state without firing the switch's change listener.
 */
package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.mine.contract.PrivacySettingContract;
import com.kyleduo.switchbutton.SwitchButton;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class PrivacySettingPresenter extends BaseMvpPresent<PrivacySettingContract.View>
        implements PrivacySettingContract.Present{

    private RxAppCompatActivity activity;

    public PrivacySettingPresenter(RxAppCompatActivity activity, PrivacySettingContract.View view) {
        super(view);
        this.activity=activity;
    }

    @Override
    public void messageReadBack(SwitchButton switchButton) {
        ApiUtils.messageReadBack(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                // Success needs both a response and non-null data. Otherwise settingFail is
                // reported and neither the switch nor UserInfoUtil changes.
                if (response!=null&&
                        response.getData()!=null){

                    if (switchButton!=null){
                        switchButton.setCheckedNoEvent(response.getData());
                    }
                    UserInfoUtil.setMessagereadback(response.getData());
                    mvpView.settingSuccess();
                }else{
                    mvpView.settingFail();
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                super.onFail(response);
                if (switchButton!=null){
                    // Inverting the current state restores the prior one when the switch shows a
                    // freshly tapped value: a tap to on (true) becomes off (false). No server
                    // value exists here, so nothing is stored.
                    switchButton.setCheckedNoEvent(!switchButton.isChecked());
                }
                mvpView.settingFail();
            }
        });
    }

    @Override
    public void modifyOnlineShow(SwitchButton switchButton) {
        ApiUtils.modifyOnlineShow(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                if (response!=null&&
                        response.getData()!=null){
                    if (switchButton!=null){
                        switchButton.setCheckedNoEvent(response.getData());
                    }
                    UserInfoUtil.setOnlineshow(response.getData());
                    mvpView.settingSuccess();
                }else{
                    mvpView.settingFail();
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                super.onFail(response);
                if (switchButton!=null){
                    switchButton.setCheckedNoEvent(!switchButton.isChecked());
                }
                mvpView.settingFail();
            }
        });
    }

    @Override
    public void modifyFriendApplyMethod(SwitchButton switchButton,int type) {
        ApiUtils.modifyFriendApplyMethod(activity, type, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                if (response!=null&&
                        response.getData()!=null){
                    if (switchButton!=null){
                        switchButton.setCheckedNoEvent(response.getData());
                    }
                    // Any type outside 1 to 4 stores nothing, but the switch is still updated and
                    // settingSuccess is still reported. For example, type 3 with data true calls
                    // setAllowWayQrcode(true) and then settingSuccess.
                    switch (type){
                        case 1:
                            UserInfoUtil.setAllowWayId(response.getData());
                            break;
                        case 2:
                            UserInfoUtil.setAllowWayGroup(response.getData());
                            break;
                        case 3:
                            UserInfoUtil.setAllowWayQrcode(response.getData());
                            break;
                        case 4:
                            UserInfoUtil.setAllowWayCard(response.getData());
                            break;
                    }
                    mvpView.settingSuccess();
                }else{
                    mvpView.settingFail();
                }
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                super.onFail(response);
                if (switchButton!=null){
                    switchButton.setCheckedNoEvent(!switchButton.isChecked());
                }
                mvpView.settingFail();
            }
        });
    }
}
