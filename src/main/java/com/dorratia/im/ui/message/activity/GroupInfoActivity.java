/*
 * Renders a group's settings page and sends each setting change to the presenter, whose callbacks
 * update the page. The intent supplies a parcelled group snapshot and sensitive words, and
 * `groupId` taken from that snapshot filters every later update. A header view holds the name,
 * avatar, member grid, switches and action rows, and it sits as the only header of a vertical
 * list. `initData` asks the presenter for fresh group info, and success then requests the member
 * list. Each switch toggle shows the shared loading dialog and calls the presenter, and the result
 * callback sets the switch without firing its listener. LiveData and EventBus updates from other
 * screens are applied only when they carry this group's id.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.base.event.GroupSensitiveEvent;
import com.talvetra.base.event.SessionSilenceEvent;
import com.talvetra.base.event.SetManagerEvent;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.livedata.UpdateGroupLiveData;
import com.talvetra.base.livedata.UpdateGroupMembersLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.ShortCutUtils;
import com.talvetra.custom.utils.CTimeUtil;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.talvetra.net.http.response.GroupNotice;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.LaunchActivity;
import com.dorratia.im.ui.message.contract.GroupInfoContract;
import com.dorratia.im.ui.message.presenter.GroupInfoPresenter;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.tools.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every header row and as the contract view that receives all
 * presenter results.
 */
public class GroupInfoActivity extends BaseUIActivity<GroupInfoPresenter> implements View.OnClickListener, GroupInfoContract.View {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();
    @BindView(R.id.rv_group_info)
    RecyclerView mRvGroupInfo;
    /**
     * Not bound by ButterKnife, because it lives in the header view; `inflateHeaderView` assigns
     * it.
     */
    TextView groupNameView;

    private View headerView, groupLinkBar, groupInfoBar, burningView, titleBarAction;
    private RecyclerView memberRecyclerView;
    private TextView groupLinkView, memberCountView;
    private ImageView qrCodeView, groupEnterIcon, avatarView;
    private SwitchButton infoNotifySwitch, saveGroupSwitch, disableTalkSwitch, protectSwitch, sessionTopSwitch;
    private RelativeLayout disableTalkLayout, searchRecordsLayout;
    private TextView announceContent, groupAdminSet, groupInfoSet, groupManage, lookAllMember, burningTimeView;

    /**
     * Both adapters use the same item class. `memberAdapter` fills the 5-column grid inside the
     * header, and `infoAdapter` backs the outer list, which in this code receives only the header
     * view.
     */
    private GroupMemberAdapter2 memberAdapter, infoAdapter;
    /**
     * Each dialog is created on first use, reused on later taps, and cancelled and nulled in
     * `onDestroy`.
     */
    private DeleteDialog clearRecordsDialog, deleteExitDialog, deleteDialog;
    /**
     * One loading dialog serves every request and is created by `showLoading`. The result
     * callbacks dismiss it without a null check, so a request must go through `showLoading` before
     * its callback can arrive.
     */
    private LoadingDialog loadingDialog;
    private PickerScrollView burningTimePicker;
    private PopupWindow morePopupWindow;
    /**
     * Stays empty when the intent carries no group. In that case `bindGroupInfo` and
     * `refreshMemberCount` ignore every update, because no gid equals the empty string.
     */
    private String groupId = "";
    /**
     * Current snapshot of the group. `bindGroupInfo` and `onGroupInfoSuccess` replace it, and the
     * toggle callbacks change its fields in place so the next request reads the new state.
     */
    private GroupInfoResponse groupInfo;
    /**
     * Forwarded to the group-manage screen and replaced by `GroupSensitiveEvent`s for this group.
     */
    private String sensitiveWords;

