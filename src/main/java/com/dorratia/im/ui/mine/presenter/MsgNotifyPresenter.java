/*
 * Loads and updates the user's message notification settings through ApiUtils, and caches each
 * non-null Usermessagenotice in UserInfoUtil before reporting to the view. getNoticeInfo fetches
 * the current settings, and noticeModify switches one named notice on or off. Both run
 * asynchronously, and the view learns the outcome only through its success or fail callbacks.
 */
package com.dorratia.im.ui.mine.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.Usermessagenotice;
import com.dorratia.im.ui.mine.contract.MsgNotifyContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class MsgNotifyPresenter extends BaseMvpPresent<MsgNotifyContract.View>
        implements MsgNotifyContract.Present{

    private RxAppCompatActivity activity;

    public MsgNotifyPresenter(RxAppCompatActivity activity, MsgNotifyContract.View view) {
        super(view);
        this.activity=activity;
    }

    @Override
    public void getNoticeInfo() {
        ApiUtils.noticeInfo(activity, new DefaultObserver<BaseResponse<Usermessagenotice>>() {
            @Override
            public void onSuccess(BaseResponse<Usermessagenotice> response) {
                Usermessagenotice usermessagenotice=response.getData();
                // A null payload is not cached, so the settings already stored in UserInfoUtil
                // stay as they are. The view is still told of success and receives the null.
                if (usermessagenotice!=null){
                    UserInfoUtil.setUsermessagenotice(usermessagenotice);
                }
                mvpView.getNoticeInfoSuccess(usermessagenotice);
            }

            @Override
            public void onFail(BaseResponse<Usermessagenotice> response) {
                super.onFail(response);
                mvpView.getNoticeInfoFail();
            }
        });
    }

    @Override
    public void noticeModify(String notice,boolean isOpen) {
        ApiUtils.noticeModify(activity, notice, isOpen, new DefaultObserver<BaseResponse<Usermessagenotice>>() {
            @Override
            public void onSuccess(BaseResponse<Usermessagenotice> response) {
                Usermessagenotice usermessagenotice=response.getData();
                if (usermessagenotice!=null){
                    UserInfoUtil.setUsermessagenotice(usermessagenotice);
                }
                // notice and isOpen are passed back on both success and failure so the view can
                // tell which switch and which requested state the result belongs to. For example,
                // a failed request for some notice with true yields noticeModifyFail with that
                // notice and true.
                mvpView.noticeModifySuccess(notice,isOpen, usermessagenotice);
            }

            @Override
            public void onFail(BaseResponse<Usermessagenotice> response) {
                super.onFail(response);
                mvpView.noticeModifyFail(notice,isOpen);
            }
        });
    }
}
