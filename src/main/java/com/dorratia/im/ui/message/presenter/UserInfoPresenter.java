/*
 * Presenter for a user profile screen: it sends, accepts and deletes friend requests, loads
 * profiles and renames friends through ApiUtils. Each method makes one asynchronous call whose
 * DefaultObserver callback updates local contact storage where needed, then reports to the view.
 * Every callback checks mvpView for null, so a late result may still change storage but is never
 * reported.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.text.TextUtils;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.ui.message.contract.UserInfoContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class UserInfoPresenter extends BaseMvpPresent<UserInfoContract.View> implements UserInfoContract.Present {

    /**
     * Passed to every ApiUtils call and, in callbacks, used as the Context or ContentResolver for
     * the local database helpers.
     */
    private RxAppCompatActivity activity;

    public UserInfoPresenter(RxAppCompatActivity activity, UserInfoContract.View view) {
        super(view);
        this.activity = activity;
    }

    /**
     * Sends a friend request with the message text; the view gets true on success, or false after
     * the base class's own failure handling runs.
     */
    @Override
    public void requestNewFriend(String content,String userId) {
        ApiUtils.friendRequest(activity, userId, "", content, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                if (mvpView != null) {
                    mvpView.setRequestNewFriendResult(true);
                }
            }
            @Override
            public void onFail(BaseResponse result) {
                super.onFail(result);
                if (mvpView != null) {
                    mvpView.setRequestNewFriendResult(false);
                }
            }
        });
    }

    /**
     * Accepts a request; success hands the view the response payload, which may be null, while
     * failure reports false with no data.
     */
    @Override
    public void passNewFriend(String id,String passId) {
        ApiUtils.friendRequestPass(activity, id, passId, new DefaultObserver<BaseResponse<FriendPassResponse>>() {
            @Override
            public void onSuccess(BaseResponse<FriendPassResponse> result) {
                if (mvpView != null) {
                    mvpView.setPassNewFriendResult(true,result.getData());
                }
            }
            @Override
            public void onFail(BaseResponse<FriendPassResponse> result) {
                super.onFail(result);
                if (mvpView != null) {
                    mvpView.setPassNewFriendResult(false,null);
                }
            }
        });
    }

    /**
     * Caches the fetched profile locally before showing it; no failure handler is overridden, so
     * the view hears nothing when the request fails.
     */
    @Override
    public void getUserInfo(String userId) {
        ApiUtils.getUserInfo(activity, userId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> result) {
                // An empty payload stops here, leaving both the cache and the view untouched.
                if (result.getData() == null) {
                    return;
                }

                // 保存最新的用户信息
                UserInfoHelper.getInstance().insertContact(activity,result.getData());

                if (mvpView != null) {
                    mvpView.setUserInfoData(result.getData());
                }
            }
        });
    }

    /**
     * On server success, removes the local contact row and that user's single chat session before
     * telling the view.
     */
    @Override
    public void delFriend(String userId) {
        ApiUtils.delFriend(activity, userId, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> result) {
                ContactsHelper.getInstance().deleteContacts(activity.getContentResolver(), userId);
                ClearRecordsHelper.getInstance().delSingleSession(activity, userId, false);

                if (mvpView != null) {
                    mvpView.delFriendSuccess();
                }
            }

            // Errors arrive here rather than in onFail and pass the throwable's message, possibly
            // null, to the view.
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (mvpView != null) {
                    mvpView.delFriendFail(e.getMessage());
                }
            }
        });
    }

    @Override
    public void updateFriendInfo(UserInfoResponse userBean, String newName) {
        ApiUtils.updateFriendInfo(activity, userBean.userId, newName, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> result) {
                ContentValues contentValues = new ContentValues();
                // A blank new name falls back to the nickname: with newName empty and nickName
                // "A1", the row stores "A1" while the view still receives the empty newName.
                contentValues.put("remarkname", TextUtils.isEmpty(newName) ? userBean.nickName : newName);

                UserInfoHelper.getInstance().updateUser(activity.getContentResolver(), userBean.userId, contentValues);

                if (mvpView != null) {
                    mvpView.setUpdateFriendInfoResult(true, newName);
                }
            }

            // A thrown error reports false with a null name.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mvpView != null) {
                    mvpView.setUpdateFriendInfoResult(false, null);
                }
            }
        });
    }
}
