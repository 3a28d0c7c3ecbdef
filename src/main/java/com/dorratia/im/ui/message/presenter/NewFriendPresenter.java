/*
 * Loads friend requests for the new-friends screen and sends each result to the view. On page 0,
 * the requests are reordered so that pending ones come first, and they replace the list. Later
 * pages are appended. An empty first page or a failed call shows the empty layout.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.dorratia.im.ui.message.contract.NewFriendContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新的朋友的Presenter层
 *
 */
public class NewFriendPresenter extends BaseMvpPresent<NewFriendContract.View<FriendRequestListResponse>> implements NewFriendContract.Present {

    private RxAppCompatActivity activity;

    /**
     * 是否显示过加载View
     */
    private boolean loadingShown;

    public NewFriendPresenter(RxAppCompatActivity activity, NewFriendContract.View<FriendRequestListResponse> mvpView) {
        super(mvpView);
        this.activity = activity;
        this.loadingShown = false;
    }


    @Override
    public void getNewFriendList() {
        // Only the first call shows the full-screen loading layout. Later refreshes and page loads
        // leave the current content visible.
        if (!loadingShown) {
            mvpView.showLoadingLayout();
            loadingShown = true;
        }
        ApiUtils.friendRequestList(activity, new DefaultObserver<BaseResponse<List<FriendRequestListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<FriendRequestListResponse>> response) {
                // The view may have been detached by the time the response arrives, so each
                // callback checks it first.
                if (mvpView != null) {
                    // An empty page means "nothing at all" only on page 0. An empty later page
                    // still goes to loadMore, with an empty list.
                    if (response.getData().size() != 0 || mvpView.getPageNo() != 0) {
                        if (mvpView.getPageNo() == 0) {
                            mvpView.showContentLayout();
                            mvpView.refreshUI(sortByStatus(response.getData()));
                        } else {
                            mvpView.loadMore(response.getData());
                        }
                    } else {
                        mvpView.showEmptyLayout();
                    }
                }
            }

            @Override
            public void onFail(BaseResponse<List<FriendRequestListResponse>> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.showEmptyLayout();
                }
            }
        });
    }

    /**
     * 根据状态来进行排序，已经处理过的会排在最后面
     */
    private List<FriendRequestListResponse> sortByStatus(List<FriendRequestListResponse> responses) {
        List<FriendRequestListResponse> temp = new ArrayList<>();
        // Reorders the response's own list in place. Entries with a non-zero status are removed in
        // order and appended again, so A(1), B(0), C(2), D(0) becomes B, D, A, C. The list must
        // support Iterator.remove.
        for (Iterator<FriendRequestListResponse> iterator = responses.iterator(); iterator.hasNext(); ) {
            FriendRequestListResponse requestListResponse = iterator.next();
            if (requestListResponse.status != 0) {
                temp.add(requestListResponse);
                iterator.remove();
            }
        }
        responses.addAll(temp);
        return responses;
    }

}
