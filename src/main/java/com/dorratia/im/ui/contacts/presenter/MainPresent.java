/*
 * Syncs friend, group and encryption data for the current user. For each kind, getAllAcl chooses
 * between a full paged load from page 0 and an incremental load since a query time stored per user
 * id in SPUtils. A paged load calls itself with the server's page + 1 until endFlag is set. An
 * incremental load falls back to a full paged load when the server sets pageFlag. The presenter
 * only drives these requests and never calls the view.
 */
package com.dorratia.im.ui.contacts.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.EncryptionResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.PageResponse;
import com.dorratia.im.ui.contacts.contract.MainContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * 主页
 *
 */
public class MainPresent extends BaseMvpPresent<MainContract.IMainView> implements MainContract.IMainPresent {

    /**
     * Context passed to every ApiUtils request below.
     */
    private RxAppCompatActivity activity;

    public MainPresent(RxAppCompatActivity context, MainContract.IMainView mvpView) {
        super(mvpView);
        this.activity = context;
    }

    /**
     * Each of the three sync chains starts without waiting for the others' responses.
     */
    @Override
    public void getAllAcl() {
        ////获取好友信息
        if (SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("friend_query_time") == -1) {
            // A stored time of -1 is what SPUtils.getLong returns for a missing key, so with no
            // earlier query everything is fetched page by page.
            loadFriendAclPage(0);
        } else {
            // Otherwise only changes since the stored time are requested; the time is read again
            // here instead of being reused from the check.
            loadFriendAclByTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("friend_query_time"));
        }
        ///群组
        if (SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("group_query_time") == -1) {
            loadGroupsPage(0);
        } else {
            loadGroupsByQueryTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("group_query_time"));
        }
        ///加密信息
        if (SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("encryption_query_time") == -1) {
            loadEncryptionPage(0);
        } else {
            loadEncryptionByTime(SPUtils.getInstance(UserInfoUtil.getUserId()).getLong("encryption_query_time"));
        }
    }


    /**
     * 获取所有的好友信息
     */
    private void loadFriendAclPage(int page) {
        ApiUtils.getFriendAclByPage(activity,page, new DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<FriendUserInfoResponse>> response) {
                // Example: a response with page 2 and endFlag false requests page 3, and the
                // recursion stops at the first response with endFlag true. The next page number
                // comes from the server's page field, not from a local counter.
                if (!response.getData().endFlag)
                    loadFriendAclPage(response.getData().page + 1);
            }
        });

    }

    /**
     * 按照时间获取所有的好友信息
     */
    private void loadFriendAclByTime(long time) {
        ApiUtils.getFriendAclByTime(activity,time, new DefaultObserver<BaseResponse<PageResponse<FriendUserInfoResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<FriendUserInfoResponse>> response) {
                // pageFlag true discards the incremental result and starts a full reload from page
                // 0. A null response starts nothing.
                if (response != null && response.getData().pageFlag) {
                    loadFriendAclPage(0);
                }
            }
        });
    }

    /**
     * 获取群组信息
     */
    private void loadGroupsPage(int page) {
        ApiUtils.getGroupsByPage(activity,page, new DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<GroupListResponse>> response) {
                // Same paging rule as for friends: continue with page + 1 until endFlag is true.
                if (!response.getData().endFlag)
                    loadGroupsPage(response.getData().page + 1);
            }
        });
    }

    /**
     * 按照时间获取群组信息
     */
    private void loadGroupsByQueryTime(long time) {
        ApiUtils.getGroupsByQueryTime(activity,time, new DefaultObserver<BaseResponse<PageResponse<GroupListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<GroupListResponse>> response) {
                // Same fallback as for friends: pageFlag forces a full paged reload.
                if (response != null && response.getData().pageFlag) {
                    loadGroupsPage(0);
                }
            }
        });
    }

    /**
     * 获取加密信息
     */
    private void loadEncryptionPage(int page) {
        ApiUtils.getEncryptionByPage(activity,page, new DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<EncryptionResponse>> response) {
                // Same paging rule as for friends and groups.
                if (!response.getData().endFlag) {
                    loadEncryptionPage(response.getData().page + 1);
                }
            }

            // This empty override replaces DefaultObserver's onFail. A failed encryption page
            // therefore runs none of that default handling and ends the chain without notice.
            @Override
            public void onFail(BaseResponse<PageResponse<EncryptionResponse>> response) {
            }
        });
    }

    /**
     * 按照时间获取加密信息
     */
    private void loadEncryptionByTime(long time) {
        ApiUtils.getEncryptionByQueryTime(activity,time, new DefaultObserver<BaseResponse<PageResponse<EncryptionResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<PageResponse<EncryptionResponse>> response) {
                if (response != null && response.getData().pageFlag) {
                    loadEncryptionPage(0);
                }
            }

            // A failed incremental encryption query likewise ends with no handling and no fallback
            // to a paged load.
            @Override
            public void onFail(BaseResponse<PageResponse<EncryptionResponse>> response) {
            }
        });
    }
}
