/*
 * Shows a group's card (avatar, name and member count) and lets the user either join the group or
 * open its chat. initView relies on groupId having been read by initIntentData. It first draws the
 * locally stored group record, whose presence decides which button appears, then asks the
 * presenter for fresh info, which arrives through getGroupInfoSuccess. Joining shows a loading
 * dialog and calls the presenter. On success it continues into enterGroup, which builds a group
 * session, routes to the chat screen and closes this card.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.GroupCardContract;
import com.dorratia.im.ui.message.presenter.GroupCardPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;

/**
 * 群名片
 * @parames
 *　groupId  群组id
 *　fromUserId 来源用户id
 */
public class GroupCardActivity extends BaseUIActivity<GroupCardPresenter> implements  GroupCardContract.View {

    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.tv_group_name)
    TextView tvGroupName;
    @BindView(R.id.tv_group_members)
    TextView tvGroupMembers;
    @BindView(R.id.btn_join_group)
    Button btnJoinGroup;
    @BindView(R.id.btn_enter_group)
    Button btnEnterGroup;

    /**
     * Both ids come from intent extras and are null when the launcher did not supply them.
     */
    private String groupId;
    private String fromUserId;
    private LoadingDialog loadingDialog;
    /**
     * Starts as the local record and is replaced by the presenter's result; while null,
     * showGroupInfo draws nothing.
     */
    private GroupInfoResponse groupInfo;

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancel and drop the dialog so it does not outlive this activity's window.
        if(loadingDialog!=null){
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public GroupCardPresenter ProvidePresent() {
        return new GroupCardPresenter(this, this);
    }

    @Override
    public void getGroupInfoSuccess(GroupInfoResponse groupInfoResponse) {
        // A null response is ignored, so the locally cached card stays on screen.
        if(groupInfoResponse!=null){
            this.groupInfo = groupInfoResponse;
            showGroupInfo();
        }

    }

    @Override
    public void getGroupInfoFail() {

    }

    @Override
    public void joinGroupSuccess() {
        // loadingDialog is set here because showLoadingDialog creates and shows it before
        // every join request.
        loadingDialog.dismiss();
        enterGroup();
    }

    @Override
    public void joinGroupFail() {
        // Only the dialog closes; the join button stays visible so the user can try again.
        loadingDialog.dismiss();
    }

    @Override
    public void initIntentData() {
        groupId = getIntent().getStringExtra("groupId");
        fromUserId = getIntent().getStringExtra("fromUserId" );
    }

    @Override
    public void initView() {
        setDivideLine(true);
        // Membership is judged only by whether a local record exists, and button visibility is set
        // only here; a later network result does not switch the buttons.
        groupInfo = GroupHelper.getInstance().getGroupInfoByGid(GroupCardActivity.this,groupId);
        if(groupInfo != null) {
            btnEnterGroup.setVisibility(View.VISIBLE);
        }else {
            btnJoinGroup.setVisibility(View.VISIBLE);
        }
        showGroupInfo();
        // Refresh from the network even when a local copy exists; the result redraws the card via
        // getGroupInfoSuccess.
        getPresent().getGroupInfo(groupId);
    }

    @Override
    public void initData() {
       // Redraws from whatever groupInfo holds, so repeated calls are harmless.
       showGroupInfo();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_card;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.group_card);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }

    private void showGroupInfo() {
        if(groupInfo != null){
            ImageLoaderUtil.loadGroupHeader(groupInfo.gid,
                    ObjectKeyUtils.getThumbnailByOriginal(groupInfo.portrait),
                    ivAvatar);
            tvGroupName.setText(groupInfo.name);
            // For example, a membercount of 12 is shown as "12位成员".
            tvGroupMembers.setText(groupInfo.membercount+"位成员");
        }
    }

    //加入群组
    @OnClick(R.id.btn_join_group)
    public void joinGroup() {
        showLoadingDialog();
        getPresent().joinGroup(fromUserId,groupId);
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused for every join attempt, so its text is set only on
        // first use.
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText("加入群组中...");
        }
        loadingDialog.show();
    }

    //进群
    @OnClick(R.id.btn_enter_group)
    public void enterGroup() {
        // Only sessionName depends on groupInfo; the key, topic and receiver are all derived from
        // groupId, so entering works even with no group info.
        SessionListResponse sessionInfo = new SessionListResponse();
        if(groupInfo != null){
            sessionInfo.sessionName = groupInfo.name;
        }
        sessionInfo.sessionType = 3;
        sessionInfo.sessionKey = IMUtils.getGroupMsgSessionId(groupId);
        sessionInfo.topic =  IMUtils.getGroupMsgTopic(groupId);
        sessionInfo.receiveId = groupId;

        ARouter.getInstance().build("/app/activity/chat")
                .withParcelable("parcelableData",sessionInfo)
                .navigation();
        // Closing the card means pressing back from the chat does not return here.
        finish();
    }

}
