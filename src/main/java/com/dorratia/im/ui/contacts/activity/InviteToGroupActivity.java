/*
 * Opens a group chat from an invitation, joining the group first when it is not known locally.
 * init reads groupId, fromUserId and the scheme flag, then checks the local group cache. A cached
 * group opens its chat at once; otherwise a join request is sent, and its success opens the chat.
 * A missing groupId or a failed join just closes the screen, and opening the chat also finishes
 * this activity.
 */
package com.dorratia.im.ui.contacts.activity;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.activity.BaseActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.gyf.immersionbar.ImmersionBar;
import com.dorratia.im.R;
import com.hjq.toast.ToastUtils;

public class InviteToGroupActivity extends BaseActivity  {

    private String groupId;
    private GroupInfoResponse groupInfo;
    private String fromUserId;

    /**
     * Passed unchanged to the chat route as key_from_scheme; false when the extra is absent.
     */
    private boolean fromScheme = false;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }


    @Override
    public int layoutResID() {
        return R.layout.activity_invite_to_group;
    }

    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("groupId");
        fromUserId = getIntent().getStringExtra("fromUserId");
        fromScheme = getIntent().getBooleanExtra("key_from_scheme",false);
    }

    @Override
    public void init() {
        //默认状态栏字体颜色为黑色
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Extras must be read before openOrJoinGroup, which depends on groupId.
        readIntentExtras();
        openOrJoinGroup();
    }

    private void openOrJoinGroup() {
        if (TextUtils.isEmpty(groupId)) {
            finishScreen();
            return;
        }
        // A non-null result means the group is cached locally, and the chat opens without a join
        // request.
        groupInfo = GroupHelper.getInstance().getGroupInfoByGid(this, groupId);
        if (groupInfo != null) {
            openGroupChat();
        } else {
            //没有找到缓存,加入群组
            ApiUtils.joinGroup(this, fromUserId, groupId,
                    new DefaultObserver<BaseResponse<Object>>() {
                        @Override
                        public void onSuccess(BaseResponse<Object> response) {
                            onJoinGroupSuccess();
                        }

                        @Override
                        public void onFail(BaseResponse<Object> response) {
                            // The base observer's failure handling runs before the screen closes.
                            super.onFail(response);
                            finishScreen();
                        }
                    });
        }
    }


    private void finishScreen() {
        finish();
    }

    private void onJoinGroupSuccess() {
        ToastUtils.show("加入群组成功");
        openGroupChat();
    }

    /**
     * 打开群聊界面
     */
    private void openGroupChat() {
        SessionListResponse sessionResponse = new SessionListResponse();
        // groupInfo stays null after a join, so on that path the session name is left unset.
        if (null != groupInfo) {
            sessionResponse.sessionName = groupInfo.name;
        }
        sessionResponse.sessionType = 3;
        // Key, topic and receiver are all derived from groupId, so the chat can open without the
        // cached group.
        sessionResponse.sessionKey = IMUtils.getGroupMsgSessionId(groupId);
        sessionResponse.topic = IMUtils.getGroupMsgTopic(groupId);
        sessionResponse.receiveId = groupId;

        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", sessionResponse)
                .withBoolean("key_from_scheme",fromScheme)
                .navigation();
        // Finished right after navigation so that going back from the chat does not return here.
        finish();
    }
}