    @Override
    public GroupInfoPresenter ProvidePresent() {
        return new GroupInfoPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_info;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    /**
     * Releases every popup, dialog and the picker so none outlives the activity.
     * `BottomShowPopup.destroy()` is called because that popup keeps static state, as
     * `mContentView` shows below.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissMorePopup();
        if (clearRecordsDialog != null) {
            clearRecordsDialog.cancel();
            clearRecordsDialog = null;
        }
        if (deleteExitDialog != null) {
            deleteExitDialog.cancel();
            deleteExitDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (burningTimePicker != null) {
            burningTimePicker.destroy();
            burningTimePicker = null;
        }
        BottomShowPopup.destroy();
    }

    /**
     * The header must be inflated first, since `bindGroupInfo` writes into header views; a null
     * snapshot makes the bind return at once.
     */
    @Override
    public void initView() {
        inflateHeaderView();
        bindGroupInfo(groupInfo);

    }

    /**
     * Reads the parcelled snapshot and the sensitive words; `groupId` is derived from the
     * snapshot, so the snapshot alone decides which group this page follows.
     */
    @Override
    public void initIntentData() {
        super.initIntentData();
        groupInfo = getIntent().getParcelableExtra("group_info");
        sensitiveWords = getIntent().getStringExtra("sensitiveWords");
        if (groupInfo != null) {
            groupId = groupInfo.gid;
        }
    }

    /**
     * The loading dialog shown here is dismissed by `onGroupInfoFail`, or on the success path by
     * `onGroupUserListSuccess` when the presenter passes `loadingState` true. Both observers are
     * bound to this activity's lifecycle, so they stop with it.
     */
    @Override
    public void initData() {
        showLoading(getString(R.string.group_info_loading));
        getPresent().groupInfo(groupId);
        UpdateGroupLiveData.getInstance().observe(this, this::refreshGroupInfo);
        UpdateGroupMembersLiveData.getInstance().observe(this, this::onMembersUpdated);
    }

    private void refreshGroupInfo(GroupInfoResponse data) {
        bindGroupInfo(data);
    }

    private void onMembersUpdated(String gid) {
        refreshMemberCount(gid);
    }

    /**
     * Shared LiveData carries updates for any group, so null snapshots and other gids are dropped
     * before anything is stored. Flag mapping: `messageflag` 1 means notifications on, `saveflag`
     * 1 means saved, `status` 2 means talk disabled, `protectionMode` 1 means protected, and `top`
     * is used as is.
     */
    private void bindGroupInfo(GroupInfoResponse groupInfo) {
        if (groupInfo == null){
            return;
        }
        // `gid` of the incoming snapshot must be non-null, or this comparison throws.
        if (!groupInfo.gid.equals(this.groupId)){
            return;
        }
        this.groupInfo = groupInfo;
        ImageLoaderUtil.loadGroupHeader(this.groupInfo.gid, ObjectKeyUtils.getThumbnailByOriginal(this.groupInfo.portrait), avatarView);
        groupNameView.setText(this.groupInfo.name);
        memberCountView.setText(this.groupInfo.membercount + "位成员");
        burningTimeView.setText(CTimeUtil.snapTimeFormat(groupInfo.snapchatSecond));
        if (this.groupInfo != null) {
            // The checked state is set without an event before the listener is attached, so
            // binding never starts a server request.
            infoNotifySwitch.setCheckedNoEvent(this.groupInfo.messageflag == 1);
            infoNotifySwitch.setOnCheckedChangeListener(this::onMessageFlagCheckedChanged);
            saveGroupSwitch.setCheckedNoEvent(this.groupInfo.saveflag == 1);
            saveGroupSwitch.setOnCheckedChangeListener(this::onSaveFlagCheckedChanged);
            disableTalkSwitch.setCheckedNoEvent(this.groupInfo.status == 2);
            disableTalkSwitch.setOnCheckedChangeListener(this::onDisableTalkCheckedChanged);
            protectSwitch.setCheckedNoEvent(this.groupInfo.protectionMode == 1);
            protectSwitch.setOnCheckedChangeListener(this::onProtectCheckedChanged);
            sessionTopSwitch.setCheckedNoEvent(this.groupInfo.top);
            sessionTopSwitch.setOnCheckedChangeListener(this::onTopCheckedChanged);
            // The notice is stored as a JSON string. An empty string, an empty `groupNotice`
            // field, or a parse failure all fall back to the placeholder text.
            try {
                if (!TextUtils.isEmpty(this.groupInfo.groupnotice)) {
                    GroupNotice groupNotice = GsonUtils.fromJson(this.groupInfo.groupnotice, GroupNotice.class);
                    String content = groupNotice.groupNotice;
                    announceContent.setText(TextUtils.isEmpty(content) ? getString(R.string.text_no_group_announce) :
                            content);
                } else {
                    announceContent.setText(getString(R.string.text_no_group_announce));
                }
            } catch (Exception e) {
                announceContent.setText(getString(R.string.text_no_group_announce));
            }
        }
        // Only owners and managers see the disable-talk row and the three admin entries; this runs
        // again on every bind, so a role change from `setManager` takes effect here.
        disableTalkLayout.setVisibility(isOwner() || isManager() ? View.VISIBLE : View.GONE);
        groupManage.setVisibility(isOwner() || isManager() ? View.VISIBLE : View.GONE);
        groupInfoSet.setVisibility(isOwner() || isManager() ? View.VISIBLE : View.GONE);
        groupAdminSet.setVisibility(isOwner() || isManager() ? View.VISIBLE : View.GONE);
    }

    /**
     * The new checked state is ignored here. Each request method either lets the presenter decide
     * the change or derives it from `groupInfo`, as `requestDisableTalk` and `requestTopChat` do.
     */
    private void onMessageFlagCheckedChanged(CompoundButton button, boolean isChecked) {
        requestMessageFlag();
    }

    private void onSaveFlagCheckedChanged(CompoundButton button, boolean isChecked) {
        requestSaveFlag();
    }

    private void onDisableTalkCheckedChanged(CompoundButton button, boolean isChecked) {
        requestDisableTalk();
    }

    private void onProtectCheckedChanged(CompoundButton button, boolean isChecked) {
        requestProtectionMode();
    }

    private void onTopCheckedChanged(CompoundButton button, boolean isChecked) {
        requestTopChat();
    }

    /**
     * Compares the count in the local database with the cached one. A drop or no change reloads
     * the member list. A rise reloads it only while the cached count is below 8, the smallest
     * number of member cells the grid shows. Example: cached 5 and stored 6 reload, but cached 12
     * and stored 13 do not.
     */
    private void refreshMemberCount(String gid) {
        if (!gid.equals(groupId)){
            return;
        }
        GroupInfoResponse groupInfoResponse = GroupHelper.getInstance().getSomeGroupInfoByGid(this, gid);
        // `groupInfo` and the database result must both be non-null here; neither is checked.
        if (groupInfo.membercount >= groupInfoResponse.membercount) {
            getPresent().groupUserList(gid);
        } else if (groupInfo.membercount < 8) {
            getPresent().groupUserList(gid);
        }
        memberCountView.setText(groupInfoResponse.membercount + "位成员");
        groupInfo.membercount = groupInfoResponse.membercount;
        // `setValue` runs synchronously, so this activity's own observer rebinds at once, and
        // other observers of the group see the new count too.
        UpdateGroupLiveData.getInstance().setValue(groupInfo);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.colorGray);
        // The action view is kept in `titleBarAction` because `morePopup` anchors its dropdown to
        // it.
        TitleBarLayout.ImageAction moreAction = new TitleBarLayout.ImageAction(R.drawable.icon_contact_more) {
            @Override
            public void performAction(View view) {
                GroupInfoActivity.this.morePopup();
            }
        };
        titleBarAction = titleBar.addAction(moreAction);
    }

