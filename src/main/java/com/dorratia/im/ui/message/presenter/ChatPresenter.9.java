package com.dorratia.im.ui.message.presenter;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.dorratia.im.widget.dialog.LoadingStatusDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presenter for one chat screen. It also acts as the popup's IDownEvent and forwards the touch
 * coordinates from the view, so the menu can be placed where the finger went down.
 */
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {
    /**
     * Id of the message the popup menu acts on. Its position is looked up again on each use,
     * because rows shift when messages are inserted or removed.
     */
    private String currentMsgId;
    private ChatMsgAdapter chatAdapter;
    private RxAppCompatActivity activity;
    private int pageSize = 20;
    private LoadingDialog progressDialog;
    private SessionListResponse session;
    private SmartPopupWindow popupWindow;
    private LoadingDialog loadingDialog;
    private LoadingStatusDialog loadingStatusDialog;
    private DeleteDialog deleteDialog2 = null, recallDialog, secondDeleteDialog;
    private MutableLiveData<UIMessage> messageLiveData;
    private ControllableScrollLinearLayoutManager layoutManager;
    private boolean enabled;


    public void setCloudEmptyView(RecyclerView view) {
        chatAdapter.setEmptyView(R.layout.view_stub_assist_empty, view);
    }

    public void clearManagerList() {
        chatAdapter.setManageList(null);
    }


    public ChatMsgAdapter getChatMsgAdapter() {
        return chatAdapter;
    }

    public void setSession(SessionListResponse session) {
        this.session = session;
    }

    public boolean isEmptyMessage(Message message) {
        // True when the message gives no visible row: displayType 2, a burn message that is not
        // shown, or a burned or deleted message.
        return message.displayType == 2 || !IMUtils.isBurnMessageAndShow(message) || message.msgStatus == MessageStatus.BURN || message.msgStatus == MessageStatus.DELETE;
    }

    private int getCurrentIndex() {
        return getIndexByMsgId(currentMsgId, false);
    }

    @Override
    public int getDownEventRawX() {
        return mvpView.getDownEventRawX();
    }

    @Override
    public int getDownEventRawY() {
        return mvpView.getDownEventRawY();
    }

    public void setShowSelectAll(boolean show) {
        // The select-all state is tied to the row the popup was opened on.
        chatAdapter.setShowSelectAll(show, chatAdapter.getItem(getCurrentIndex()));
    }

    public void validateAutoRefreshMore(List<Message> list) {
        List<Message> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (isEmptyMessage(list.get(i))) {
                tempList.add(list.get(i));
            }
        }
        // If every message in the new page is invisible, the screen would show nothing new, so the
        // next older page is loaded from the first row. An empty list also counts as all
        // invisible. The check needs a non-empty adapter because getItem(0) is the anchor.
        if (tempList.size() == list.size() && chatAdapter.getData().size() != 0) {
            getLocalMessageList(session.sessionType, chatAdapter.getItem(0).message, session.receiveId, true, false);
        }
    }

    /**
     * Finds loaded rows that quote msgId and redraws each one still present.
     */
    public void notifyAllQuoteMessage(String msgId) {
        for (Map.Entry<String, Message> entry : getQuoteMessageByCurrentList(chatAdapter, msgId).entrySet()) {
            int index = getIndexByMsgId(entry.getKey(), false);
            if (index >= 0) {
                chatAdapter.notifyItemChanged(index);
            }
        }
    }

    public void deleteSelectMessage() {
        List<UIMessage> uiMessageList = chatAdapter.getSelectMessage();
        // The multi-select actions accept at most 20 messages.
        if (uiMessageList.size() > 20) {
            ToastUtils.showLong(R.string.multi_select_limit);
            return;
        }
        showDeleteDialog(uiMessageList, true);
    }

    /**
     * 删除消息
     */
    private void removeMessages(List<UIMessage> uiMessageList) {
        for (UIMessage item : uiMessageList) {
            int index = getIndexByMsgId(item.message.msgId, false);
            if (index < 0) {
                break;
            }
            MessageHelper.getInstance().updateReadMsgTypeByMsgIds(item.message.msgId, session.receiveId, MessageStatus.DELETE.getValue());
            chatAdapter.remove(index);
            deleteLocalMediaFile(item.message);
        }
        mvpView.resetMultiView(false);
    }


    public void storeSelectMessage() {
        List<UIMessage> uiMessageList = chatAdapter.getSelectMessage();
        if (uiMessageList.size() > 20) {
            ToastUtils.showLong(R.string.multi_select_limit);
            return;
        }
        boolean hasVideoOrVoice = false;
        for (int i = 0; i < uiMessageList.size(); i++) {
            if (uiMessageList.get(i).message.content.snapChat == 2 || MessageHelper.getInstance().hasVideoOrVoiceMessage(uiMessageList.get(i).message, false)) {
                hasVideoOrVoice = true;
                break;
            }
        }
        if (hasVideoOrVoice) {
            showStoreDialog(uiMessageList);
        } else {
            showDeleteDialog(uiMessageList, false);
        }
    }

    /**
     * 保存到云盘
     */
    private void saveSelectedToCloud(List<UIMessage> uiMessageList) {
        // The loop stops at the first failed file. It shares the single-save loading dialog, whose
        // result comes through loadingDialogStatus.
        for (UIMessage item : uiMessageList) {
            if (UserFileManager.getInstance().checkFileIsFail(item.message)) {
                break;
            }
            if (loadingStatusDialog == null) {
                loadingStatusDialog = new LoadingStatusDialog(activity);
            }
            loadingStatusDialog.showLoading(activity.getString(R.string.in_storage));
            saveCloud(item.message);
        }

        mvpView.resetMultiView(false);
    }

    public void shareSelectMessage() {
        List<UIMessage> uiMessageList = chatAdapter.getSelectMessage();
        if (uiMessageList.size() > 20) {
            ToastUtils.showLong(R.string.multi_select_limit);
            return;
        }
        ArrayList<Message> shareMessageList = new ArrayList<>();
        boolean hasVideoOrVoice = false;
        for (UIMessage uiMessage : uiMessageList) {
            Message item = uiMessage.message;
            // The loop stops at the first failed file. Messages before it are still forwarded; the
            // failed one and those after it are not.
            if (UserFileManager.getInstance().checkFileIsFail(item)) {
                break;
            }

            if (item.content instanceof AbsFileMessageContent) {
                String tripId = IMUtils.getIdFromTopic(item.sessionId);

                // Both keys are decrypted for every file message, even when decryptionKey is
                // already set. They are only used by the group branch and by the branch for
                // received one-to-one messages.
                String decryptionKey = SignalProtocol.getInstance().decryptKey(item.msgEphemeralKey, item.msgId, tripId, 1);
                String mac = SignalProtocol.getInstance().decryptKey(item.msgIdentityKey, item.msgId, tripId, 1);
                AbsFileMessageContent messageContent = (AbsFileMessageContent) item.content;
                // One-to-one messages this user sent have no received key, so the key is built
                // again from receiverId and msgId. encrypt[0] is used only when the array has two
                // or more entries; otherwise decryptionKey stays empty.
                if (item.sessionType == 2 && TextUtils.isEmpty(messageContent.decryptionKey)) {
                    if (item.senderId.equals(UserInfoUtil.getUserId())) {
                        /**
                         * 如果是自己发的消息，
                         */

                        String[] encrypt = HTCryptoUtil.generateEncryptKey(item.receiverId, item.msgId);
                        if (encrypt != null && encrypt.length > 1) {
                            messageContent.decryptionKey = encrypt[0];
                        }
                    } else {
                        messageContent.decryptionKey = SignalProtocol.getInstance().getDecryptKey(decryptionKey, mac, item.senderId);
                    }

                } else if (item.sessionType == 3 && TextUtils.isEmpty(messageContent.decryptionKey)) {
                    messageContent.decryptionKey = SignalProtocol.getInstance().getGroupDecryptKey(decryptionKey, mac, item.receiverId);
                } else if (item.sessionType == 5 && TextUtils.isEmpty(messageContent.decryptionKey)) {
                    String[] encrypt = HTCryptoUtil.generateCloudEncryptKey("999999", item.msgId);
                    if (encrypt != null && encrypt.length > 1) {
                        messageContent.decryptionKey = encrypt[0];
                    }
                }
                item.content = messageContent;
                // Forwarded file messages carry their objectKey in extraContent.
                item.extraContent = new ObjectKeyExtraContent(messageContent.objectKey);

            } else if (item.content instanceof QuoteMessageContent) {
                // A quote is forwarded as plain text with type 1001, and the quoted part is
                // dropped. item is the same object the adapter holds, so its content and type
                // change in place.
                TextMessageContent messageContent = new TextMessageContent();
                messageContent.text = ((QuoteMessageContent) item.content).text;
                item.content = messageContent;
                item.msgType = 1001;
            }
            shareMessageList.add(item);
        }
        for (Message item : shareMessageList) {
            // Checked after conversion with the true flag, so the converted content is what is
            // tested.
            if (MessageHelper.getInstance().hasVideoOrVoiceMessage(item, true)) {
                hasVideoOrVoice = true;
                break;
            }
        }
        if (hasVideoOrVoice) {
            showProTipDialog(shareMessageList);
        } else {
            forwardMessages(shareMessageList);
        }
        mvpView.resetMultiView(false);
    }


    /**
     * 确认转发
     */
    private void forwardMessages(ArrayList<Message> shareMessageList) {
        if (shareMessageList.size() > 0) {
            ARouter.getInstance().build("/app/activity/selectChat").withParcelableArrayList("message", shareMessageList).navigation();
        }
    }


    /**
     * 撤回消息
     */
    public void recallMsg(String str) {
        showLoadingDialog(str);
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        if (uiMessage == null) {
            return;
        }
        // The recall message points at the original msgId and sender. It is sent with displayType
        // 2, which isEmptyMessage treats as invisible.
        Message message = new MessageBuilder.Builder().setDeviceId(AndroidUtils.getDeviceId(activity))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId()).setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey).setSessionType(session.sessionType)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue())).setDisplayType(2).build()
                .createRecallMessage("1", uiMessage.message.msgId, uiMessage.message.senderId, uiMessage.message.content.fromNickName);
        IMManager.getInstance().sendMessage(session.topic, message);
    }

    private void showLoadingDialog(String str) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setLoadingText(str);
        }
        progressDialog.show();
    }

    /**
     * 删除消息
     */
    private void deleteCurrentMessage() {
        // In session type 5, a delete is sent as a recall. interceptRecallMsg then removes the row
        // instead of turning it into a tip.
        if (session.sessionType == 5) {
            recallMsg("正在删除...");
        } else {
            deleteLocalMessage();
        }
    }

    /**
     * 删除消息
     */
    private void deleteLocalMessage() {
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        if (uiMessage == null) {
            return;
        }
        MessageHelper.getInstance().updateReadMsgTypeByMsgIds(uiMessage.message.msgId, session.receiveId, MessageStatus.DELETE.getValue());
        int index = getCurrentIndex();
        if (index < 0) {
            return;
        }
        chatAdapter.getData().remove(index);
        chatAdapter.notifyItemRemoved(index);
        deleteLocalMediaFile(uiMessage.message);
    }

    /**
     * 保存到网盘
     */
    private void saveCloudFromMenu() {
        showSaveCloudDialog();
    }

    /**
     * 显示保存云盘弹窗
     */
    private void showSaveCloudDialog() {
        // The confirmation is shown only once. The flag is stored as soon as the dialog opens,
        // whether or not the user confirms.
        if (!com.blankj.utilcode.util.SPUtils.getInstance().getBoolean("sp_show_save_cloud_dialog", false)) {
            AssureDialog assureDialog = new AssureDialog(activity);
            assureDialog.setContentText(activity.getString(R.string.dialog_save_cloud));
            assureDialog.setAssureListener(new AssureDialog.AssureListener() {
                @Override
                public void assureClick() {
                    saveCurrentToCloud();
                }
            });
            assureDialog.show();
            com.blankj.utilcode.util.SPUtils.getInstance().put("sp_show_save_cloud_dialog", true);
        } else {
            saveCurrentToCloud();
        }
    }

    private void saveCurrentToCloud() {
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        if (uiMessage == null || uiMessage.message == null) {
            return;
        }
        if (UserFileManager.getInstance().checkFileIsFail(uiMessage.message)) {
            showFileFailDialog();
            return;
        }
        if (loadingStatusDialog == null) {
            loadingStatusDialog = new LoadingStatusDialog(activity);
        }
        loadingStatusDialog.showLoading(activity.getString(R.string.in_storage));
        saveCloud(uiMessage.message);
    }

    /**
     * 设置dialog状态
     */
    @Override
    public void loadingDialogStatus(boolean success) {
        // Does nothing if no save was started, because the dialog is only created when saving.
        if (loadingStatusDialog != null) {
            if (success) {
                loadingStatusDialog.showSuccess("存储成功");
            } else {
                loadingStatusDialog.showFail("存储失败");
            }
        }

    }


    /**
     * 已读消息
     */
    public boolean interceptReadMsg(Message message) {
        // A null message or one without an id is reported as handled, so nothing further processes
        // it.
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return true;
        }
        // Type 1014 carries read receipts. Receipts sent by this user's own account are not
        // applied.
        if (message.msgType != 1014) {
            return false;
        }
        if (message.content instanceof ReadMessageContent) {
            if (message.senderId.equals(UserInfoUtil.getUserId())) {
                return false;
            }
            ReadMessageContent readMessageContent = (ReadMessageContent) message.content;
            if (readMessageContent == null) {
                return false;
            }
            if (TextUtils.isEmpty(readMessageContent.msgids)) {
                return false;
            }
            // msgids is a comma-separated list. Ids not in the loaded rows are skipped.
            String[] msgIds = readMessageContent.msgids.split(",");
            for (int i = 0; i < msgIds.length; i++) {
                int index = getIndexByMsgId(msgIds[i], false);
                if (index >= 0) {
                    chatAdapter.getItem(index).message.msgStatus = MessageStatus.READED;
                    chatAdapter.notifyItemChanged(index);
                    LogUtils.i("ChatPresenter", "interceptReadMsg: " + message.msgId);
                }
            }
            return true;
        } else {
            return false;
        }

    }


    /**
     * 拦截撤回消息
     *
     * @return true 拦截false不拦截
     */
    public boolean interceptRecallMsg(Message message, boolean sendSuccess) {
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return true;
        }
        // Type 1011 is a recall.
        if (message.msgType != 1011) {
            return false;
        }
        if (message.content instanceof RecallMessageContent) {
            if (UserInfoUtil.getUserId().equals(message.senderId)) {
                /***
                 * 自己撤回的消息
                 */
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                int index;
                String msgId;
                // A recall from this device targets currentMsgId, the message the user picked. A
                // recall from another device of the same account names its target in the content.
                boolean self = message.deviceId.equals(AndroidUtils.getDeviceId(activity));

                if (self) {
                    index = getCurrentIndex();
                    msgId = currentMsgId;
                } else {
                    RecallMessageContent recallMessageContent = (RecallMessageContent) message.content;
                    mvpView.hideQuotePanel(true, recallMessageContent.msgid);
                    msgId = recallMessageContent.msgid;
                    index = getIndexByMsgId(recallMessageContent.msgid, false);
                }
                if (index < 0) {
                    return false;
                }
                // The failure toast appears only when the target row exists. It returns true so
                // the recall itself is never shown as a message.
                if (!sendSuccess) {
                    com.hjq.toast.ToastUtils.show(activity.getString(session.sessionType == 5 ? R.string.toast_delete_msg_fail : R.string.toast_recall_msg_fail));
                    return true;
                }

                // The success toast is shown only for recalls from another device.
                if (!self) {
                    com.hjq.toast.ToastUtils.show(activity.getString(session.sessionType == 5 ? R.string.toast_delete_msg_success : R.string.toast_recall_msg_success));
                }
                UIMessage uiMessage = chatAdapter.getItem(index);
                // msgTypeCode -2 makes the row draw as a recall tip. The original sender is copied
                // into the content before senderId is overwritten with the recaller; reversing the
                // order would lose it.
                uiMessage.msgTypeCode = -2;
                RecallMessageContent recallMessageContent = new RecallMessageContent();
                recallMessageContent.recallMsgSenderId = uiMessage.message.senderId;
                recallMessageContent.recallMsgSenderName = uiMessage.message.content.fromNickName;
                uiMessage.message.content = recallMessageContent;
                uiMessage.message.senderId = message.senderId;
                if (session.sessionType == 5) {
                    chatAdapter.getData().remove(index);
                    chatAdapter.notifyItemRemoved(index);
                } else {
                    chatAdapter.notifyItemChanged(index);
                }
                // Rows that quote the recalled message are redrawn so the quote updates as well.
                notifyAllQuoteMessage(msgId);
                deleteLocalMediaFile(uiMessage.message);
                mvpView.hideQuotePanel(false, msgId);
                return true;
            } else {
                /***
                 * 别人撤回的消息
                 */
                RecallMessageContent recallMessageContent = (RecallMessageContent) message.content;
                mvpView.hideQuotePanel(true, recallMessageContent.msgid);
                int index = getIndexByMsgId(recallMessageContent.msgid, false);
                if (index >= 0) {
                    UIMessage uiMessage = chatAdapter.getItem(index);
                    uiMessage.msgTypeCode = -2;
                    recallMessageContent.recallMsgSenderId = uiMessage.message.senderId;
                    recallMessageContent.recallMsgSenderName = uiMessage.message.content.fromNickName;
                    uiMessage.message.content = recallMessageContent;
                    uiMessage.message.senderId = message.senderId;
                    chatAdapter.notifyItemChanged(index);
                    notifyAllQuoteMessage(recallMessageContent.msgid);
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 已读消息发送
     */
    public void sendMsgReadMessage(List<Message> messageList, boolean isSearch) {
        // Call messages are removed from the caller's list itself, not from a copy.
        Iterator<Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (IMUtils.isCallMessage(message)) {
                iterator.remove();
            }
        }
        StringBuilder sendMsg = new StringBuilder();
        for (int i = 0; i < messageList.size(); i++) {
            Message message = messageList.get(i);
            if (message.content == null || message.msgStatus == null) continue;
            int index = getIndexByMsgId(message.msgId, isSearch);
            // A message with no read time starts its burn countdown now, from its snapChatTime.
            if (index >= 0 && message.readTimestamp <= 0 && message.content != null) {
                UIMessage uiMessage = chatAdapter.getData().get(index);
                uiMessage.setRemainTime(message.content.snapChatTime, System.currentTimeMillis());
                chatAdapter.notifyItemChanged(index);
            }

            // No receipt is sent for this user's own messages, for messages already read or marked
            // not to send, or for recall, read and tip contents.
            if (message.senderId.equals(UserInfoUtil.getUserId()) || message.msgStatus == MessageStatus.READED || message.msgStatus == MessageStatus.NOSENDREAD || !isReadReceiptable(message)) {
                //已读不再发送消息
                continue;
            }
            sendMsg.append(message.msgId).append(",");
        }
        LogUtils.e("zjz", "已读消息=发送");
        // Drops the trailing comma, e.g. "a1,b2," becomes "a1,b2".
        if (sendMsg.toString().length() > 2) {
            String messageStr = sendMsg.substring(0, sendMsg.toString().length() - 1);
            Message message = new MessageBuilder.Builder().setDeviceId(AndroidUtils.getDeviceId(activity))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId()).setReceiverId(session.receiveId)
                    .setSessionId(session.sessionKey).setSessionType(2)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue())).setDisplayType(2).build()
                    .createMsgReadMessage(messageStr);
            // Only session type 2 sends a receipt, and only when read receipts are turned on.
            // Otherwise the ids are marked NOSENDREAD so they are not offered again. Type 3 never
            // sends; it marks the ids and updates the page. Other types do nothing here.
            if (session.sessionType == 2) {
                if (UserInfoUtil.getMessagereadback()) {
                    //已读回执开启
                    IMManager.getInstance().sendMessage(session.topic, message);
                } else {
                    //未开启已读回执消息改为不发送已读
                    MessageHelper.getInstance().updateReadMsgTypeByMsgIds(messageStr, session.receiveId, MessageStatus.NOSENDREAD.getValue());
                }
            } else if (session.sessionType == 3) {
                MessageHelper.getInstance().updateReadMsgTypeByMsgIds(messageStr, session.receiveId, MessageStatus.NOSENDREAD.getValue());
                updatePageMsgStatus(chatAdapter, messageList.size(), messageStr);
            }
        }
    }

    /**
     * Recall, read and tip contents never get a read receipt.
     */
    private boolean isReadReceiptable(Message message) {
        return !(message.content instanceof RecallMessageContent || message.content instanceof ReadMessageContent || message.content instanceof TipMessageContent);
    }

    // Error handler that deliberately ignores failures
    private static void ignoreError(Throwable e) throws Exception {}
}
