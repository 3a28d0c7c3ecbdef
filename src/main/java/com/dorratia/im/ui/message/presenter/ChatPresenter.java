package com.dorratia.im.ui.message.presenter;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.dorratia.im.widget.dialog.LoadingStatusDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("CheckResult")
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {
    private RxAppCompatActivity activity;
    private String groupId;
    private boolean enabled;
    private Message selectedMessage;
    private LoadingStatusDialog loadingStatusDialog;

    private ControllableScrollLinearLayoutManager layoutManager;
    private ChatMsgAdapter chatAdapter;
    private String currentMsgId;

    private DeleteDialog deleteDialog;
    private DeleteDialog secondDeleteDialog;
    private DeleteDialog recallDialog;
    private DeleteDialog deleteDialog2 = null;

    private LoadingDialog loadingDialog;
    private LoadingDialog progressDialog;
    private SmartPopupWindow popupWindow;
    private MutableLiveData<UIMessage> messageLiveData;
    private CountDownManager countDownManager;
    private SessionListResponse session;

    public ChatPresenter(RxAppCompatActivity activity, ChatContract.View view) {
        super(view);
        this.activity = activity;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onDestroy() {
        activity = null;
        if (countDownManager != null) {
            countDownManager.clearObservers();
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        if (secondDeleteDialog != null) {
            secondDeleteDialog.cancel();
            secondDeleteDialog = null;
        }
        if (recallDialog != null) {
            recallDialog.cancel();
            recallDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if(deleteDialog2 != null){
            deleteDialog2.cancel();
            deleteDialog2 = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Created lazily, then the same instance is returned on every call.
     */
    public MutableLiveData<UIMessage> messageUpdateLiveData() {
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }


    @Override
    public void getMessageList(Message firstMsg, String myId, String targetId, int limit, boolean isLoadMore, int unReadNum) {
        ApiUtils.userMessages(activity, myId, firstMsg.msgId, targetId, String.valueOf(limit), new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                if (mvpView != null) {
                    if (response.getData() != null && response.getData().size() != 0) {
                        List<Message> messages = convertToMessages(response.getData(), targetId);
                        LogUtils.i("zjz", "服务器拉取的个人聊天messageList.size=" + messages.size() + ",gson=" + GsonUtils.toJson(messages));
                        saveAndShowMessages(messages, targetId, isLoadMore, unReadNum, true);
                    } else {
                        // A null list tells the view that nothing more came back.
                        mvpView.setMessageList(null, isLoadMore);
                    }
                }
                LogUtils.i("zjz", "--------------------");
                // The gap marker on the old first message is cleared only after the new batch is
                // saved. The batch may have moved the marker onto its own first message. This also
                // runs when the view is gone. On failure the marker stays, so the gap can be
                // fetched again.
                firstMsg.msgTag = 0;
                firstMsg.unReadNum = 0;
                MessageHelper.getInstance().replaceMessage(activity, firstMsg, targetId, false);
            }

            @Override
            public void onFail(BaseResponse<List<MessageResponse>> response) {
                super.onFail(response);
                if (mvpView != null) {
                    // On failure the view still gets null, so it can end its loading state.
                    mvpView.setMessageList(null, isLoadMore);
                }
            }
        });
    }

    /**
     * Stores every fetched message not yet saved locally, then hands the survivors to the view. An
     * empty or null list returns at once without calling the view. The callers only pass a
     * non-empty list.
     */
    private void saveAndShowMessages(List<Message> messages, String targetId, boolean isLoadMore, int unReadNum, boolean isPrivate) {
        if (messages == null || messages.size() == 0) return;

        List<Message> filteredMessages = new ArrayList<>();
        
        // Look up the conversation's info once before the loop
        GroupInfoResponse groupInfo = null;
        UserInfoResponse userInfo = null;
        if (isPrivate) {
            userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(activity, targetId);
        } else {
            groupInfo = GroupHelper.getInstance().getGroupInfoByGid(activity, targetId);
        }

        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            Message messageLocal = MessageHelper.getInstance().getMessageByMsgId(activity, targetId, message.msgId);
            if (messageLocal == null) {
                // The first fetched message is the oldest in this batch. If more messages are
                // unread than were fetched, it carries msgTag 1 and the remainder. For example, 50
                // unread with 20 fetched gives unReadNum 30, so the next load continues across the
                // gap.
                if (i == 0 && unReadNum > messages.size()) {
                    message.msgTag = 1;
                    message.unReadNum = unReadNum - messages.size();
                } else {
                    message.msgTag = 0;
                    message.unReadNum = 0;
                }
                MessageHelper.getInstance().addOneMessage(activity, message, targetId, false, false);
            } else {
                LogUtils.i("ChatPresenter", "updateMsgStatus:" + message.msgId);
                // The server already holds this message, so a local copy stuck as failed or
                // sending is marked normal.
                if (messageLocal.msgStatus == MessageStatus.FAILED || messageLocal.msgStatus == MessageStatus.SENDING) {
                    MessageHelper.getInstance().updateMsgStatusNormal(activity, targetId, message.msgId);
                }
            }

            // Check if message should be deleted
            boolean shouldDelete = false;
            // In a private chat only userInfo is looked up, and in a group chat only groupInfo, so
            // at most one branch can match.
            if (userInfo != null && message != null && !TextUtils.isEmpty(userInfo.beginMsgId)) {
                if (TextUtils.equals(userInfo.beginMsgId, message.msgId)) {
                    shouldDelete = true;
                }
            } else if (groupInfo != null && message != null && !TextUtils.isEmpty(groupInfo.beginMsgId)) {
                if (TextUtils.equals(groupInfo.beginMsgId, message.msgId)) {
                    shouldDelete = true;
                }
            }

            // The message equal to beginMsgId is left out of what the view receives.
            // deleteMessageListBySendTime runs with that id for the conversation.
            if (shouldDelete) {
                LogUtils.e("msgid " + MessageHelper.getInstance().deleteMessageListBySendTime(activity, targetId, (userInfo != null ? userInfo.beginMsgId : groupInfo.beginMsgId)));
            } else {
                filteredMessages.add(message);
            }
        }
        
        if (mvpView != null) {
            mvpView.setMessageList(filteredMessages, isLoadMore);
        }

    }

    @Override
    public void getGroupMessageList(Message firstMsg, String myId, String targetId, int limit, boolean isLoadMore, int unReadNum) {
        ApiUtils.userGroupMessages(activity, myId, firstMsg.msgId, targetId, String.valueOf(limit), new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                if (mvpView != null) {
                    if (response.getData() != null && response.getData().size() != 0) {
                        List<Message> messages = convertToMessages(response.getData(), targetId);
                        LogUtils.i("zjz", "服务器拉取的群聊group_messageList.size=" + messages.size());
                        saveAndShowMessages(messages, targetId, isLoadMore, unReadNum, false);
                    } else {
                        mvpView.setMessageList(null, isLoadMore);
                    }
                }
                firstMsg.msgTag = 0;
                firstMsg.unReadNum = 0;
                MessageHelper.getInstance().replaceMessage(activity, firstMsg, targetId, false);
            }

            @Override
            public void onFail(BaseResponse<List<MessageResponse>> response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.setMessageList(null, isLoadMore);
                }
            }
        });
    }

    @Override
    public void getLocalMessageList(int conversationType, Message firstMessage, String targetId, boolean messagesEmpty, boolean refresh) {
        if (firstMessage != null) {
            String lastMsgTime = String.valueOf(firstMessage.receivedTimestamp);
            // msgTag 1 with unread messages left means the messages older than firstMessage are
            // not stored locally, so they come from the server. Type 5 never does this. Only types
            // 2 and 3 have a server fetch. Any other type with the marker gets no query at all.
            if (firstMessage.msgTag == 1 && firstMessage.unReadNum > 0 && conversationType != 5) {
                int pageCount;
                // The page is the unread count capped at 20. For example, 7 unread fetches 7 and
                // 45 unread fetches 20.
                if (firstMessage.unReadNum < 20) {
                    pageCount = firstMessage.unReadNum;
                } else {
                    pageCount = 20;
                }
                if (conversationType == 2) {
                    // messagesEmpty is passed as the isLoadMore flag.
                    getMessageList(firstMessage, UserInfoUtil.getUserId(), targetId, pageCount, messagesEmpty, firstMessage.unReadNum);
                } else if (conversationType == 3) {
                    getGroupMessageList(firstMessage, UserInfoUtil.getUserId(), targetId, pageCount, messagesEmpty, firstMessage.unReadNum);
                }
            } else {
                // Without a gap, older messages are read locally, before firstMessage's received
                // time.
                queryLocalMessages(conversationType, lastMsgTime, targetId, messagesEmpty, "ahead", true, refresh);
            }
        } else {
            queryLocalMessages(conversationType, null, targetId, messagesEmpty, "ahead", true, refresh);
        }
    }

    private int pageSize = 20;

    @Override
    public void getAllLocalMessageListByTime(int conversationType, Message firstMessage, String targetId) {
        pageSize = 0;
        // Reads local messages after firstMessage's time, with pageSize 0 set just above.
        queryLocalMessages(conversationType, String.valueOf(firstMessage.receivedTimestamp), targetId, false, "behind", false, false);
    }

    @Override
    public void getFriendUserInfo(String friendId) {
        ApiUtils.getUserInfo(activity, friendId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                // The local contact is updated even when the view is already detached.
                UserInfoHelper.getInstance().updateContact(activity, response.getData());
                if (mvpView != null) {
                    mvpView.getFriendUserInfoSuccess(response.getData());
                }
            }
        });
    }

    @Override
    public void scanImage(Message message) {
        // Decoding runs on the io scheduler. The result and any error are delivered on the main
        // thread.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    decodeImageContent(message, emitter);
                }).flatMap(path -> createDecodeSource(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onImageScanned(result), throwable -> onScanError(throwable));
    }

}