    /**
     * The outer list shows only the header, so the page scrolls as one. The header-count check
     * stops the same header from being added twice.
     */
    private void setupMemberAdapters() {
        memberAdapter = new GroupMemberAdapter2();
        infoAdapter = new GroupMemberAdapter2();
        mRvGroupInfo.setAdapter(infoAdapter);
        mRvGroupInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        memberRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(this::onMemberItemClick);
        if (infoAdapter.getHeaderLayoutCount() == 0){
            infoAdapter.addHeaderView(headerView);
        }
    }

    /**
     * Only placeholder cells, which have an empty `userid`, react; they are told apart by a
     * nickname equal to the add or delete string. Delete forwards to the look-all-members row, so
     * that row's role check applies.
     */
    private void onMemberItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        if (TextUtils.isEmpty(memberAdapter.getItem(position).userid)) {
            if (TextUtils.equals(getResources().getString(R.string.add), memberAdapter.getItem(position).nickname)) {
                addMember();
            } else if (TextUtils.equals(getResources().getString(R.string.delete), memberAdapter.getItem(position).nickname)) {
                lookAllMember.performClick();
            }
        }
    }

    private void inflateHeaderView() {
        // Inflated without a parent, so it can be attached later as the adapter header.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_group_info, null);

        groupNameView = headerView.findViewById(R.id.tv_group_name);
        memberCountView = headerView.findViewById(R.id.tv_group_members);
        avatarView = headerView.findViewById(R.id.iv_avatar);

        TextView clearChatRecords = headerView.findViewById(R.id.clear_chat_records);
        TextView deleteAndExit = headerView.findViewById(R.id.delete_and_exit);

        groupLinkView = headerView.findViewById(R.id.tv_group_link);
        groupLinkBar = headerView.findViewById(R.id.group_link_bar);
        qrCodeView = headerView.findViewById(R.id.qr_code);
        groupEnterIcon = headerView.findViewById(R.id.icon_group_enter);
        groupInfoBar = headerView.findViewById(R.id.group_info_bar);
        infoNotifySwitch = headerView.findViewById(R.id.switch_info_notify);
        saveGroupSwitch = headerView.findViewById(R.id.switch_save_group);
        disableTalkLayout = headerView.findViewById(R.id.rl_disable_talk);
        disableTalkSwitch = headerView.findViewById(R.id.switch_disable_talk);
        protectSwitch = headerView.findViewById(R.id.switch_protect);
        burningView = headerView.findViewById(R.id.burning);
        burningTimeView = headerView.findViewById(R.id.tv_burning_time);
        searchRecordsLayout = headerView.findViewById(R.id.search_chat_records);
        sessionTopSwitch = headerView.findViewById(R.id.switch_session_top);

        memberRecyclerView = headerView.findViewById(R.id.rvGroupMember);

        RelativeLayout groupAnnounceLayout = headerView.findViewById(R.id.rlGroupAnnounce);
        announceContent = headerView.findViewById(R.id.tvAnnounceContent);

        groupAdminSet = headerView.findViewById(R.id.tvGroupAdminSet);
        groupInfoSet = headerView.findViewById(R.id.tvGroupInfoSet);
        groupManage = headerView.findViewById(R.id.tvGroupManage);
        lookAllMember = headerView.findViewById(R.id.tvLookAllMember);

        deleteAndExit.setOnClickListener(this);
        clearChatRecords.setOnClickListener(this);
        groupAnnounceLayout.setOnClickListener(this);
        groupAdminSet.setOnClickListener(this);
        groupInfoSet.setOnClickListener(this);
        groupManage.setOnClickListener(this);
        lookAllMember.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        groupNameView.setOnClickListener(this);
        memberCountView.setOnClickListener(this);
        groupInfoBar.setOnClickListener(this);
        burningView.setOnClickListener(this);
        searchRecordsLayout.setOnClickListener(this);
        groupLinkBar.setOnClickListener(this);
        // Must come last, because it needs `headerView` and `memberRecyclerView`, both assigned
        // above.
        setupMemberAdapters();
    }

    /**
     * Does nothing until a group snapshot exists. The window is built once and reused, and it is
     * focusable so outside touches close it.
     */
    public void morePopup() {
        if (groupInfo == null) {
            return;
        }
        if (morePopupWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_group_member, null);
            contentView.findViewById(R.id.add_desktop_shortcuts).setOnClickListener(this);
            morePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            morePopupWindow.setAnimationStyle(R.style.pop_anim_right_top);
            morePopupWindow.setClippingEnabled(true);
            morePopupWindow.setOutsideTouchable(true);
        }
        morePopupWindow.showAsDropDown(titleBarAction);
    }


    /**
     * Any click first closes the more-popup, so choosing its shortcut entry or any header row
     * leaves it hidden.
     */
    @Override
    public void onClick(View view) {
        dismissMorePopup();
        switch (view.getId()) {
            case R.id.search_chat_records:
                ARouter.getInstance().build("/app/activity/searchMessageRecord")
                        .withInt("sessionType", 3)
                        .withParcelable("group_info", groupInfo)
                        .navigation();
                break;
            case R.id.iv_avatar:
            case R.id.tv_group_name:
            case R.id.tv_group_members:
                morePopup();
                break;
            case R.id.rlGroupAnnounce:
                if (groupInfo != null) {
                    // A plain member (role 0) cannot open an empty notice, while owners and
                    // managers can open it to write one.
                    if ((groupInfo.role == 0) && TextUtils.isEmpty(groupInfo.groupnotice)) {
                        return;
                    }
                    ARouter.getInstance().build("/app/activity/groupAnnounce").withParcelable("group_info", groupInfo).navigation();
                }
                break;
            case R.id.clear_chat_records:
                clearChatRecords();
                break;
            case R.id.group_info_bar:
                groupQrCode();
                break;
            case R.id.group_link_bar:
                // Requires a loaded snapshot, because `role` is read without a null check. The
                // presenter's link dialog leads back to `shareGroupLink` or `replaceGroupLink`.
                getPresent().showLinkDialog(this.groupInfo.role, flContainer);
                break;
            case R.id.add_desktop_shortcuts:
                addDesktopShortcut();
                break;
            case R.id.delete_and_exit:
                deleteAndExit();
                break;
            case R.id.tvGroupAdminSet:
                openGroupManager();
                break;
            case R.id.burning:
                requestSnapConfig();
                break;
            case R.id.tvGroupInfoSet:
                openGroupEdit();
                break;
            case R.id.tvGroupManage:
                ARouter.getInstance().build("/app/activity/groupManage")
                        .withString("groupId", groupInfo.gid)
                        .withString("sensitiveWords", sensitiveWords)
                        .navigation();
                break;
            case R.id.tvLookAllMember:
                // Plain members get a tip instead of the full member list.
                if (groupInfo != null && groupInfo.role == 0) {
                    ToastUtils.show(getString(R.string.look_all_member_tips));
                } else {
                    ARouter.getInstance().build("/app/activity/groupMember")
                            .withString("groupId", groupInfo.gid)
                            .navigation();
                }
            default:
                break;
        }
    }

    private void requestSnapConfig() {
        getPresent().getSnapConfig();
    }

    private void dismissMorePopup() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * The loading text is dismissed by either `addShortcutsSuccess` or `addShortcutsFail`.
     */
    private void addDesktopShortcut() {
        showLoading(getString(R.string.generating_shortcuts));
        getPresent().addDesktopShortcuts(groupInfo);
    }

    /**
     * A user with role 1 is stopped with a tip; everyone else, including the owner, goes on to the
     * manager-setting screen.
     */
    private void openGroupManager() {
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        if (isManager()) {
            ToastUtils.show(R.string.set_manager_tips);
            return;
        }
        ARouter.getInstance().build("/app/activity/setGroupManager ")
                .withString("groupId", groupId).navigation();
    }

    private void openGroupEdit() {
        ARouter.getInstance().build("/app/activity/groupEdit ")
                .withParcelable("group_info", groupInfo)
                .navigation();
    }

    /**
     * On confirm, the helper deletes this group's local session, and the app then returns to the
     * main screen.
     */
    public void clearChatRecords() {
        if (clearRecordsDialog == null) {
            clearRecordsDialog = new DeleteDialog(this, R.layout.dialog_clear_chat_records,
                    R.style.DeleteDialogTheme);
            clearRecordsDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    ClearRecordsHelper.getInstance().delGroupSession(GroupInfoActivity.this, groupId, true);
                    ARouter.getInstance().build("/app/activity/main").navigation();
                    ToastUtils.show("聊天记录已清空");
                }

                @Override
                public void onCancel() {
                }
            });

        }
        clearRecordsDialog.show();
    }

    /**
     * Other users get nothing; `onGroupInfoSuccess` also makes the bar unclickable for them.
     */
    public void groupQrCode() {
        if (isOwner() || isManager()) {
            ARouter.getInstance().build("/app/activity/groupQrCode")
                    .withBoolean("isGroupQrcode", true)
                    .withParcelable("group_info", groupInfo)
                    .navigation();
        }
    }

    public void addMember() {
        // True only for users who are neither owner nor manager, so the next screen can tell plain
        // members apart.
        boolean isMember = !isManager() && !isOwner();
        ARouter.getInstance().build("/app/activity/addGroupMember ")
                .withParcelable("group_info", groupInfo)
                .withBoolean("isMember", isMember)
                .navigation();
    }

    /**
     * Confirming calls `quitGroup`, which leads to `quitGroupSuccess` or `quitGroupFail`. The
     * owner text is set on each call before showing, because the dialog is reused.
     */
    public void deleteAndExit() {
        if (deleteExitDialog == null) {
            deleteExitDialog = new DeleteDialog(this, R.layout.dialog_delete_and_exit,
                    R.style.DeleteDialogTheme);
            deleteExitDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    getPresent().quitGroup(groupId);
                }

                @Override
                public void onCancel() {
                }
            });

        }
        if (isOwner()) {
            deleteExitDialog.setContent(getString(R.string.tip_group_owner_delete_and_exit));
        }
        deleteExitDialog.show();
    }

    @Override
    public void onGroupUserListFail(String msg) {
        ToastUtils.show("加载群成员信息失败");
        loadingDialog.dismiss();
    }

    @Override
    public void onGroupUserListSuccess(List<GroupMemberResponse> list, boolean loadingState) {
        if (loadingState) {
            loadingDialog.dismiss();
        }
        if (list == null) return;
        List<GroupMemberResponse> responseList = new ArrayList<>();
        // `groupInfo` must already be set, which `onGroupInfoSuccess` does before requesting the
        // list.
        if (groupInfo.role == 0) {
            for (int i = 0; i < Math.min(9, list.size()); i++) {
                responseList.add(list.get(i));
            }
            responseList.add(new GroupMemberResponse(getResources().getString(R.string.add)));
        } else {
            for (int i = 0; i < Math.min(8, list.size()); i++) {
                responseList.add(list.get(i));
            }
            responseList.add(new GroupMemberResponse(getResources().getString(R.string.add)));
            responseList.add(new GroupMemberResponse(getResources().getString(R.string.delete)));
        }
        memberAdapter.setNewData(responseList);
    }


    @Override
    public void delMemberSuccess() {
    }

    /**
     * Owner status comes from comparing the logged-in user id with the group's owner field, not
     * from `role`.
     */
    private boolean isOwner() {
        if (groupInfo == null) {
            return false;
        }
        return UserInfoUtil.getUserId().equals(groupInfo.owner);
    }

    /**
     * Manager means role 1; owner status is checked separately in `isOwner`.
     */
    private boolean isManager() {
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.role == 1;
    }

    @Override
    public void onGroupInfoSuccess(GroupInfoResponse groupInfo) {
        this.groupInfo = groupInfo;
        memberCountView.setText(groupInfo.membercount + "位成员");
        if (!TextUtils.isEmpty(groupInfo.invitelink)) {
            groupLinkView.setText(groupInfo.invitelink);
        }
        ImageLoaderUtil.loadGroupHeader(this.groupInfo.gid, ObjectKeyUtils.getThumbnailByOriginal(groupInfo.portrait), avatarView);
        getPresent().groupUserList(groupInfo.gid);
        // Plain members see the invite link bar, but not the QR and enter icons or the burn-time
        // row, and the info bar stops taking clicks.
        if (!isOwner() && !isManager()) {
            groupLinkBar.setVisibility(View.VISIBLE);
            qrCodeView.setVisibility(View.GONE);
            groupEnterIcon.setVisibility(View.GONE);
            burningView.setVisibility(View.GONE);
            groupInfoBar.setClickable(false);
        }
        bindGroupInfo(groupInfo);
    }

    @Override
    public void onGroupInfoFail() {
        ToastUtils.show("加载群信息失败");
        loadingDialog.dismiss();
    }

    @Override
    public void quitGroupSuccess(String targetId) {
        GroupHelper.getInstance().deleteGroup(getContentResolver(), targetId);
        ClearRecordsHelper.getInstance().delGroupSession(this, targetId, true);
        ToastUtils.show(R.string.quit_group_success);
        ARouter.getInstance().build("/app/activity/main").navigation();
    }

    @Override
    public void quitGroupFail(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void delMemberFail(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void groupMessageFlagSuccess(boolean flag) {
        EventBus.getDefault().post(new SessionSilenceEvent(!flag, IMUtils.getGroupMsgSessionId(groupInfo.gid)));
        infoNotifySwitch.setCheckedNoEvent(flag);
        loadingDialog.dismiss();
    }

    @Override
    public void groupMessageFlagFail() {
        boolean flag = infoNotifySwitch.isChecked();
        infoNotifySwitch.setCheckedNoEvent(!flag);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void groupSaveFlagSuccess(boolean flag) {
        saveGroupSwitch.setCheckedNoEvent(flag);
        loadingDialog.dismiss();
    }

    @Override
    public void groupSaveFlagFail() {
        boolean flag = saveGroupSwitch.isChecked();
        saveGroupSwitch.setCheckedNoEvent(!flag);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void addShortcutsSuccess(Bitmap bm, SessionListResponse sessionListResponse) {
        ShortCutUtils.addShortcut(this, LaunchActivity.class.getName(), groupInfo.name, bm, sessionListResponse);
        loadingDialog.dismiss();
    }

    @Override
    public void addShortcutsFail() {
        loadingDialog.dismiss();
        ToastUtils.show("添加桌面快捷方式失败");
    }

    @Override
    public void groupDisableTalkSuccess(boolean flag, int status) {
        disableTalkSwitch.setCheckedNoEvent(status == 1);
        groupInfo.status = status == 1 ? 2 : 0;
        loadingDialog.dismiss();
    }

    @Override
    public void groupDisableTalkFail() {
        boolean flag = disableTalkSwitch.isChecked();
        disableTalkSwitch.setCheckedNoEvent(!flag);
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.operation_fail));
    }

    @Override
    public void groupProtectModeResult(boolean success, int protectionModel) {
        if (success) {
            protectSwitch.setCheckedNoEvent(protectionModel == 1);
            groupInfo.protectionMode = protectionModel;
            loadingDialog.dismiss();
        } else {
            boolean flag = protectSwitch.isChecked();
            protectSwitch.setCheckedNoEvent(!flag);
            loadingDialog.dismiss();
            ToastUtils.show(getString(R.string.operation_fail));
        }
    }

    @Override
    public void getSnapConfigSuccess(List<SnapConfigResponse> snapConfigList) {
        BottomShowPopup.newBuilder()
                .setView(R.layout.popup_select_burning_time)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(new BottomShowPopup.ViewClickListener() {
                    @Override
                    public void getChildView(PopupWindow contentView, View view, int layoutResId) {

                    }
                })
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(flContainer);

        burningTimePicker = BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time);
        List<String> snapConfigTitles = new ArrayList<>();
        for (SnapConfigResponse config : snapConfigList) {
            snapConfigTitles.add(config.name);
        }
        burningTimePicker.setData(snapConfigTitles);
        for (SnapConfigResponse config : snapConfigList) {
            if (config.time == groupInfo.snapchatSecond) {
                burningTimePicker.setSelected(config.name);
                burningTimeView.setText(config.name);
                break;
            }
        }
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure)
                .setOnClickListener(view -> onSnapConfigConfirm(snapConfigTitles, snapConfigList, view));
        BottomShowPopup.mContentView.findViewById(R.id.tv_cancel)
                .setOnClickListener(GroupInfoActivity::dismissBottomPopup);
    }

    /**
     * The picker's selected index maps to a name, and the name maps back to its config; with
     * duplicate names, the first config wins. The popup stays open until `setSnapChatSuccess`
     * closes it, so a failure leaves it open for another try.
     */
    private void onSnapConfigConfirm(List<String> snapConfigTitles, List<SnapConfigResponse> snapConfigList, View view) {
        showLoading(getString(R.string.please_wait));
        String choose = snapConfigTitles.get(burningTimePicker.getCurrentSelected());
        SnapConfigResponse snapConfig = null;
        for (SnapConfigResponse config : snapConfigList) {
            if (choose.equals(config.name)) {
                snapConfig = config;
                break;
            }
        }
        getPresent().setSnapChat(groupId, snapConfig);
    }

    /**
     * Static with a `View` parameter so it fits the click listener as a method reference.
     */
    private static void dismissBottomPopup(View view) {
        BottomShowPopup.dismiss();
    }

    @Override
    public void setSnapChatSuccess(SnapConfigResponse config) {
        burningTimeView.setText(config.name);
        BottomShowPopup.dismiss();
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.set_success));
        groupInfo.snapchatSecond = config.time;
        UpdateGroupLiveData.getInstance().postValue(groupInfo);
    }

    @Override
    public void setSnapChatFail() {
        loadingDialog.dismiss();
        ToastUtils.show(getString(R.string.set_fail));
    }

    @Override
    public void setTopChatResult(boolean setResult) {
        if (setResult) {
            EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            groupInfo.top = true;
            sessionTopSwitch.setCheckedNoEvent(true);
            loadingDialog.dismiss();
        } else {
            boolean isChecked = sessionTopSwitch.isChecked();
            groupInfo.top = !isChecked;
            sessionTopSwitch.setCheckedNoEvent(!isChecked);
            loadingDialog.dismiss();
            ToastUtils.show(getString(R.string.set_fail));
        }
    }

    @Override
    public void cancelTopChatResult(boolean cancelResult) {
        if (cancelResult) {
            EventBus.getDefault().post(new ChatEvent("notify_message_list", null));
            groupInfo.top = false;
            sessionTopSwitch.setCheckedNoEvent(false);
            loadingDialog.dismiss();
        } else {
            boolean isChecked = sessionTopSwitch.isChecked();
            groupInfo.top = !isChecked;
            sessionTopSwitch.setCheckedNoEvent(!isChecked);
            loadingDialog.dismiss();
            ToastUtils.show(getString(R.string.set_fail));
        }
    }

    @Override
    public void shareGroupLink() {
        ARouter.getInstance().build("/app/activity/selectChat")
                .withParcelable("group_info", groupInfo)
                .navigation();
    }

    @Override
    public void replaceGroupLink() {
        // The new link arrives in `modifyInviteLinkSuccess`.
        getPresent().modifyInviteLink(groupInfo.gid);
    }

    @Override
    public void modifyInviteLinkSuccess(String inviteLink) {
        AssureDialog dialog = new AssureDialog(this);
        dialog.show();
        if (!TextUtils.isEmpty(inviteLink)) {
            groupLinkView.setText(inviteLink);
        }
    }

    private void requestMessageFlag() {
        showLoading(getString(R.string.in_operation));
        getPresent().groupMessageFlag(groupId);
    }

    /**
     * Creates the single dialog on first use and reuses it, changing only its text for each
     * request.
     */
    private void showLoading(String content) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(GroupInfoActivity.this);
        }
        loadingDialog.setLoadingText(content);
        loadingDialog.show();
    }

    private void requestSaveFlag() {
        showLoading(getString(R.string.in_operation));
        getPresent().groupSaveFlag(groupId);
    }

    private void requestDisableTalk() {
        showLoading(getString(R.string.in_operation));
        // The requested value comes from the stored status, not the switch: 2 (disabled) sends 0
        // and any other value sends 1.
        int disable = groupInfo.status == 2 ? 0 : 1;
        getPresent().disableTalk(groupId, disable);
    }

    private void requestProtectionMode() {
        showLoading(getString(R.string.in_operation));
        getPresent().protectionMode(groupId);
    }

    /**
     * Does nothing until a snapshot exists. The stored `top` flag decides whether to pin or unpin,
     * and the session type 3 is the same value passed to the search screen.
     */
    private void requestTopChat() {
        if (groupInfo == null) {
            return;
        }
        showLoading(getString(R.string.in_operation));
        if (groupInfo.top) {
            getPresent().cancelTopChat(groupId, 3);
        } else {
            getPresent().setTopChat(groupId, 3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupSensitiveWords(GroupSensitiveEvent event) {
        if (groupInfo != null && groupInfo.gid.equals(event.groupId)) {
            sensitiveWords = event.sensitiveWords;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setManager(SetManagerEvent event) {
        if (groupInfo != null && groupInfo.gid.equals(event.groupId)) {
            groupInfo.role = event.manager ? 1 : 0;
            bindGroupInfo(groupInfo);
        }
    }

    /**
     * Lays out one member cell. Both the grid adapter and the outer list adapter are instances of
     * this class.
     */
    class GroupMemberAdapter2 extends BaseQuickAdapter<GroupMemberResponse, BaseViewHolder> {
        public GroupMemberAdapter2() {
            super(R.layout.group_member_item);
        }

        @Override
        public void convert(BaseViewHolder helper, GroupMemberResponse item) {
            bindMemberItem(helper, item);
        }

        /**
         * Real members show their display name and an avatar loaded by user id. Placeholder cells
         * show the add or delete icon, chosen by comparing the nickname with the same resource
         * strings used to build them.
         */
        protected void bindMemberItem(BaseViewHolder helper, GroupMemberResponse item) {
            if (!TextUtils.isEmpty(item.userid)) {
                helper.setText(R.id.tv_group_name, item.getDisplayName());
                ImageLoaderUtil.loadIMHeader(item.userid, item.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(item.portrait), (RoundImageView) helper.getView(R.id.avatar));
            } else {
                helper.setText(R.id.tv_group_name, item.getDisplayName());
                if (TextUtils.equals(mContext.getResources().getString(R.string.add), item.nickname)) {
                    helper.setImageResource(R.id.avatar, R.drawable.icon_group_add);
                } else if (TextUtils.equals(mContext.getResources().getString(R.string.delete), item.nickname)) {
                    helper.setImageResource(R.id.avatar, R.drawable.icon_group_delete);
                }
            }
        }
    }
}
