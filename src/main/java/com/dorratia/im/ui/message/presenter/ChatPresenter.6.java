package com.dorratia.im.ui.message.presenter;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.event.TopMsgEvent;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.ReportMsgResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

// Presenter for the chat screen: quoting, forwarding, storing, deleting, recalling and group moderation actions.
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent,
        ChatContract.Present {
    private RxAppCompatActivity activity;
    private ControllableScrollLinearLayoutManager layoutManager;
    private MutableLiveData<UIMessage> messageLiveData;
    private String groupId;
    private ChatMsgAdapter chatAdapter;
    private int pageSize = 20;//一页的消息数
    public void goToQuoteDetail(UIMessage data, String groupId) {
        if (data == null || data.message == null) {
            return;
        }
        if (!(data.message.content instanceof QuoteMessageContent)) {
            return;
        }
        QuoteMessageContent quoteMessageContent = (QuoteMessageContent) data.message.content;
        if (quoteMessageContent == null) {
            return;
        }
        // Look in the local store first. Only when that fails, rebuild the message from the JSON
        // carried inside the quote itself. A zero quoteMsgType or empty contentJson means there is
        // nothing to rebuild from, and the toast below is shown.
        Message quoteMessage = MessageHelper.getInstance().getMessageByMsgId(activity, groupId, quoteMessageContent.msgid);

        if (quoteMessage == null) {
            if (quoteMessageContent.quoteMsgType != 0 && !TextUtils.isEmpty(quoteMessageContent.contentJson)) {
                quoteMessage = IMUtils.formatMessageByQuoteContent(quoteMessageContent.quoteMsgType,
                        quoteMessageContent.msgid, quoteMessageContent.contentJson);
            }
        }
        if (quoteMessage == null) {
            ToastUtils.showShort("该消息不存在");
            return;
        }

        // Deleted and burned quotes each get their own toast, and no viewer is opened for them.
        if (quoteMessage.msgStatus == MessageStatus.DELETE) {
            ToastUtils.showShort("引用内容已被删除");
            return;
        }
        if (quoteMessage.msgStatus == MessageStatus.BURN) {
            ToastUtils.showShort("引用内容不存在");
            return;
        }
        // A msgType not listed here, or content of an unexpected class, falls through without any
        // toast or navigation.
        switch (quoteMessage.msgType) {
            case 1001:
                if (quoteMessage.content instanceof TextMessageContent) {
                    TextMessageContent textContent = (TextMessageContent) quoteMessage.content;
                    ARouter.getInstance().build("/app/activity/quoteTextDetail").
                            withString("quoteText", textContent.text).withTransition(R.anim.activity_scale_alpha_in,
                            0).navigation(activity);
                }
                break;
            case 1002:
            case 1010: {
                // The viewer takes a list plus a start index. A quote shows one message, so this
                // is a one-item list starting at index 0.
                List<Message> imageMessages = new ArrayList<>();
                imageMessages.add(quoteMessage);

                int index = 0;

                List<String> imageObjectKeys = new ArrayList<>(imageMessages.size());
                for (Message m : imageMessages) {
                    // Both type codes must carry AbsFileMessageContent, or the cast throws
                    // ClassCastException.
                    AbsFileMessageContent content = (AbsFileMessageContent) m.content;
                    String objectKey = content.objectKey;
                    // An empty key is stored as "" rather than skipped, so imageObjectKeys stays
                    // aligned index-for-index with imageMessages.
                    imageObjectKeys.add(TextUtils.isEmpty(objectKey) ? "" : objectKey);
                }
                TransferConfig config = buildTransferConfig(groupId,
                        imageObjectKeys, index, imageMessages);
                if (mvpView != null)
                    mvpView.pictureAndVideoViewer(config);
            }
            break;

            case 1007: {
                if (quoteMessage.content instanceof FileMessageContent) {
                    ARouter.getInstance().build("/app/activity/fileDownload").withParcelable("message",
                            quoteMessage).navigation();
                }
                break;
            }
            case 1015: {
                if (quoteMessage.content instanceof QuoteMessageContent) {
                    QuoteMessageContent quoteContent = (QuoteMessageContent) quoteMessage.content;
                    ARouter.getInstance().build("/app/activity/quoteTextDetail").
                            withString("quoteText", quoteContent.text).withTransition(R.anim.activity_scale_alpha_in,
                            0).navigation(activity);
                }
                break;
            }
            case 1105: {
                if (quoteMessage.content instanceof AnnounceMessageContent) {
                    AnnounceMessageContent announceContent = (AnnounceMessageContent) quoteMessage.content;
                    ARouter.getInstance().build("/app/activity/quoteTextDetail").
                            withString("quoteText", announceContent.text).withTransition(R.anim.activity_scale_alpha_in,
                            0).navigation(activity);
                }
                break;
            }
        }
    }

    //获取当前列表的所有引用消息
    public Map<String, Message> getQuoteMessageByCurrentList(ChatMsgAdapter adapter, String msgId) {
        // LinkedHashMap keeps adapter order. msgId must be non-null, and every adapter item must
        // carry a message. The result holds every quote in the loaded list that points at msgId.
        Map<String, Message> quoteMessageMap = new LinkedHashMap<>();
        List<UIMessage> messages = adapter.getData();
        for (UIMessage msg : messages) {
            Message m = msg.message;
            if (m.msgType == 1015 && m.content instanceof QuoteMessageContent) {
                QuoteMessageContent q = (QuoteMessageContent) m.content;
                if (msgId.equals(q.msgid)) {
                    quoteMessageMap.put(m.msgId, m);
                }
            }
        }
        return quoteMessageMap;
    }

    private void postLiveMessage(UIMessage message) {
        // A null message or no live data drops the update silently. setValue is hopped to the main
        // thread because LiveData only allows setValue there.
        if (message == null || message.message == null || messageLiveData == null) return;
        AppExecutors.getInstance().mainThread().execute(() -> setLiveMessage(message));
    }

    private void setLiveMessage(UIMessage message) {
        messageLiveData.setValue(message);
    }

    public void showProTipDialog(ArrayList<Message> messages) {
        new PromptCenterDialog.Builder(activity).setCancelOutside(true)
                .setOnlyOneButton(true).setDialogContent(activity.getResources().getString(R.string.share_msg_tips))
                .setDialogRightStr(activity.getResources().getString(R.string.trans_share_continue)).setClickListener(() -> storeMessages(messages)).build()
                .show();
    }

    private void storeMessages(ArrayList messages) {
        removeMessages(messages);
    }

    public void showDeleteDialog(List<UIMessage> messages, boolean isDelete) {
        new PromptCenterDialog.Builder(activity).setCancelOutside(false)
                .setDialogRightColor(R.color.white)
                .setDialogContent(isDelete ? activity.getResources().getString(R.string.assure_delete) + "?" : activity.getResources().getString(R.string.assure_store))
                .setDialogRightStr(activity.getResources().getString(R.string.confirm)).setClickListener(() -> deleteOrStoreMessages(isDelete, messages)).build()
                .show();
    }

    private void deleteOrStoreMessages(boolean isDelete, List list) {
        // If the view has detached by the time the user confirms, nothing is deleted or saved.
        if (mvpView != null) {
            if (isDelete) {
                removeMessages(list);
            } else {
                saveSelectedToCloud(list);
            }
        }
    }

    public void showStoreDialog(List<UIMessage> messages) {
        new PromptCenterDialog.Builder(activity).setCancelOutside(true)
                .setOnlyOneButton(true).setDialogRightColor(R.color.white)
                .setDialogContent(activity.getResources().getString(R.string.store_msg_tips))
                .setDialogRightStr(activity.getResources().getString(R.string.trans_store_continue)).setClickListener(() -> storeMessageList(messages)).build()
                .show();
    }

    private void storeMessageList(List messages) {
        saveSelectedToCloud(messages);
    }

    public void showDeleteDialog(String groupId, String memberId, String name) {
        DeleteDialog dialog = new DeleteDialog(this.activity, R.layout.dialog_remove_from_group, R.style.DeleteDialogTheme);
        dialog.setActionListener(new DeleteDialog.IOnActionListener() {

            @Override
            public void onDelete() {
                // A single member is removed through the batch call as a one-element array.
                delMember(groupId, new String[]{memberId});
            }

            @Override
            public void onCancel() {
            }
        });
        // The member name fills the format argument of the resource string.
        dialog.setContent(String.format(activity.getResources().getString(R.string.tip_remove_from_group), name));
        dialog.show();
    }

    @Override
    public void delMember(String groupId, String[] uids) {
        ApiUtils.delMember(activity, groupId, uids, new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                mvpView.delMemberResult(true);
            }
        });
    }

    //上报消息
    @Override
    public void reportLastMsg(String objectId, String type, String msgId) {
        ApiUtils.reportLastMsg(activity, objectId, type, msgId, new DefaultObserver<BaseResponse<ReportMsgResponse>>() {
            @Override
            public void onSuccess(BaseResponse<ReportMsgResponse> response) {
                if (response != null && response.getData() != null) {
                    // The local store takes the server's counters first, even when no view is
                    // attached. The view is told afterwards.
                    MessageHelper.getInstance().updateReportLastMsgByMsgIds(response.getData().msgId, type, response.getData().counter, response.getData().msgCounter);
                    if (mvpView != null && response.getData() != null) {
                        mvpView.reportMsgResult(response.getData());
                    }
                }
            }

            // An empty override means DefaultObserver's own failure handling never runs, so a
            // failed report is silent.
            @Override
            public void onFail(BaseResponse<ReportMsgResponse> response) {
            }
        });
    }

    public void updatePageMsgStatus(ChatMsgAdapter adapter, int pagePosition, String needUpdateIds) {
        // An empty id string means nothing to update.
        if (TextUtils.isEmpty(needUpdateIds)) return;
        List<UIMessage> uiList = adapter.getData();
        // Only the first pagePosition items are scanned, stopping early at the end of the list.
        for (int i = 0; i < pagePosition; i++) {
            if (i >= uiList.size()) return;
            if (uiList.get(i).message == null) continue;
            // needUpdateIds is one string matched with contains. With "a1,b2", items with msgId
            // "a1" or "b2" both match. The change is in memory only; nothing here writes the store
            // or refreshes the adapter.
            if (needUpdateIds.contains(uiList.get(i).message.msgId)) {
                uiList.get(i).message.msgStatus = MessageStatus.status(MessageStatus.NOSENDREAD.getValue());
            }
        }
    }

    public int getIndexByMsgId(String msgId, boolean isForward) {
        // A null id becomes "" so equals is never handed null. Every non-null message must still
        // have a non-null msgId.
        if (msgId == null) msgId = "";
        List<UIMessage> uiList = chatAdapter.getData();
        // Forward search returns the first match and backward search the last. Both return -1 when
        // no item matches.
        if (isForward) {
            for (int i = 0; i < uiList.size(); i++) {
                Message m = uiList.get(i).message;
                if (m == null) continue;
                if (m.msgId.equals(msgId)) return i;
            }
        } else {
            for (int i = uiList.size() - 1; i >= 0; i--) {
                Message m = uiList.get(i).message;
                if (m == null) continue;
                if (m.msgId.equals(msgId)) return i;
            }
        }
        return -1;
    }

    //撤回消息
    public void showRecallMsgDialog(String groupId, String msgId) {
        new PromptCenterDialog.Builder(activity).setDialogRightStr(activity.getString(R.string.assure))
                .setDialogLeftStr(activity.getString(R.string.cancel)).setDialogRightColor(R.color.white)
                .setDialogContentTextSize(16).setClickListener(() -> recallMessage(groupId, msgId)).setDialogContent("确定撤回群员该条消息？").build()
                .show();
    }

    private void recallMessage(String groupId, String msgId) {
        // The recall itself starts only after the server permission check succeeds in
        // checkRecallAuth.
        checkRecallAuth(groupId, msgId);//权限校验
    }

    //获取群管理列表
    public void getManageList(String groupId) {
        ApiUtils.groupManageList(activity, groupId, new DefaultObserver<BaseResponse<List<GroupManagerResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupManagerResponse>> response) {
                // A null data list leaves the adapter's current manage list unchanged.
                if (chatAdapter != null && response.getData() != null) {
                    chatAdapter.setManageList(response.getData());
                }
            }
        });
    }

    //处理群禁止
    public void dealWithForbid(String groupId, String msgId) {
        ApiUtils.groupForbid(activity, groupId, msgId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }

    //检查是否有权限
    public void checkRecallAuth(String groupId, String msgId) {
        ApiUtils.groupCheckAuth(activity, groupId, msgId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                //开始撤回
                recallMsg("正在撤回...");
            }
            @Override
            public void onFail(BaseResponse response) {
                // A null response is ignored and no message is shown.
                if (response == null) {
                    return;
                }

                // Missing group permission gets its own toast. Every other code goes to
                // DefaultObserver's handling.
                if (response.getCode() == DefaultObserver.StatusCode.GROUP_NO_AUTH.getCode()){
                    com.hjq.toast.ToastUtils.show(activity.getString(R.string.group_recall_check));
                }else {
                    super.onFail(response);
                }
            }
        });
    }

    //群置顶相关
    public void groupTopList(String groupId, boolean showTop) {
        ApiUtils.groupTopList(activity, groupId, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                // The last message in the returned list becomes the current top message. The whole
                // list is broadcast only when showTop is set.
                List<Message> mes = IMUtils.getMessageListByMessageResponseList(response.getData(), 0);
                if (mes != null && mes.size() > 0) {
                    mvpView.newTopMsg(mes.get(mes.size() - 1));
                    if (showTop) {
                        EventBus.getDefault().post(new TopMsgEvent(mes));
                    }
                } else {
                    // An empty or null result clears the top message by passing null.
                    mvpView.newTopMsg(null);
                }
            }
        });
    }

    public void groupSetTop(String groupId, String msgId) {

        ApiUtils.groupSetTop(activity, groupId, msgId, true, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFail(BaseResponse response) {
                if (response == null) {
                    return;
                }
                // An already-pinned message and a reached pin limit each open the failure dialog
                // with a different flag. Other codes go to the default handling.
                if (response.getCode() == DefaultObserver.StatusCode.GROUP_TOP_EXIST.getCode()) {
                    showGroupTopFailDialog(false);
                } else if (response.getCode() == DefaultObserver.StatusCode.GROUP_TOP_LIMIT.getCode()) {
                    showGroupTopFailDialog(true);
                } else {
                    super.onFail(response);
                }
            }
        });
    }

}
