/*
 * Searches users by keyword through ApiUtils.searchFriend, bound to the activity passed in, and
 * passes the response data to the view as the search result.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.SearchUserResponse;
import com.dorratia.im.ui.message.contract.AddFriendContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class AddFriendPresenter extends BaseMvpPresent<AddFriendContract.View> implements AddFriendContract.Present {


    private RxAppCompatActivity activity;


    public AddFriendPresenter(RxAppCompatActivity activity,AddFriendContract.View mvpView) {
        super(mvpView);

        this.activity =activity;
    }

    @Override
    public  void searchUser(String keyword){
        ApiUtils.searchFriend(activity, keyword, new DefaultObserver<BaseResponse<SearchUserResponse>>() {
            @Override
            public void onSuccess(BaseResponse<SearchUserResponse> baseResponse) {

                // Delivery is skipped when no view is attached at the time the reply arrives.
                if (mvpView != null) {
                    mvpView.setSearchUserResult(baseResponse.getData());
                }
            }
        });


    }



}
