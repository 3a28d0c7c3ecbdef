/*
 * Presenter for the detail screen of one incoming friend request: it fetches the request's details
 * and accepts the request, each through one network call whose outcome is handed to the view.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.dorratia.im.ui.message.contract.NewFriendDetailContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class NewFriendDetailPresenter extends BaseMvpPresent<NewFriendDetailContract.View> implements NewFriendDetailContract.Present {

    private RxAppCompatActivity activity;

    public NewFriendDetailPresenter(RxAppCompatActivity activity, NewFriendDetailContract.View view) {
        super(view);
        this.activity = activity;
    }

    /**
     * 通过好友请求
     */
    @Override
    public void passNewFriend(String friendId, String msg) {
        // On success the view gets true with the returned data, on failure false with null, so it
        // can tell the outcomes apart by the flag.
        ApiUtils.friendRequestPass(activity, friendId, msg, new DefaultObserver<BaseResponse<FriendPassResponse>>() {

            @Override
            public void onSuccess(BaseResponse<FriendPassResponse> commonResponseBaseResponse) {
                // A callback that arrives while no view is set is skipped rather than calling a
                // null view.
                if (mvpView != null) {
                    mvpView.setPassNewFriendResult(true, commonResponseBaseResponse.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<FriendPassResponse> baseListBaseResponse) {
                super.onFail(baseListBaseResponse);
                if (mvpView != null) {
                    mvpView.setPassNewFriendResult(false, null);
                }
            }

        });
    }

    /**
     * 获取新朋友详情
     */

    @Override
    public void getNewFriendDetail(String requestId) {
        ApiUtils.friendRequestInfo(activity, requestId, new DefaultObserver<BaseResponse<FriendRequestListResponse>>() {

            @Override
            public void onSuccess(BaseResponse<FriendRequestListResponse> commonResponseBaseResponse) {
                if (mvpView != null) {
                    mvpView.setNewFriendDetailInfo(commonResponseBaseResponse.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<FriendRequestListResponse> baseListBaseResponse) {
                // Failure is reported through the same call as success, with null details, so the
                // view must accept a null argument.
                super.onFail(baseListBaseResponse);
                if (mvpView != null) {
                    mvpView.setNewFriendDetailInfo(null);
                }
            }

        });
    }

}
