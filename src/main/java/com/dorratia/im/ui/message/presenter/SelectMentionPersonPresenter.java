/*
 * Puts the view into its loading layout, requests the members of a conversation who can be
 * mentioned, and passes the result to the view.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.dorratia.im.ui.message.contract.SelectMentionPersonContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.List;

public class SelectMentionPersonPresenter extends BaseMvpPresent<SelectMentionPersonContract.View> implements
        SelectMentionPersonContract.Presenter {
    private RxAppCompatActivity activity;

    public SelectMentionPersonPresenter(RxAppCompatActivity activity, SelectMentionPersonContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getGroupMemberList(String conversationId) {
        if (mvpView != null) {
            mvpView.showLoadingLayout();
        }
        ApiUtils.metionUserList(activity, conversationId, new DefaultObserver<BaseResponse<List<GroupMemberResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupMemberResponse>> t) {
                // The data is forwarded as received, so the view may get null when the response
                // carries none.
                if (mvpView != null) {
                    mvpView.setGroupMemberList(t.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base error handling runs first. The view then gets null, the same value it
                // can receive from a success without data, so it handles both cases with one path.
                super.onError(e);
                if (mvpView != null) {
                    mvpView.setGroupMemberList(null);
                }
            }
        });
    }
}
