/*
 * Lists incoming friend requests in a pull-to-refresh vertical list, loaded by the presenter on
 * start and on every refresh. When opened with a positive "newFriendNum" extra, it first sends a
 * friend-request message to all devices of the current user. It then deletes the friend-request
 * conversation and pushes a timestamp to the red-number LiveData. Tapping a row opens the
 * requester's user-info page. Tapping the status view of a pending request opens the detail page
 * and passes the row position along. A NewFriendEvent carrying that position marks the row as
 * status 1 and redraws it.
 */
package com.dorratia.im.ui.message.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.event.NewFriendEvent;
import com.talvetra.base.livedata.UpdateNewFriendRedNumLiveData;
import com.talvetra.base.mvp.activity.BaseRecyclerViewActivity;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.NewFriendAdapter;
import com.dorratia.im.ui.message.contract.NewFriendContract;
import com.dorratia.im.ui.message.presenter.NewFriendPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFriendActivity extends BaseRecyclerViewActivity<FriendRequestListResponse,
        NewFriendPresenter> implements NewFriendContract.View<FriendRequestListResponse> {

    @Override
    public int rootLayoutBackgroundColor() {
        // Returns the colour resource id, while backGroundColor below returns the resolved colour
        // value.
        return R.color.color_background;
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_background);
    }

    @Override
    public NewFriendPresenter ProvidePresent() {
        return new NewFriendPresenter(this, this);
    }

    @Override
    public void onDataRefresh() {
        // A refresh asks for the whole request list again.
        getPresent().getNewFriendList();
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra defaults to 0, which skips the whole notification block.
        int newFriendNum = getIntent().getIntExtra("newFriendNum", 0);
        if(newFriendNum > 0){//存在新好友数时，发送好友请求消息并清除好友请求会话
            // The message carries this device's id, the current user as sender and session type 1.
            Message message = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(this))
                    .setSenderId(UserInfoUtil.getUserId())
                    .setSessionType(1)
                    .build().createFriendReqMessage();
            // The topic is built from the current user id; for user id 42 it is
            // "user/all/device/42".
            IMManager.getInstance().sendMessage("user/all/device/" + UserInfoUtil.getUserId(), message);
            ConversationsHelper.getInstance().deleteFriendResConversation(getContentResolver());
            // The current time is used so each update gives observers a value different from the
            // last one.
            UpdateNewFriendRedNumLiveData.getInstance().setValue(System.currentTimeMillis());
        }
        // The list is loaded whether or not the notification block ran.
        getPresent().getNewFriendList();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.title_new_friend);
    }

    @Override
    public boolean enableRefresh() {
        // Turning refresh on is what lets onDataRefresh be triggered.
        return true;
    }

    @Override
    public NewFriendAdapter getAdapter() {
        return new NewFriendAdapter(this);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean useEventBus() {
        // onNewFriendEventBus below depends on EventBus being enabled for this screen.
        return true;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    /**
     * 更新好友
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFriendEventBus(NewFriendEvent event) {
        // Runs on the main thread. The event's position must be a valid index into the adapter's
        // current data; -1 means no row to update.
        if (mAdapter != null) {
            if (mAdapter instanceof NewFriendAdapter) {
                int position = event.position;
                if (position != -1) {
                    ((FriendRequestListResponse) ((NewFriendAdapter) mAdapter).getData().get(position)).status = 1;
                    // Only the changed row is rebound, not the whole list.
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        NewFriendAdapter newFriendAdapter = (NewFriendAdapter) adapter;
        // A request without user info, or with a null or empty user id, yields "" so the route
        // always gets a non-null string.
        UserInfoResponse userInfoResponse = ((FriendRequestListResponse) newFriendAdapter.getData().get(position)).userInfoResponse;
        String userId = userInfoResponse == null ? "" : userInfoResponse.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        // isFriend is true only for status 1; the request id is passed as well, so the target page
        // can refer to this request.
        ARouter.getInstance().build("/app/activity/userInfo")
                .withBoolean("isFriend", ((FriendRequestListResponse) newFriendAdapter.getData().get(position)).status == 1)
                .withString("userId", userId)
                .withString("requestId", ((FriendRequestListResponse) newFriendAdapter.getData().get(position)).id)
                .navigation();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int i = view.getId();
        // Only clicks on the status view are handled; other child views are ignored.
        if (i == R.id.tv_status) {
            NewFriendAdapter newFriendAdapter = (NewFriendAdapter) adapter;
            // Only requests with a non-empty id and status 0 open the detail page. The position is
            // passed so a later NewFriendEvent can update this row.
            if (!TextUtils.isEmpty(((FriendRequestListResponse) newFriendAdapter.getData().get(position)).id)
                    && ((FriendRequestListResponse) newFriendAdapter.getData().get(position)).status == 0) {
                ARouter.getInstance().build("/app/activity/newFriendDetail")
                        .withString("requestId", ((FriendRequestListResponse) newFriendAdapter.getData().get(position)).id)
                        .withInt("position", position)
                        .navigation();
            }
        }
    }
}
