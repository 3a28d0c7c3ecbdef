/*
 * Asks the server to change a group's invite link and reports the result to the view. On success
 * the response data goes to modifyInviteLinkSuccess; on failure DefaultObserver's own onFail runs
 * first, then modifyInviteLinkFail.
 */
package com.dorratia.im.ui.contacts.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.contacts.contract.InviteLinkContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class InviteLinkPresenter extends BaseMvpPresent<InviteLinkContract.View> implements InviteLinkContract.Present {

    private RxAppCompatActivity activity;

    public InviteLinkPresenter(RxAppCompatActivity context, InviteLinkContract.View mvpView) {
        super(mvpView);
        this.activity = context;
    }

    @Override
    public void modifyInviteLink(String groupId) {
        // The result is not returned; it arrives later through the observer callbacks below.
        ApiUtils.modifyInviteLink(activity,groupId, new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                mvpView.modifyInviteLinkSuccess(response.getData());
            }

            @Override
            public void onFail(BaseResponse<String> response) {
                // Calling super keeps DefaultObserver's default failure handling before the view
                // is told; the view gets no response details.
                super.onFail(response);
                mvpView.modifyInviteLinkFail();
            }
        });
    }

    

}
