package com.dorratia.im.ui.message.presenter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.MessageSpec;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.MyItemAnimator;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {

    private SessionListResponse session;
    private ChatMsgAdapter chatAdapter;
    private int pageSize = 20;
    private CountDownManager countDownManager;
    private ControllableScrollLinearLayoutManager layoutManager;
    private DeleteDialog secondDeleteDialog;
    private String currentMsgId;
    private DeleteDialog recallDialog;
    private String groupId;
    private SmartPopupWindow popupWindow;
    private RxAppCompatActivity activity;
    private MutableLiveData<UIMessage> messageLiveData;
    private DeleteDialog deleteDialog;

    /**
     * 显示群置顶失败弹窗
     */
    private void showGroupTopFailDialog(boolean isTopLimit) {
        new PromptCenterDialog.Builder(activity)
                .setOnlyOneButton(true)
                .setDialogContent(activity.getString(isTopLimit ? R.string.group_top_limit : R.string.group_top_exist))
                .setDialogRightStr(activity.getString(R.string.know))
                .build().show();
    }

    /**
     * 显示群置顶弹窗
     */
    public void showGroupTopDialog(String conversationId, String msgId, String msgText) {
        new PromptCenterDialog.Builder(activity).setClickListener(() -> {

            handleMessageAction(msgText, conversationId, msgId);

        }).setDialogContent(activity.getString(R.string.dialog_top_msg, msgText))
                .setDialogLeftStr(activity.getString(R.string.cancel)).setDialogRightStr(activity.getString(R.string.assure))
                .build().show();

    }

    private void handleMessageAction(String msgText, String conversationId, String msgId) {
        // The action is chosen by matching msgText against fixed labels. The same text also fills
        // the dialog content. A label that matches none of them does nothing after confirmation.
        if (TextUtils.equals(msgText, "置顶")) {
            //置顶操作
            groupSetTop(
                    conversationId, msgId
            );
        } else if (TextUtils.equals(msgText, "撤回")) {
            //撤回操作
            recallMsg("正在撤回...");
        } else if (TextUtils.equals(msgText, "删除")) {
            //删除操作
            deleteCurrentMessage();
        } else if (TextUtils.equals(msgText, "储存")) {
            //储存操作
            saveCloudFromMenu();
        }
    }

    @Override
    public void initRecyclerView(RecyclerView recyclerView) {
        countDownManager = new CountDownManager(200, true);
        countDownManager.bindRecyclerView(recyclerView);
        // The adapter starts empty and needs session.sessionType and session.topic, so session
        // must be set before this runs. The countdown manager is created first because the adapter
        // takes it.
        chatAdapter = new ChatMsgAdapter(new ArrayList<>(), session.sessionType, session.topic, countDownManager);
        recyclerView.setItemAnimator(new MyItemAnimator());
        recyclerView.setAdapter(chatAdapter);
        layoutManager = new ControllableScrollLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter.bindToRecyclerView(recyclerView);

        // 每个item底部留间距，第一个item顶部也留间距；空消息占位不留间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                View vMsgEmpty = view.findViewById(R.id.v_msg_empty);
                // Rows that contain the empty-message placeholder get no spacing at all.
                if (vMsgEmpty != null) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                } else {
                    int bottom = outRect.bottom = (int) activity.getResources().getDimension(R.dimen.chat_msg_item_interval);
                    // Only the first row also gets the interval above it, so the list doesn't
                    // start flush with the top.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = bottom;
                    }
                }
            }
        });

        ///////////////////消息点击事件/////////////////////////
        bindItemClickListeners();
        ///////////////////消息长按事件/////////////////////////
        bindItemChildLongClickListener();
    }

    private void bindItemClickListeners() {
        chatAdapter.setOnItemChildClickListener((adapter, view, position) -> handleItemChildClick(adapter, view, position));
        chatAdapter.setOnItemClickListener((adapter, view, position) -> handleItemClick(adapter, view, position));
    }

    private void handleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // When select mode handles the tap, no other child action runs.
        if (handleSelectMode(position)) {
            return;
        }
        Message msg = chatAdapter.getItem(position).message;
        switch (view.getId()) {
            // 可以用于跳转到群员信息卡或个人信息卡
            case R.id.bubble:
                onCardMessageClick(position);
                break;
            case R.id.tv_quote:
                goToQuoteDetailAt(position);
                break;
            case R.id.tv_open:
                // tv_open passes 1 and tv_close passes 0 for the group id taken from the topic.
                modifyGroupTalkStatus(IMUtils.getIdFromTopic(session.topic), 1);
                break;
            case R.id.tv_close:
                modifyGroupTalkStatus(IMUtils.getIdFromTopic(session.topic), 0);
                break;
            case R.id.iv_msg_status:
                resendFailedMessages(msg);
                break;
            case R.id.avatar:
                mvpView.clickAvatar(position);
                break;
            case R.id.tv_voice:
                mvpView.voiceCall();
                break;
            case R.id.tv_video:
                mvpView.videoCall();
                break;
            case R.id.ll_voice_root:
                playAudioAt(position);
                break;
            // 点击图片：预览；视频：预览
            case R.id.img:
            case R.id.iv_video_preview:
                // The viewer receives every media message in the list along with the tapped msgId.
                LinkedHashMap<String, Message> msgMap = getMediaMsgMapFromAdapter(chatAdapter);
                LogUtils.i("zjz", "图片=" + GsonUtils.toJson(msg));
                videoAndImageViewer(msgMap, IMUtils.getIdFromTopic(session.topic), msg.msgId);
                break;
            case R.id.ll_content_wrap:
                fileMsgClick(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Only select mode reacts to a plain row click.
     */
    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (handleSelectMode(position)) {
            return;
        }
    }

    /**
     * Scans the whole adapter for FAILED messages and counts them all, not just the tapped one.
     */
    private void resendFailedMessages(Message msg) {
        //首先判断是否有多个信息发送失败
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < chatAdapter.getData().size(); i++) {
            Message msg1 = chatAdapter.getData().get(i).message;
            if (msg1.msgStatus == MessageStatus.FAILED) {
                //说明这个是发送失败的消息
                list.add(msg1);
            }
        }
        // With only one failed message, the simple dialog is shown. With two or more, the dialog
        // offers resending all of them.
        if (list.size() > 1) {
            showResendAllDialog(list, msg);
        } else {
            showResendDialog(msg);
            deleteDialog.show();
        }
    }

    /**
     * 单条消息重发弹窗
     */
    private void showResendDialog(Message msg) {
        // A new dialog is created each time, overwriting the field. dismissResendDialog clears it
        // again.
        deleteDialog = new DeleteDialog(activity, R.layout.dialog_resend_layout, R.style.DeleteDialogTheme);
        deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onCancel() {
                dismissResendDialog();
            }

            @Override
            public void onDelete() {
                //点击事件,重发逻辑代码
                handleResend(msg, false);
            }
        });
        deleteDialog.show();
    }

    private void dismissResendDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    /**
     * 多条消息发送失败时的重发弹窗，勾选后全部重发
     */
    private void showResendAllDialog(List<Message> list, Message msg) {
        secondDeleteDialog = new DeleteDialog(activity, R.layout.dialog_resend_all_layout, R.style.DeleteDialogTheme);
        secondDeleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onCancel() {
                dismissResendAllDialog();
            }

            @Override
            public void onDelete() {
                //点击事件,重发逻辑代码
                boolean checked = secondDeleteDialog.mCheckBox.isChecked();
                // If checked, every failed message collected when the dialog opened is resent with
                // ok set to true. If unchecked, only the tapped message takes the normal path.
                if (checked) {
                    for (int i = 0; i < list.size(); i++) {
                        handleResend(list.get(i), true);
                    }
                } else {
                    handleResend(msg, false);
                }
            }
        });

        secondDeleteDialog.show();
    }

    private void dismissResendAllDialog() {
        if (secondDeleteDialog != null) {
            secondDeleteDialog.dismiss();
            secondDeleteDialog = null;
        }
    }

    private void handleResend(Message msg, boolean ok) {
        if (msg == null) {
            return;
        }

        // The message is looked up again by id, since its position may have changed while the
        // dialog was open. If it is no longer in the list, getItem returns null and the resend is
        // dropped.
        int msgIndex = getIndexByMsgId(msg.msgId, false);
        UIMessage uiMessage = chatAdapter.getItem(msgIndex);
        if (uiMessage == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(activity);
        // When ok is false, type 6 messages ask for confirmation before resending. Bulk resend
        // passes true, so each failed message goes out without its own dialog.
        if (!ok && MessageSpec.getMsgType(uiMessage.msgTypeCode) == 6) {// 判断是否是文件消息，如果不是，直接发送
            showSendFailDialog(uiMessage);
        } else {
            resendUIMessage(uiMessage);
        }
    }

    /**
     * 显示重发文件消息的弹窗
     */
    private void showSendFailDialog(UIMessage uiMessage) {
        // The dialog is built once and reused. The listener is replaced on every call so that it
        // acts on the current uiMessage.
        if (recallDialog == null) {
            recallDialog = new DeleteDialogBuilder()
                    .setTitleText(activity.getString(R.string.dialog_tips))
                    .setContentText(activity.getString(R.string.file_send_failure))
                    .setDeleteText(activity.getString(R.string.resend))
                    .build(activity);
        }
        recallDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onCancel() {
                recallDialog.dismiss();
            }

            @Override
            public void onDelete() {
                resendUIMessage(uiMessage);
                recallDialog.dismiss();
            }
        });
        recallDialog.show();
    }

    /**
     * 重发UI消息
     */
    private void resendUIMessage(UIMessage uiMessage) {
        // The row is reset to sending with zero progress before the message is re-added.
        uiMessage.setMessageStatus(MessageStatus.SENDING);
        uiMessage.progress = 0;
        Message msg = uiMessage.message;
        // All three timestamps are set to the resend time.
        msg.clientSendTimestamp = System.currentTimeMillis();
        msg.receivedTimestamp = System.currentTimeMillis();
        msg.readTimestamp = System.currentTimeMillis();
        msg.snapChatStatus = mvpView.getSnapChatStatus();
        // When content is null, only the message-level snapChatStatus carries the current burn
        // settings.
        if (msg.content != null) {
            msg.content.snapChat = mvpView.getSnapChat();
            msg.content.snapChatTime = mvpView.getSnapChatTime();
        }
        int msgIndex = getIndexByMsgId(uiMessage.message.msgId, false);
        // The old row is removed by index. The updated message is then handed back to the view
        // rather than edited in place.
        chatAdapter.remove(msgIndex);
        mvpView.updateMsgList(msg);
        // The stored copy is replaced, keyed by receiverId, before the message is sent again.
        MessageHelper.getInstance().replaceMessage(activity, msg, msg.receiverId, false);
        resendMessage(msg, session);
    }

    /**
     * 跳转到群员信息卡
     */
    private void onCardMessageClick(int position) {
        //点击群名片，跳转到群员信息卡，个人名片，跳到对方信息卡
        UIMessage item = chatAdapter.getItem(position);
        Message message = item.message;
        if (!(message.content instanceof CardMessageContent)) {
            return;
        }
        CardMessageContent content = (CardMessageContent) message.content;
        int msgType = MessageSpec.getMsgType(item.msgTypeCode);
        // A type 3 card opens the user info page. Any other card type opens the group card with
        // groupid and fromUserId. Messages whose content is not a card are ignored.
        if (msgType == 3) {
            openUserInfo(content.userid);
        } else {
            ARouter.getInstance().build("/app/activity/groupCard")
                    .withString("groupId", content.groupid)
                    .withString("fromUserId", content.fromUserId)
                    .navigation();
        }
    }

    private void openUserInfo(String userId) {
        // isFriend is true only when the user is found in the local contacts.
        boolean isFriend = ContactsHelper.getInstance().getContactByUserId(activity, userId) != null;
        ARouter.getInstance().build("/app/activity/userInfo")
                .withString("userId", userId).withBoolean("isFriend", isFriend)
                .withInt("friend_from_way", 2)
                .navigation();
    }

    @Override
    public void clickedAvatar(int position) {
        //点击头像跳转到个人信息卡
        UIMessage item = chatAdapter.getItem(position);
        openUserInfo(item.message.senderId);
    }

    /**
     * 播放语音
     */
    private void playAudioAt(int position) {
        // The adapter is null until initRecyclerView has run.
        if (chatAdapter == null) {
            return;
        }
        playAudioMessage(chatAdapter.getData().get(position));
    }

    /**
     * 跳转引用详情页
     */
    private void goToQuoteDetailAt(int position) {
        if (chatAdapter == null) {
            return;
        }
        goToQuoteDetail(chatAdapter.getData().get(position), IMUtils.getIdFromTopic(session.topic));
    }

    private void bindItemChildLongClickListener() {
        chatAdapter.setOnItemChildLongClickListener((adapter, view, position) -> handleItemChildLongClick(adapter, view, position));
    }

    private boolean handleItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (handleSelectMode(position)) {
            // In select mode the long press is left unconsumed and no menu is shown.
            return false;
        }
        view.setTag(true);
        // 消息长按，停止RecyclerView的滑动
        layoutManager.setCanScrollVertically(false);
        mvpView.setEnableRefresh(false);
        UIMessage message = (UIMessage) chatAdapter.getItem(position);
        int snapChatStatus = SnapChatStatus.Normal.getValue();
        boolean isBurn = false;
        if (message != null && message.message != null) {
            currentMsgId = message.message.msgId;
            snapChatStatus = message.message.content.snapChat;
            isBurn = message.message.content.snapChat == SnapChatStatus.Burn.getValue();
        }
        short msgTypeCode = message.msgTypeCode;
        short snapChat = (short) snapChatStatus;
        int msgType = MessageSpec.getMsgType(msgTypeCode);
        int msgDirection = MessageSpec.getMsgDirection(msgTypeCode);
        MessageStatus msgStatus = ((UIMessage) chatAdapter.getItem(position)).getMessageStatus();
        // The burn setting, direction, type and status are combined by bitwise OR into one short
        // for the popup. Values that share bits merge and can't be separated again.
        snapChat = (short) (snapChat | msgDirection | msgType | msgStatus.getValue());
        if (view.getId() != R.id.avatar) {
            // Uploading messages get no menu, so scrolling and refresh are restored right away.
            if (msgStatus == MessageStatus.UPLOADING) {  // 上传中的消息不弹出长按菜单
                layoutManager.setCanScrollVertically(true);
                mvpView.setEnableRefresh(true);
            } else {
                // If there is no message, the popup gets an empty user id.
                String userId = (message == null || message.message == null) ? "" : message.message.senderId;
                showActionPopupByType(msgType, view, msgDirection, msgStatus, snapChat, isBurn, userId);
            }
        } else {
            //加个判断 只有群聊天模式才会走这个逻辑
            int sex = Integer.parseInt(((UIMessage) chatAdapter.getItem(position)).message.senderId);
            snapChat = (short) (snapChat | sex);
            String userId = ((UIMessage) chatAdapter.getItem(position)).message.senderId;
            // In a group (sessionType 3), a long press on your own avatar does nothing beyond
            // restoring scrolling. On another member's avatar, a manager gets the member popup and
            // a plain member inserts an @ of that sender.
            if (!userId.equals(UserInfoUtil.getUserId()) && session.sessionType == 3) {
                //当前是群聊
                if (mvpView.isManagerLongClickAvatar()) {
                    //直接弹出at提示框
                    showMemberActionPopup(view, R.layout.avatar_long_click_pop, msgDirection, message, snapChat);
                } else if (mvpView.isMemberLongClickAvatar()) {
                    UIMessage item = chatAdapter.getItem(position);
                    mvpView.headLongClickAit(item.message.content.fromNickName, item.message.senderId);
                }
            } else if (session.sessionType == 2) {
                //单聊情况下 长摁头像是@对方
                UIMessage item = chatAdapter.getItem(position);
                mvpView.singleHeadLongClick(item.message.content.fromNickName);
            }
            layoutManager.setCanScrollVertically(true);
            mvpView.setEnableRefresh(true);
        }
        // Returning true consumes the long press, so no plain click follows it.
        return true;
    }
}
