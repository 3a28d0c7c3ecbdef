/*
 * Sends group-membership requests through ApiUtils with the activity and reports each outcome to
 * the view. Adding members ends in addMemberSuccess, or in addMemberFail with a message. Asking
 * which friends are already in a group ends in getFriendInGroupSuccess with the returned list, or
 * in getFriendInGroupFail.
 */
package com.dorratia.im.ui.contacts.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.contacts.contract.AddGroupMemberContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.List;

public class AddGroupMemberPresenter extends BaseMvpPresent<AddGroupMemberContract.View> implements AddGroupMemberContract.Present{

    private RxAppCompatActivity activity;

    public AddGroupMemberPresenter(RxAppCompatActivity activity, AddGroupMemberContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void addGroupMember(String groupId,String[] memberId) {
        ApiUtils.addGroupMember(activity,groupId, memberId, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                mvpView.addMemberSuccess();
            }

            @Override
            public void onError(Throwable ex) {
                // The base error handling runs first, then the view gets the exception message,
                // which can be null.
                super.onError(ex);
                mvpView.addMemberFail(ex.getMessage());
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                // Here the message comes from the server response instead of an exception.
                mvpView.addMemberFail(response.getMsg());
            }
        });
    }

    @Override
    public void getFriendInGroup(String groupId) {

        ApiUtils.friendInGroup(activity, groupId, new DefaultObserver<BaseResponse<List<String>>>() {

            @Override
            public void onSuccess(BaseResponse<List<String>> response) {
                mvpView.getFriendInGroupSuccess(response.getData());
            }

            @Override
            public void onFail(BaseResponse<List<String>> response) {
                // The view's failure callback takes no message, and an exception, as opposed to a
                // failed response, is left to the default observer's handling.
                super.onFail(response);
                mvpView.getFriendInGroupFail();
            }
        });
    }
}
