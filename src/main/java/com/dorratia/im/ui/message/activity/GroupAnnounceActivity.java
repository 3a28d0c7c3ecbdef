/*
 * Shows a group's announcement and lets members with a non-zero role edit and publish it. The
 * group arrives as the "group_info" intent extra, and its groupnotice string is parsed as a JSON
 * GroupNotice, with the raw string shown when parsing fails. Pressing the edit action unlocks the
 * text field. The complete action then checks the group's locally stored state, asks for
 * confirmation and posts the text to the server. After a successful post the activity sends an
 * announce message to the group if the text is non-empty, rewrites the local notice JSON,
 * publishes it through UpdateGroupLiveData and returns to read-only mode. The editing and
 * contentChanged flags are shared by the text watcher, the title action and the server callback.
 */
package com.dorratia.im.ui.message.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.livedata.UpdateGroupLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupNotice;
import com.dorratia.im.R;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.DoubleUtils;

/**
 * 功能描述：发表群公告、查看正在群公告
 */
public class GroupAnnounceActivity extends BaseUIActivity {

    @BindView(R.id.avatar)
    RoundImageView avatar;
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvAnnounceContent)
    EditText tvAnnounceContent;
    @BindView(R.id.tvCreateTime)
    TextView tvCreateTime;
    @BindView(R.id.top)
    RelativeLayout top;
    @BindView(R.id.tvNoAnnounce)
    TextView tvNoAnnounce;
    @BindView(R.id.root)
    ConstraintLayout root;
    /**
     * Comes from the intent and is changed in place after each successful publish, so a later edit
     * in the same screen starts from the new notice JSON.
     */
    private GroupInfoResponse groupInfo;
    /**
     * True only between pressing edit and a successful publish. Because it is false while initView
     * fills the field, loading the stored text does not count as a change.
     */
    private boolean editing;
    /**
     * Set by the first text change made while editing and cleared after a successful publish. The
     * complete action does nothing while it is false.
     */
    private boolean contentChanged;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_announce;
    }

    @Override
    public void initIntentData() {
        // Without a group there is nothing to show, so the activity closes.
        groupInfo = getIntent().getParcelableExtra("group_info");
        if (groupInfo == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        setDivideLine(true);
        // Role 0 gets no title action and can only read the notice. Any other role gets the edit
        // action.
        if (groupInfo.role != 0) {
            setRightAction(getResources().getString(R.string.edit), R.color.color_text1);
        }
        tvAnnounceContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change flips the flag. It also redraws the complete action in
                // color_text1 instead of the color_text2 set on entering edit mode, which marks
                // the text as ready to publish.
                if (!contentChanged && editing) {
                    contentChanged = true;
                    setRightAction(getResources().getString(R.string.complete), R.color.color_text1);
                }
            }
        });
        if (TextUtils.isEmpty(groupInfo.groupnotice)) {
            showNoAnnounce();
        } else {
            try {
                GroupNotice notice = GsonUtils.fromJson(groupInfo.groupnotice, GroupNotice.class);
                // JSON that parses but carries empty text is shown the same way as no notice at
                // all.
                if (TextUtils.isEmpty(notice.groupNotice)) {
                    showNoAnnounce();
                } else {
                    root.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    tvAnnounceContent.setText(notice.groupNotice);
                    ImageLoaderUtil.loadIMHeader("", notice.nickName, ObjectKeyUtils.getThumbnailByOriginal(notice.portrait), avatar);
                    tvNickName.setText(notice.nickName);
                    tvCreateTime.setText(TimeUtils.millis2String(notice.time, "yyyy/MM/dd HH:mm:ss"));
                }
            } catch (Exception e) {
                root.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                tvAnnounceContent.setText(groupInfo.groupnotice);
                top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the editor and header and shows the placeholder. It still fills the header with the
     * current user and the current time, so pressing edit shows them as the author of the new
     * notice.
     */
    private void showNoAnnounce() {
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
        tvAnnounceContent.setVisibility(View.GONE);
        top.setVisibility(View.GONE);
        tvNoAnnounce.setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadIMHeader("", UserInfoUtil.getNickName(),
                ObjectKeyUtils.getThumbnailByOriginal(UserInfoUtil.getPortrait()), avatar);
        tvNickName.setText(UserInfoUtil.getNickName());
        tvCreateTime.setText(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
    }

    @Override
    public int backGroundColor() {
        return ContextCompat.getColor(this, R.color.color_f2f2f2);
    }

    @Override
    public CharSequence getBarTitle() {
        return getResources().getString(R.string.group_announce);
    }

    /**
     * Replaces every title action with a single text action. The captured label decides what a tap
     * does: the edit label enters editing, and any other label tries to publish.
     */
    private void setRightAction(final String text, int color) {
        titleBar.removeAllActions();
        titleBar.setActionTextColor(ContextCompat.getColor(this, color));
        addTitleAction(new TitleBarLayout.TextAction(text) {
            @Override
            public void performAction(View view) {
                if (TextUtils.equals(text, getResources().getString(R.string.edit))) {
                    top.setVisibility(View.VISIBLE);
                    tvAnnounceContent.setVisibility(View.VISIBLE);
                    tvNoAnnounce.setVisibility(View.GONE);
                    setEditable(true);
                    root.setBackgroundColor(ContextCompat.getColor(GroupAnnounceActivity.this, R.color.white));
                    if (!TextUtils.isEmpty(tvAnnounceContent.getText())) {
                        // Places the cursor after the existing text so typing appends to it.
                        tvAnnounceContent.setSelection(tvAnnounceContent.getText().length());
                    }
                    setRightAction(getResources().getString(R.string.complete), R.color.color_text2);
                } else {
                    // Fast repeated taps are ignored. A tap before any text change does nothing,
                    // so unchanged text is never sent.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        if (contentChanged) {
                            confirmPublish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets all four input flags together so the field is either fully usable or fully inert. It
     * also moves focus and the soft keyboard to match.
     */
    private void setEditable(boolean b) {
        editing = b;
        tvAnnounceContent.setEnabled(b);
        tvAnnounceContent.setClickable(b);
        tvAnnounceContent.setFocusable(b);
        tvAnnounceContent.setFocusableInTouchMode(b);
        if (b) {
            tvAnnounceContent.requestFocus();
            KeyboardUtils.showSoftInput();
        } else {
            tvAnnounceContent.clearFocus();
            KeyboardUtils.hideSoftInput(tvAnnounceContent);
        }
    }

    private void confirmPublish() {
        // Reads the group again from the local database by gid rather than using the intent copy,
        // so its status and mute settings are current.
        GroupInfoResponse response = GroupHelper.getInstance().getGroupInfoByGid(this, groupInfo.gid);
        // Status 2 blocks role 0 only. A shutUp value of 2 blocks every role.
        if (response.status == 2 && response.role == 0) {
            ToastUtils.show(getString(R.string.toast_group_disable));
            return;
        }
        if (response.shutUp == 2) {
            ToastUtils.show(getString(R.string.toast_group_forbidden));
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        // The text is trimmed, so text made only of spaces counts as empty. Empty text is treated
        // as clearing the notice, and the dialog wording and button change to match.
        String content = tvAnnounceContent.getText().toString().trim();
        PromptCenterDialog.Builder builder = new PromptCenterDialog.Builder(this)
                .setDialogRightStr(TextUtils.isEmpty(content) ? getString(R.string.text_clear) : getString(R.string.text_publish));
        String dialogContent = TextUtils.isEmpty(content) ? getString(R.string.dialog_clear_group_announce) : getString(R.string.dialog_send_group_announce);
        builder.setDialogContent(dialogContent)
                .setDialogContentTextSize(16)
                .setDialogRightColor(R.color.white)
                .setClickListener(() -> publishAnnounce(content))
                .build()
                .show();
    }

    private void publishAnnounce(String content) {
        sendAnnounce(content);
    }

    private void sendAnnounce(final String content) {
        // Empty content is sent as well, which clears the notice on the server.
        ApiUtils.groupSendAnnounce(this, groupInfo.gid, content, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only non-empty text is announced to the group. Cleared text switches the screen
                // back to the placeholder.
                if (!TextUtils.isEmpty(content)) {
                    sendAnnounceMessage(content);
                    ToastUtils.show(getString(R.string.toast_publish_success));
                } else {
                    showNoAnnounce();
                    ToastUtils.show(getString(R.string.toast_edit_success));
                }
                contentChanged = false;
                // Runs while groupInfo.groupnotice still holds the previous value, which
                // updateLocalNotice parses before replacing it.
                updateLocalNotice(content);
                setEditable(false);
                setRightAction(getResources().getString(R.string.edit), R.color.color_text1);
            }

            @Override
            public void onFail(BaseResponse fault) {
                super.onFail(fault);
                // On failure the flags and the action are left as they were, so the user stays in
                // edit mode and can tap complete again.
                ToastUtils.show(getString(R.string.toast_publish_failed));
            }
        });
    }

    private void updateLocalNotice(String content) {
        GroupNotice notice;
        // When a stored notice parses, its text, author, portrait and time are replaced with the
        // current user and the current time. Otherwise a new notice is made with the current user
        // and the current time.
        if (TextUtils.isEmpty(groupInfo.groupnotice)) {
            notice = new GroupNotice();
            notice.groupNotice = content;
            notice.nickName = UserInfoUtil.getNickName();
            notice.portrait = UserInfoUtil.getPortrait();
            notice.time = System.currentTimeMillis();
        } else {
            try {
                notice = GsonUtils.fromJson(groupInfo.groupnotice, GroupNotice.class);
                notice.groupNotice = content;
                notice.nickName = UserInfoUtil.getNickName();
                notice.portrait = UserInfoUtil.getPortrait();
                notice.time = System.currentTimeMillis();
            } catch (Exception e) {
                notice = new GroupNotice();
                notice.groupNotice = content;
                notice.nickName = UserInfoUtil.getNickName();
                notice.portrait = UserInfoUtil.getPortrait();
                notice.time = System.currentTimeMillis();
            }
        }
        // Stored back as JSON, so the parse path in initView succeeds on the next load. Observers
        // of the live data receive the updated group.
        groupInfo.groupnotice = GsonUtils.toJson(notice);
        UpdateGroupLiveData.getInstance().setValue(groupInfo);
        LogUtils.e("--" + groupInfo.toString());
    }

    private void sendAnnounceMessage(String content) {
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        GroupInfoResponse response = groupInfo;
        if (response != null) {
            // A snapchatSecond of 0 gives Normal and timer value 1. A non-zero value such as 30
            // gives Burn, timer value 2 and 30 seconds.
            SnapChatStatus snapChatStatus = response.snapchatSecond == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn;
            int timerClearMessage = response.snapchatSecond == 0 ? 1 : 2;
            long snapChatSecond = response.snapchatSecond;
            // The session id, topic and send address all use the same "group/msg/<gid>" string,
            // with session type 3 for a group.
            Message imMessage = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(this))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId())
                    .setReceiverId(response.gid)
                    .setSessionId("group/msg/" + response.gid)
                    .setSessionType(3)
                    .setTopic("group/msg/" + response.gid)
                    .setNotifyType(0)
                    .setNotifyUsers(null)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                    .setSnapChatStatus(snapChatStatus)
                    .build().createAnnounceMessage(SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(content, response.gid, "1"),
                            timerClearMessage, snapChatSecond);
            IMManager.getInstance().sendMessage("group/msg/" + response.gid, imMessage);
            ImageLoaderUtil.loadIMHeader("", UserInfoUtil.getNickName(),
                    ObjectKeyUtils.getThumbnailByOriginal(UserInfoUtil.getPortrait()), avatar);
            tvNickName.setText(UserInfoUtil.getNickName());
            // The header time is the message's client send timestamp, not the time stored in the
            // local notice.
            tvCreateTime.setText(TimeUtils.millis2String(imMessage.clientSendTimestamp, "yyyy/MM/dd HH:mm:ss"));
        }
    }
}
