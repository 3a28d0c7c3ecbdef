/*
 * Drives the chat screen's message list. It pages history from the local database and the server,
 * stores server pages locally and hands each result to the view through setMessageList. It builds
 * the RecyclerView adapter and routes taps and long-presses into actions: media preview, voice
 * playback, resending failed messages, recall, delete, forwarding, storing into the 999999
 * session, and group moderation calls. Picked media is compressed, wrapped in OssFileUploadInfo
 * and queued on OssFileUploadManager, while ready messages go straight to IMManager.sendMessage.
 * State shared across calls includes the session, the adapter, currentMsgId set by a long-press
 * and read by every popup action, the cached popup window, and dialogs released in onDestroy.
 * setSession must run before initRecyclerView, and initRecyclerView must run before any method
 * that reaches chatAdapter or layoutManager.
 */
package com.dorratia.im.ui.message.presenter;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.MessageSpec;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.chat.audio.AudioPlayManager;
import com.talvetra.base.chat.audio.IAudioPlayListener;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.event.TopMsgEvent;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.utils.DownloadManager;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.base.utils.FileCompressHelper;
import com.talvetra.base.utils.LocalMediaUtils;
import com.talvetra.base.utils.MimeTypeUtils;
import com.talvetra.base.utils.SchemeUtils;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SendingMsgHelper;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.manager.SendMsgManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageContent;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.GroupSensitiveWordsResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.ReportMsgResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorratia.im.R;
import com.dorratia.im.transfer.GlideImageLoader;
import com.dorratia.im.transfer.ImageThumbState;
import com.dorratia.im.transfer.ImageVideoPreviewAdapter;
import com.dorratia.im.transfer.MyTransferChangeListener;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.MyIndexIndicator;
import com.dorratia.im.widget.MyItemAnimator;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.DeleteDialogBuilder;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.dorratia.im.widget.dialog.LoadingStatusDialog;
import com.hitomi.tilibrary.transfer.BaseTransferChangeListener;
import com.hitomi.tilibrary.transfer.IDecryptCallback;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.transfer.TransferState;
import com.hitomi.tilibrary.transfer.VideoThumbState;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import protobuf.IMMessage;

/**
 * 会话的逻辑处理
 */
// Presenter for the chat screen: quoting, forwarding, storing, deleting, recalling and group moderation actions.
@SuppressLint("CheckResult")
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {
    /**
     * Host activity, used as context for API calls, dialogs, database helpers and navigation.
     * onDestroy sets it to null, so a network callback that arrives after destruction finds no
     * activity.
     */
    private RxAppCompatActivity activity;
    /**
     * Group id set through setGroupId. Popup actions that recall another member's message, kick a
     * member or forbid a member do nothing while it is empty, and the same holds for pinning.
     */
    private String groupId;
    /**
     * True while a long-press popup is on screen. The popup builders set it after showing,
     * dismissPopup and onLongClickPopupDismiss clear it, and isLongClickPopupShow exposes it.
     */
    private boolean enabled;
    private Message selectedMessage;
    /**
     * Lazily created dialog shared by both store-to-cloud paths. It shows the in-progress text
     * until loadingDialogStatus switches it to a success or failure state.
     */
    private LoadingStatusDialog loadingStatusDialog;

    /**
     * Vertical layout manager whose scrolling is switched off while a long-press menu is open and
     * switched back on when the menu is dismissed.
     */
    private ControllableScrollLinearLayoutManager layoutManager;
    /**
     * Adapter that holds the UIMessage rows. initRecyclerView creates it, so every method that
     * touches it needs that call first.
     */
    private ChatMsgAdapter chatAdapter;
    /**
     * Msg id of the row that was last long-pressed. Copy, scan, share, quote, delete, pin, store
     * and recall all find their target row through it via getCurrentIndex.
     */
    private String currentMsgId;

    /**
     * Confirmation dialog for resending one message. showResendDialog creates a new one on each
     * call.
     */
    private DeleteDialog deleteDialog;
    /**
     * Resend dialog used when more than one row has failed. Its checkbox chooses between resending
     * all failed rows and only the tapped one.
     */
    private DeleteDialog secondDeleteDialog;
    /**
     * Prompt for resending a failed file message. It is built once and reused, and its listener is
     * replaced on each show.
     */
    private DeleteDialog recallDialog;
    /**
     * Notice shown by the share and store paths when UserFileManager reports a failed file. It is
     * created on first use.
     */
    private DeleteDialog deleteDialog2 = null;

    /**
     * Progress dialog for QR scanning. scanImageResult dismisses it after both a success and an
     * error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Progress dialog shown while a recall or server-side delete is pending. interceptRecallMsg
     * dismisses it when the user's own recall comes back.
     */
    private LoadingDialog progressDialog;
    /**
     * Long-press popup cached under the short tag stored on its content view. A new window is
     * built only when the requested tag differs from the cached one.
     */
    private SmartPopupWindow popupWindow;
    /**
     * Created lazily by messageUpdateLiveData. Until that call, postLiveMessage drops voice
     * playback and download updates.
     */
    private MutableLiveData<UIMessage> messageLiveData;
    /**
     * Countdown driver that initRecyclerView binds to the list and passes to the adapter.
     * onDestroy clears its observers.
     */
    private CountDownManager countDownManager;
    /**
     * Conversation shown on this screen. Its topic, sessionKey, receiveId and sessionType feed
     * every outgoing message built here, and initRecyclerView reads it, so it must be set first.
     */
    private SessionListResponse session;
    /**
     * Voice message now playing, or null. A tap on this same message stops playback instead of
     * starting it again.
     */
    private Message currentMessage;

    private boolean stateFlag;
    private Message cachedMessage;

    /**
     * Stores the activity for later calls. The view goes to the base presenter, and the code here
     * reaches it through mvpView.
     */
    public ChatPresenter(RxAppCompatActivity activity, ChatContract.View view) {
        super(view);
        this.activity = activity;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Releases everything the presenter holds on screen before the base cleanup. The activity
     * reference is dropped first, countdown observers are cleared, and each popup or dialog that
     * exists is dismissed or cancelled and then set to null.
     */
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
     * Returns the shared LiveData and creates it on the first call. The screen must call this
     * before voice playback or downloads, or their row updates are dropped.
     */
    public MutableLiveData<UIMessage> messageUpdateLiveData() {
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }


    /**
     * Fetches one page of one-to-one history from the server, starting at firstMsg.msgId. New rows
     * are stored and shown. An empty page or a failed request gives the view null, so its loading
     * state can end. After any successful response, including an empty one, firstMsg's unread
     * marker is cleared and written back.
     */
    @Override
    public void getMessageList(Message firstMsg, String myId, String targetId, int limit, boolean isLoadMore, int unReadNum) {
        ApiUtils.userMessages(activity, myId, firstMsg.msgId, targetId, String.valueOf(limit), new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                if (response.getData() != null && response.getData().size() != 0) {
                    List<Message> messages = convertToMessages(response.getData(), targetId);
                    LogUtils.i("zjz", "服务器拉取的个人聊天messageList.size=" + messages.size() + ",gson=" + GsonUtils.toJson(messages));
                    saveAndShowMessages(messages, targetId, isLoadMore, unReadNum, true);
                } else if (mvpView != null) {
                    mvpView.setMessageList(null, isLoadMore);
                }
                LogUtils.i("zjz", "--------------------");
                // Clearing msgTag and unReadNum turns off the server branch in getLocalMessageList
                // for this message. Without this reset, the next load would fetch the same gap
                // again.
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

    /**
     * Stores each fetched message that is not yet in the database and marks stored FAILED or
     * SENDING copies as normal. It leaves out of the displayed list the message whose id equals
     * the conversation's beginMsgId, and for that message deletes stored rows through
     * deleteMessageListBySendTime. The incoming list comes from convertToMessages, already ordered
     * by IMUtils.sortASCMessageList.
     */
    private void saveAndShowMessages(List<Message> messages, String targetId, boolean isLoadMore, int unReadNum, boolean isPrivate) {
        if (messages == null || messages.size() == 0) return;

        List<Message> filteredMessages = new ArrayList<>();
        
        // Look up the conversation's info once before the loop
        GroupInfoResponse groupInfo = null;
        UserInfoResponse userInfo = null;
        // User info is read for one-to-one pages and group info for group pages, so at most one of
        // the two is non-null in the loop.
        if (isPrivate) {
            userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(activity, targetId);
        } else {
            groupInfo = GroupHelper.getInstance().getGroupInfoByGid(activity, targetId);
        }

        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            Message messageLocal = MessageHelper.getInstance().getMessageByMsgId(activity, targetId, message.msgId);
            if (messageLocal == null) {
                // When more unread messages remain than this page holds, the first message of the
                // page becomes the new gap marker and carries the remainder. Example: 35 unread
                // with 20 fetched gives msgTag 1 and unReadNum 15 on index 0; 35 unread with 40
                // fetched sets both to 0 everywhere.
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
                // The server returned this message, so a local FAILED or SENDING status is cleared
                // back to normal; other statuses are kept.
                if (messageLocal.msgStatus == MessageStatus.FAILED || messageLocal.msgStatus == MessageStatus.SENDING) {
                    MessageHelper.getInstance().updateMsgStatusNormal(activity, targetId, message.msgId);
                }
            }

            // Check if message should be deleted
            boolean shouldDelete = false;
            // A message matches when its id equals the loaded info's non-empty beginMsgId. The
            // group branch runs only when the user branch is not taken.
            if (userInfo != null && message != null && !TextUtils.isEmpty(userInfo.beginMsgId)) {
                if (TextUtils.equals(userInfo.beginMsgId, message.msgId)) {
                    shouldDelete = true;
                }
            } else if (groupInfo != null && message != null && !TextUtils.isEmpty(groupInfo.beginMsgId)) {
                if (TextUtils.equals(groupInfo.beginMsgId, message.msgId)) {
                    shouldDelete = true;
                }
            }

            if (shouldDelete) {
                // shouldDelete can be true only through one of the two branches. So when userInfo
                // is null, groupInfo is non-null here and supplies beginMsgId.
                LogUtils.e("msgid " + MessageHelper.getInstance().deleteMessageListBySendTime(activity, targetId, (userInfo != null ? userInfo.beginMsgId : groupInfo.beginMsgId)));
            } else {
                filteredMessages.add(message);
            }
        }
        
        // The view gets the filtered page even when it is empty, so the loading state still ends.
        // isLoadMore tells it whether to prepend or replace.
        if (mvpView != null) {
            mvpView.setMessageList(filteredMessages, isLoadMore);
        }

    }

    /**
     * Group version of getMessageList. Paging, storage and the unread-marker reset are the same,
     * but the request goes to the group endpoint and group info drives the beginMsgId check.
     */
    @Override
    public void getGroupMessageList(Message firstMsg, String myId, String targetId, int limit, boolean isLoadMore, int unReadNum) {
        ApiUtils.userGroupMessages(activity, myId, firstMsg.msgId, targetId, String.valueOf(limit), new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                if (response.getData() != null && response.getData().size() != 0) {
                    List<Message> messages = convertToMessages(response.getData(), targetId);
                    LogUtils.i("zjz", "服务器拉取的群聊group_messageList.size=" + messages.size());
                    saveAndShowMessages(messages, targetId, isLoadMore, unReadNum, false);
                } else if (mvpView != null) {
                    mvpView.setMessageList(null, isLoadMore);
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

    /**
     * Decides where the next page comes from. If firstMessage is a gap marker (msgTag 1, unread
     * left) and the type is not 5, the server is asked. Otherwise the database is read from
     * firstMessage's received timestamp, or from no timestamp when firstMessage is null, with
     * direction "ahead" and the unread cut-off on.
     */
    @Override
    public void getLocalMessageList(int conversationType, Message firstMessage, String targetId, boolean messagesEmpty, boolean refresh) {
        if (firstMessage != null) {
            String lastMsgTime = String.valueOf(firstMessage.receivedTimestamp);
            if (firstMessage.msgTag == 1 && firstMessage.unReadNum > 0 && conversationType != 5) {
                // pageCount is min(unReadNum, 20). With 7 unread, 7 are fetched. With 35, 20 are
                // fetched and saveAndShowMessages leaves a marker of 15 on the page's first
                // message.
                int pageCount;
                if (firstMessage.unReadNum < 20) {
                    pageCount = firstMessage.unReadNum;
                } else {
                    pageCount = 20;
                }
                // Only types 2 and 3 are fetched from the server here. A marker on any other type
                // loads nothing and the view gets no callback.
                if (conversationType == 2) {
                    getMessageList(firstMessage, UserInfoUtil.getUserId(), targetId, pageCount, messagesEmpty, firstMessage.unReadNum);
                } else if (conversationType == 3) {
                    getGroupMessageList(firstMessage, UserInfoUtil.getUserId(), targetId, pageCount, messagesEmpty, firstMessage.unReadNum);
                }
            } else {
                // messagesEmpty becomes the refresh flag passed to setMessageList. refresh becomes
                // the sync flag that lets type 5 ask the server for newer data.
                queryLocalMessages(conversationType, lastMsgTime, targetId, messagesEmpty, "ahead", true, refresh);
            }
        } else {
            queryLocalMessages(conversationType, null, targetId, messagesEmpty, "ahead", true, refresh);
        }
    }

    /**
     * Row limit for the local query. It is a field, so the 0 that getAllLocalMessageListByTime
     * sets also applies to later queryLocalMessages calls from this presenter.
     */
    private int pageSize = 20;//一页的消息数

    /**
     * Loads local messages in the "behind" direction from firstMessage's received time, with page
     * size 0, no unread cut-off and no sync. firstMessage must not be null.
     */
    @Override
    public void getAllLocalMessageListByTime(int conversationType, Message firstMessage, String targetId) {
        pageSize = 0;
        queryLocalMessages(conversationType, String.valueOf(firstMessage.receivedTimestamp), targetId, false, "behind", false, false);
    }

    /**
     * Refreshes one contact from the server. The data is written through UserInfoHelper before the
     * view is told, so the view can read the stored row at once.
     */
    @Override
    public void getFriendUserInfo(String friendId) {
        ApiUtils.getUserInfo(activity, friendId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                UserInfoHelper.getInstance().updateContact(activity, response.getData());
                if (mvpView != null) {
                    mvpView.getFriendUserInfoSuccess(response.getData());
                }
            }
        });
    }

    /**
     * Runs QR decoding on an io thread and delivers the result on the main thread. The decoded
     * text goes to toScanSource, which requests it as a URL. The final string, or an empty one
     * after any error, reaches scanImageResult, which also closes the scan dialog.
     */
    @Override
    public void scanImage(Message message) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    parseImageQrCode(message, emitter);
                }).flatMap(path -> toScanSource(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onScanImageResult(result), throwable -> onScanImageError(throwable));
    }

    // Decodes a QR code from the image message's preview file, decrypting the file first when it is not cached
    private void parseImageQrCode(Message message, ObservableEmitter<String> emitter) throws Exception {
        if (message.content instanceof ImageMessageContent) {
            // The preview file named by previewKey is decoded, not the original, so scanning only
            // needs the smaller image.
            String previewKey = ((ImageMessageContent) message.content).previewKey;
            String chatFilePath = UserFileManager.getInstance().getChatFilePathByTopic(activity, message.sessionId, previewKey);
            // A cached decrypted preview is decoded at once. A null decode result becomes an empty
            // string, so the chain still emits and ends in the failure toast.
            if (!TextUtils.isEmpty(chatFilePath) && FileUtils.isFileExists(chatFilePath)) {
                String result = CodeUtils.parseCode(chatFilePath);
                emitter.onNext(result == null ? "" : result);
            } else if (!TextUtils.isEmpty(chatFilePath)) {
                IFileEncrypt iFileEncrypt = AESFileEncrypt.getInstance();
                String url = OssUtils.getObjectURL(previewKey);
                iFileEncrypt.decrypt(activity, message, url, chatFilePath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String localFile) {
                        String result = CodeUtils.parseCode(localFile);
                        emitter.onNext(result == null ? "" : result);
                    }

                    @Override
                    public void decryptFailure(String msg) {
                        emitter.onError(null);
                    }
                });
            }
        } else {
            // Non-image messages emit an empty string, which fetchScanResult passes on unchanged
            // and scanImageResult reports as unreadable.
            emitter.onNext("");
        }
    }

    private ObservableSource<String> toScanSource(String path) throws Exception {
        return scanResultObservable(path);
    }

    private void onScanImageResult(String result) throws Exception {
        scanImageResult(result);
    }

    /**
     * Any error in the chain, including a failed decrypt or HTTP call, is treated as an empty
     * result, so the loading dialog still closes.
     */
    private void onScanImageError(Throwable e) throws Exception {
        scanImageResult("");
    }

    /**
     * Sends two independent requests. Group info updates the stored encryption settings and the
     * group row before reaching the view; a failure is dropped by the empty onFail. Sensitive
     * words are stored and shown only while the view is attached and the data is non-null.
     */
    @Override
    public void groupInfo(String groupId) {
        ApiUtils.groupInfo(activity, groupId, new DefaultObserver<BaseResponse<GroupInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<GroupInfoResponse> baseResponse) {
                EncryptionUtil.saveGroupEncryption(activity, baseResponse.getData());
                // 更新数据库中的群信息
                GroupHelper.getInstance().updateGroupInfo(activity.getContentResolver(), baseResponse.getData());
                if (mvpView != null) {
                    mvpView.onGroupInfoSuccess(baseResponse.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<GroupInfoResponse> baseResponse) {

            }
        });

        ApiUtils.sensitiveWord(activity, groupId, new DefaultObserver<BaseResponse<GroupSensitiveWordsResponse>>() {
            @Override
            public void onSuccess(BaseResponse<GroupSensitiveWordsResponse> baseResponse) {
                if (mvpView != null && baseResponse.getData() != null) {
                    GroupHelper.getInstance().updateGroupSensitiveWords(activity.getContentResolver(), groupId, baseResponse.getData().sensitiveWord);
                    mvpView.setGroupSensitiveWords(baseResponse.getData().sensitiveWord);
                }
            }
        });
    }

    /**
     * Builds the viewer configuration off the main thread and hands it to the view.
     * updateMessageMap holds the adapter's loaded image and video rows, which replace their
     * database copies so the viewer sees in-memory state.
     */
    @Override
    public void videoAndImageViewer(LinkedHashMap<String, Message> updateMessageMap, String userId, String msgId) {
        Maybe.create((MaybeOnSubscribe<TransferConfig>) emitter -> loadViewerConfig(userId, updateMessageMap, msgId, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(transferConfig -> showViewer(transferConfig));
    }

    /**
     * Collects one source key per file message, in list order, and records where msgId falls so
     * the viewer opens on the tapped item. Example: merged messages A (image), B (video), C
     * (image) with msgId B give sources [keyA, keyB, keyC] and index 1.
     */
    private void loadViewerConfig(String userId, LinkedHashMap<String, Message> updateMessageMap, String msgId, MaybeEmitter<TransferConfig> emitter) throws Exception {
        List<Message> messages = MessageHelper.getInstance().getVideoAndImageMessageByUserId(activity, userId);
        // mergeMessages removes database rows that have adapter copies and appends the copies at
        // the end, so those items move to the end of the viewer's order.
        mergeMessages(updateMessageMap, messages);
        List<String> sourceUrlList = new ArrayList<>(messages.size());
        int nowThumbnailIndex = 0;

        for (Message message : messages) {
            if (message.content instanceof AbsFileMessageContent) {
                String objectKey = ((AbsFileMessageContent) message.content).objectKey;
                // A missing key becomes an empty string, so each file message still takes one slot
                // in sourceUrlList.
                if (TextUtils.isEmpty(objectKey) == true) {
                    objectKey = "";
                }
                sourceUrlList.add(objectKey);
                // When msgId matches nothing, nowThumbnailIndex stays 0 and the viewer opens on
                // the first item.
                if(message.msgId.equals(msgId)) {
                    nowThumbnailIndex = sourceUrlList.size() - 1;
                }
            }
        }
        emitter.onSuccess(buildTransferConfig(userId, sourceUrlList, nowThumbnailIndex, messages));
    }

    private void showViewer(TransferConfig transferConfig) throws Exception {
        if (mvpView != null) {
            mvpView.pictureAndVideoViewer(transferConfig);
        }
    }

    /**
     * Configures the viewer: placeholders, a Glide loader scoped to userId, the source keys with a
     * start index and indicator, per-page adapters, a decrypt hook and a thumbnail state per
     * position. The decrypt hook and the state provider look messages up by viewer position, so
     * messages must line up index for index with sourceUrlList.
     */
    private TransferConfig buildTransferConfig(String userId, List<String> sourceUrlList, int nowThumbnailIndex, List<Message> messages) {
        return TransferConfig.build()
                        .setMissPlaceHolder(R.drawable.drawable_image_placeholder_default)
                        .setErrorPlaceHolder(R.drawable.picture_icon_data_error)
                        .setImageLoader(GlideImageLoader.with(BaseApplication.getApp(), userId))
                        //预览源地址
                        .setSourceUrlList(sourceUrlList)
                        .setNowThumbnailIndex(nowThumbnailIndex)
                        .setIndexIndicator(new MyIndexIndicator(activity))
                        .setObtainTransferAdapter(new TransferLayout.IObtainTransferAdatper() {
                            @Override
                            public ITransferAdapter obtainTransferAdatper(TransferLayout transfer, int mode, int perLoadCount) {
                                return new ImageVideoPreviewAdapter(activity, transfer, mode, perLoadCount);
                            }

                            @Override
                            public BaseTransferChangeListener obtainOnPageChangeListener(TransferLayout transfer, TransferConfig config) {
                                return new MyTransferChangeListener(transfer, config);
                            }
                        })
                        //设置解密，用于预览加密的图片
                        .setDecrypt((path, callback) -> {decryptImageForTransfer(messages, userId, path, callback);})
                        .setTransferStateProvider((config, transferLayout, position) -> createThumbState(messages, config, transferLayout, position))
                        .create();
    }

    /**
     * Resolves the viewer item at position path to a decrypted local file. A cached file is
     * returned at once; otherwise the object's URL is decrypted into the cache path. Both branches
     * report chatFilePath itself, and a decrypt failure is only logged, so the viewer gets no
     * callback then.
     */
    private void decryptImageForTransfer(List<Message> messages, String userId, int path, IDecryptCallback callback) {
        IFileEncrypt iFileEncrypt = AESFileEncrypt.getInstance();
        Message message = messages.get(path);
        if (!(message.content instanceof AbsFileMessageContent)) {
            return;
        }
        String objectKey = ((AbsFileMessageContent) message.content).objectKey;
        if (TextUtils.isEmpty(objectKey) == true) {
            objectKey = "";
        }
        String chatFilePath = UserFileManager.getInstance().getChatFilePath(activity, userId, objectKey);
        if (FileUtils.isFileExists(chatFilePath) == true) {
            if (callback != null) {
                callback.onDecryptSuccess(chatFilePath);
            }
            return;
        }

        // An empty cache path leaves nowhere to decrypt to, so the item is left without a file.
        if (TextUtils.isEmpty(chatFilePath) == true) {
            return;
        }
        String objUrl = OssUtils.getObjectURL(objectKey);

        iFileEncrypt.decrypt(activity, message, objUrl, chatFilePath, new IFileEncrypt.IDecryptCallback() {
            @Override
            public void decryptSuccess(String localFile) {
                if (callback != null) {
                    callback.onDecryptSuccess(chatFilePath);
                }
            }

            @Override
            public void decryptFailure(String msg) {
                LogUtils.e("ChatPresenter", "解密失败" + msg);
            }
        });
    }

    /**
     * Video positions get a VideoThumbState. Image positions get an ImageThumbState that also
     * receives the message at that position.
     */
    private static TransferState createThumbState(List<Message> messages, TransferConfig config, TransferLayout transferLayout, int position) {
        return config.isVideoSource(position) ?
                new VideoThumbState(transferLayout) : new ImageThumbState(transferLayout, messages.get(position));
    }

    /**
     * Wraps a recorded file as a one-item LocalMedia list with an audio MIME type, so it follows
     * the same compress, upload and send path as picked media. expireSec and recordTime reach
     * dealMedia as expandType and expandEndTime.
     */
    @Override
    public void sendVoiceMessage(SessionListResponse sessionListResponse, String sendId, String filePath, long sizeByte, long audioTime, SnapChatStatus snapChatStatus, int expireSec, long recordTime) {
        LocalMedia audioMessage = new LocalMedia();
        audioMessage.setPath(filePath);
        audioMessage.setRealPath(filePath);
        audioMessage.setSize(sizeByte);
        audioMessage.setDuration(audioTime);
        audioMessage.setMimeType("audio/mpeg");
        List<LocalMedia> media = new ArrayList<>(1);
        media.add(audioMessage);
        dealMedia(media, sessionListResponse, snapChatStatus, expireSec, recordTime);
    }

    /**
     * Edits messages in place. Entries whose msgId is a key of updateMessageMap are removed
     * through the iterator, which allows removal during the scan. Then every map value is appended
     * in insertion order, including values that had no database match. A null map or list leaves
     * messages unchanged.
     */
    private void mergeMessages(LinkedHashMap<String, Message> updateMessageMap, List<Message> messages) {
        if (updateMessageMap == null || messages == null) {
            return;
        }
        for(Iterator<Message> it = messages.iterator(); it.hasNext();) {
            Message ms = it.next();
            if (updateMessageMap.containsKey(ms.msgId)) {
                it.remove();
            }
        }
        messages.addAll(updateMessageMap.values());
    }

    /**
     * Compresses the picked files and sends each one as soon as its compression completes, without
     * waiting for the batch. The view shows a loading state from onCompressStart until
     * onCompleteAll. Errors reaching onError are only logged.
     */
    @Override
    public void dealMedia(List<LocalMedia> medias, final SessionListResponse model, final SnapChatStatus snapChatStatus, final int expandType, final long expandEndTime) {
        if (medias == null || medias.size() == 0) {
            return;
        }
        FileCompressHelper.getInstance().compressMediaFile(activity, medias,
                model, new FileCompressHelper.ICompressCallback() {
                    @Override
                    public void onCompressStart() {
                        if (mvpView != null) {
                            mvpView.showCompressLoading();
                        }
                    }

                    @Override
                    public void onCompleteOne(LocalMedia compressedLocalMedia) {
                        uploadAndSendMedia(compressedLocalMedia, model, snapChatStatus,
                                expandType, expandEndTime);
                    }

                    @Override
                    public void onCompleteAll() {
                        if (mvpView != null) {
                            mvpView.dismissCompressLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("ChatPresenter", e + "");
                    }
                });
    }

    /**
     * Sends a stored message again. First the per-message keys are renewed, with the generator
     * chosen by sessionType: 2 one-to-one, 3 group, 5 the 999999 session. A file that already has
     * a remote URL is sent again directly; one with only a local path is uploaded again. All other
     * types are sent as they are. mTopicTmp must not be null.
     */
    @Override
    public void resendMessage(Message resendMessage, SessionListResponse mTopicTmp) {
        if (resendMessage == null || resendMessage.content == null) {
            return;
        }
        resendMessage.topic = mTopicTmp.topic;
        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(activity, UserInfoUtil.getUserId());
        String[] encodeKeys = null;
        if (resendMessage.sessionType == 2) {
            encodeKeys = HTCryptoUtil.generateEncryptKey(resendMessage.receiverId,
                    resendMessage.msgId);
        } else if (resendMessage.sessionType == 3) {
            encodeKeys = HTCryptoUtil.generateGroupEncryptKey(resendMessage.receiverId,
                    resendMessage.msgId);
        } else if (resendMessage.sessionType == 5) {
            encodeKeys = HTCryptoUtil.generateCloudEncryptKey("999999",
                    resendMessage.msgId);
        }
        // Other sessionTypes leave encodeKeys null, and a missing identity skips this block too,
        // so in those cases the message keeps the keys it already had.
        if (identity != null && encodeKeys != null && encodeKeys.length > 1) {
            // Encrypt the sender's identity key and the ephemeral key for the receiver
            resendMessage.msgIdentityKey = SignalProtocol.getInstance().encryptKey(HTCryptoUtil.Base64Encode(identity.getPublicKey()), resendMessage.msgId,
                    resendMessage.receiverId, 1);
            // Index 0 of the generated pair is stored unwrapped as encryptKey; only index 1 is
            // wrapped for the receiver.
            resendMessage.encryptKey = encodeKeys[0];
            resendMessage.msgEphemeralKey = SignalProtocol.getInstance().encryptKey(encodeKeys[1],
                    resendMessage.msgId, resendMessage.receiverId, 1);
        }

        // Type 1002 carries ImageMessageContent. A non-empty oriUrl means the upload already
        // finished, so the object key is attached as extra content and only the send is repeated.
        // With neither oriUrl nor localPath, nothing is sent.
        if (resendMessage.msgType == 1002) {
            if (!(resendMessage.content instanceof ImageMessageContent)) {
                return;
            }
            ImageMessageContent message = (ImageMessageContent) resendMessage.content;
            if (!TextUtils.isEmpty(message.oriUrl)) {
                ObjectKeyExtraContent objectKeyExtra = new ObjectKeyExtraContent(message.objectKey);
                resendMessage.extraContent = objectKeyExtra;
                IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
            } else if (!TextUtils.isEmpty(message.localPath)) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("image/jpeg");
                localMedia.setSize(message.size);
                localMedia.setWidth(message.width);
                localMedia.setHeight(message.height);
                localMedia.setAndroidQToPath(message.localPath);
                localMedia.setRealPath(message.localPath);
                localMedia.setObjectKey(message.objectKey);
                localMedia.setThumbnailObjectKey(message.previewKey);
                localMedia.setThumbnailPath(UserFileManager.getInstance().getChatFilePathByTopic(activity, mTopicTmp.topic, message.previewKey));
                uploadMessageMedia(resendMessage, localMedia);
            }
        } else if (resendMessage.msgType == 1010) {
            if (!(resendMessage.content instanceof VideoMessageContent)) {
                return;
            }
            VideoMessageContent message = (VideoMessageContent) resendMessage.content;
            if (!TextUtils.isEmpty(message.oriUrl)) {
                ObjectKeyExtraContent objectKeyExtra = new ObjectKeyExtraContent(message.objectKey);
                resendMessage.extraContent = objectKeyExtra;
                IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
            } else if (!TextUtils.isEmpty(message.localVideoPath)) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("video/mp4");
                localMedia.setSize(message.size);
                localMedia.setWidth(message.width);
                localMedia.setHeight(message.height);
                localMedia.setDuration(message.duration);
                localMedia.setAndroidQToPath(message.localVideoPath);
                localMedia.setRealPath(message.localVideoPath);
                localMedia.setObjectKey(message.objectKey);
                localMedia.setThumbnailObjectKey(message.previewKey);
                localMedia.setThumbnailPath(UserFileManager.getInstance().getChatFilePathByTopic(activity, mTopicTmp.topic, message.previewKey));
                uploadMessageMedia(resendMessage, localMedia);
            }
        } else if (resendMessage.msgType == 1004) {
            if (!(resendMessage.content instanceof VoiceMessageContent)) {
                return;
            }
            VoiceMessageContent message = (VoiceMessageContent) resendMessage.content;
            if (!TextUtils.isEmpty(message.oriUrl)) {
                ObjectKeyExtraContent objectKeyExtra = new ObjectKeyExtraContent(message.objectKey);
                resendMessage.extraContent = objectKeyExtra;
                IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
            } else if (!TextUtils.isEmpty(message.localVoicePath)) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("audio/mpeg");
                localMedia.setPath(message.localVoicePath);
                localMedia.setRealPath(message.localVoicePath);
                localMedia.setSize(message.size);
                localMedia.setDuration(message.duration);
                localMedia.setObjectKey(message.objectKey);
                uploadMessageMedia(resendMessage, localMedia);
            }
        } else if (resendMessage.msgType == 1007) {
            if (!(resendMessage.content instanceof FileMessageContent)) {
                return;
            }
            FileMessageContent message = (FileMessageContent) resendMessage.content;
            if (!TextUtils.isEmpty(message.url)) {
                IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
            } else if (!TextUtils.isEmpty(message.fileLocalPath)) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("audio/mpeg");
                localMedia.setPath(message.fileLocalPath);
                localMedia.setRealPath(message.fileLocalPath);
                localMedia.setSize(message.size);
                localMedia.setObjectKey(message.objectKey);
                uploadMessageMedia(resendMessage, localMedia);
            }
        } else {
            IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
        }
    }

    /**
     * Queues the upload of an existing message and marks it UPLOADING. The row is redrawn and the
     * stored copy is replaced under the receiver id, so the status survives a reload. encryptType
     * is 0, the same value used by every upload built in this presenter.
     */
    private void uploadMessageMedia(Message resendMessage, LocalMedia localMedia) {
        OssFileUploadInfo uploadInfo = new OssFileUploadInfo();
        uploadInfo.localMedia = localMedia;
        uploadInfo.message = resendMessage;
        uploadInfo.encryptType = 0;
        OssFileUploadManager.getInstance().uploadFile(uploadInfo);
        resendMessage.msgStatus = MessageStatus.UPLOADING;
        notifyMessageChanged(resendMessage);
        MessageHelper.getInstance().replaceMessage(activity, resendMessage, resendMessage.receiverId, false);
    }

    /**
     * Redraws the row for this message, found by searching from the end of the list. A null
     * message is ignored.
     */
    private void notifyMessageChanged(Message message) {
        if (message == null) {
            return;
        }
        int index = getIndexByMsgId(message.msgId, false);
        chatAdapter.notifyItemChanged(index);
    }

    /**
     * 获取已加载的多媒体消息列表
     *
     * @param adapter
     */
    @Override
    public LinkedHashMap<String, Message> getMediaMsgMapFromAdapter(ChatMsgAdapter adapter) {
        // Keyed by msgId in adapter order. A repeated id keeps its first position but takes the
        // later value, as LinkedHashMap does. Image (1002) and video (1010) rows whose msgTypeCode
        // is -3 are left out.
        LinkedHashMap<String, Message> msgListMap = new LinkedHashMap<>();
        for (UIMessage uiMessage : adapter.getData()) {
            Message message = uiMessage.message;
            if (message.msgType == 1002 || message.msgType == 1010) {
                if (uiMessage.msgTypeCode == -3) {
                    continue;
                }
                msgListMap.put(message.msgId, message);
            }
        }

        return msgListMap;
    }

    /**
     * Asks the server to change the group's talk setting. On success the local group row stores
     * state 2 for status 1 and 0 for any other status, and the view is told true with the status.
     * On failure the view is told false with status 0 after the default failure handling.
     */
    @Override
    public void modifyGroupTalkStatus(String groupId, final int status) {
        ApiUtils.modifyGroupTalk(activity, groupId, status + "", new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                //更新本地群信息
                ContentValues values = new ContentValues();
                values.put("state", status == 1 ? 2 : 0);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, groupId);
                if (mvpView != null) {
                    mvpView.groupTalkStatusResult(true, status);
                }
            }

            @Override
            public void onFail(BaseResponse errorResponse) {
                super.onFail(errorResponse);
                if (mvpView != null) {
                    mvpView.groupTalkStatusResult(false, 0);
                }
            }
        });
    }

    /**
     * 处理选择的文件数据
     *
     * @param sUri
     */
    @Override
    public void dealSelectedFile(Uri sUri, SessionListResponse mTopicTmp, SnapChatStatus snapChatStatus,
                                 int expandedTypeTmp, long expandEndTimeTmp) {
        // Resolves the picked URI to a file path. An empty path or a zero-length file falls
        // through to the error toast at the end.
        String path = com.talvetra.lib_im.utils.FileUtils.getPath(activity, sUri);
        if (!TextUtils.isEmpty(path) && FileUtils.getFileLength(path) > 0) {
            // Files over 500 MB are rejected
            if (FileUtils.getFileLength(path) > 524288000L) {
                if (mvpView != null) {
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            mvpView.showFileTooLargeDialog();
                        }
                    });
                }
                return;
            }
            // The topic is checked after the size, so an oversized file is rejected without one.
            // Past this point, a missing session or topic throws IllegalArgumentException.
            if (mTopicTmp == null || TextUtils.isEmpty(mTopicTmp.topic)) {
                throw new IllegalArgumentException("topic can't be invalid value!!");
            }
            String mimeType = MimeTypeUtils.getMIMEType(path);
            String randomId = UUID.randomUUID().toString();
            LocalMedia fileMedia = new LocalMedia();
            // For the session whose id, taken from sessionKey, is 777777, the file is marked as
            // not needing encryption. That flag also goes into the object key built below.
            if (IMUtils.getIdFromTopic(mTopicTmp.sessionKey).equals("777777")) {
                fileMedia.setIsNeedEncrypt(false);
            }
            fileMedia.setRealPath(path);
            fileMedia.setPath(path);
            fileMedia.setFileName(FileUtils.getFileName(path));
            fileMedia.setSize(FileUtils.getFileLength(path));
            fileMedia.setMimeType(mimeType);
            fileMedia.setObjectKey(ObjectKeyUtils.getFileKey(path,
                    FileUtils.getFileExtension(path), randomId, fileMedia.getIsNeedEncrypt()));
            // Images and videos under 20 MB go through the media flow
            if (FileUtils.getLength(path) < 20971520L &&
                    (PictureMimeType.isHasVideo(mimeType) || PictureMimeType.isHasImage(mimeType))) {
                List<LocalMedia> selectedMedias = new ArrayList<LocalMedia>(1);
                selectedMedias.add(fileMedia);
                dealMedia(selectedMedias, mTopicTmp, snapChatStatus, expandedTypeTmp, expandEndTimeTmp);
                return;
            }
            // Larger files and non-media files become a file message in NORMAL status. It is shown
            // in the list as UPLOADING before the upload starts.
            final Message fileMessage = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(activity))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId())//当前用户Id
                    .setReceiverId(mTopicTmp.receiveId)
                    .setSessionId(mTopicTmp.sessionKey)
                    .setSessionType(mTopicTmp.sessionType)
                    .setSnapChatStatus(snapChatStatus)
                    .setTopic(mTopicTmp.topic)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                    .build().createFileMessage(fileMedia, expandedTypeTmp, expandEndTimeTmp);

            // updateUploadMsg changes the adapter, so it runs on the main thread, and only while
            // the view is attached.
            if (mvpView != null) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateUploadMsg(fileMessage);
                    }
                });
            }

            OssFileUploadInfo fileUploadInfo = new OssFileUploadInfo();
            // Encryption is requested for every session except the 777777 one, which matches the
            // flag set on fileMedia above.
            if (IMUtils.getIdFromTopic(mTopicTmp.sessionKey).equals("777777")) {
                fileUploadInfo.isNeedEncrypt = false;
            } else {
                fileUploadInfo.isNeedEncrypt = true;
            }
            fileUploadInfo.localMedia = fileMedia;
            fileUploadInfo.message = fileMessage;
            fileUploadInfo.encryptType = 0;
            fileUploadInfo.portraitId = UserInfoUtil.getUserId();
            OssFileUploadManager.getInstance().uploadFile(fileUploadInfo);
        } else {
            Toast.makeText(activity, activity.getString(R.string.select_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除消息localpath和preViewPAth
     * 处理Local的原图片，原视频，语音
     */
    @Override
    public void deleteLocalMediaFile(Message message) {
        if (message == null || message.content == null) {
            return;
        }
        // Deletes the cached decrypted files for the message's session: original and preview for
        // images and videos, and the single file for voice. Other content types, files included,
        // are left alone.
        UserFileManager fileManager = UserFileManager.getInstance();
        if (message.content instanceof ImageMessageContent) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.content;
            FileUtils.delete(fileManager.getChatFilePathByTopic(activity, message.sessionId, imageMessageContent.objectKey));
            FileUtils.delete(fileManager.getChatFilePathByTopic(activity, message.sessionId, imageMessageContent.previewKey));
        } else if (message.content instanceof VideoMessageContent) {
            VideoMessageContent videoMessageContent = (VideoMessageContent) message.content;
            FileUtils.delete(fileManager.getChatFilePathByTopic(activity, message.sessionId, videoMessageContent.objectKey));
            FileUtils.delete(fileManager.getChatFilePathByTopic(activity, message.sessionId, videoMessageContent.previewKey));
        } else if (message.content instanceof VoiceMessageContent) {
            VoiceMessageContent voiceMessageContent = (VoiceMessageContent) message.content;
            FileUtils.delete(fileManager.getChatFilePathByTopic(activity, message.sessionId, voiceMessageContent.objectKey));
        }
    }


    @Override
    public void fileMsgClick(Message message) {
        // Opens the download screen with the whole message passed as a Parcelable. Rows that are
        // not files are ignored.
        if (!(message.content instanceof FileMessageContent)) {
            return;
        }
        FileMessageContent fileMsgContent = (FileMessageContent) message.content;
        ARouter.getInstance().build("/app/activity/fileDownload")
                .withParcelable("message", message)
                .navigation();
    }

    @Override
    public void getAllCloud() {

        // Full download of the 999999 session. The server list is converted, sorted, saved to the
        // database, and the screen is reloaded from the database. No data, or a failed request,
        // gives the view null so its loading state ends.
        ApiUtils.getAllCloud(activity, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {

            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> o) {
                if (o == null || o.getData().size() == 0) {
                    if (mvpView != null) {
                        LogUtils.i("CloudSync", "全量-无数据");
                        mvpView.setMessageList(null, false);
                    }
                    return;
                }

                List<Message> messageList = IMUtils.getMessageListByMessageResponseList(o.getData(), 0);
                IMUtils.sortASCMessageList(messageList);
                LogUtils.i("CloudSync", "全量-保存本地到本地的云盘内容=" + GsonUtils.toJson(messageList));
                MessageHelper.getInstance().addMessageList(activity, messageList, "999999", false);//云盘本地缓存

                // refresh false becomes isNeedSync false in queryLocalMessages, so this reload
                // only shows rows and does not call getAllCloud or getCloudNext again.
                getLocalMessageList(5, null, "999999", false, false);
            }

            @Override
            public void onFail(BaseResponse<List<MessageResponse>> o) {
                super.onFail(o);
                if (mvpView != null) {
                    LogUtils.i("CloudSync", "全量-加载失败无数据");
                    mvpView.setMessageList(null, false);
                }
            }
        });
    }

    @Override
    public void getCloudNext(String messageId, List<Message> localCache) {
        // Incremental sync that asks for entries after messageId, the newest one shown locally.
        // New entries are saved and the list is reloaded from the database with sync off. With
        // nothing new, or on failure, the caller's localCache is shown unchanged.
        ApiUtils.getCloudNext(activity, messageId, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> o) {
                if (o == null || o.getData().size() == 0) {
                    if (mvpView != null) {
                        LogUtils.i("CloudSync", "差量-查询无最新数据，展示本地数据");
                        mvpView.setMessageList(localCache, false);
                    }
                    return;
                }

                List<Message> messageList = IMUtils.getMessageListByMessageResponseList(o.getData(), 0);
                IMUtils.sortASCMessageList(messageList);
                LogUtils.i("CloudSync", "差量-保存本地到本地的云盘内容=" + GsonUtils.toJson(messageList));
                MessageHelper.getInstance().addMessageList(activity, messageList, "999999", false);//云盘本地缓存

                getLocalMessageList(5, null, "999999", false, false);
            }

            @Override
            public void onFail(BaseResponse<List<MessageResponse>> o) {
                super.onFail(o);
                if (mvpView != null) {
                    LogUtils.i("CloudSync", "差量-查询失败，展示本地数据");
                    mvpView.setMessageList(localCache, false);
                }
            }
        });
    }

    @Override
    public List<GroupManagerResponse> getManagerList() {
        // Returns the manager list that getManageList put on the adapter, or null before
        // initRecyclerView.
        if (chatAdapter == null) {
            return null;
        }
        List<GroupManagerResponse> list = chatAdapter.getManageList();
        return list;
    }

    @Override
    public UIMessage getUIMessageByMsgId(String msgId) {
        // Searches from the end of the list, so when an id appears twice the later row is
        // returned.
        int index = getIndexByMsgId(msgId, false);
        UIMessage chatMsg = chatAdapter.getItem(index);
        return chatMsg;
    }

    @Override
    public void saveCloud(Message message) {
        // prepareCloudMessage fills keys and may replace content on the passed message itself
        // before cloning it, so the caller's message is changed too.
        Message cloudMsg = prepareCloudMessage(message);
        IMManager.getInstance().sendMessage(cloudMsg.topic, cloudMsg);
    }

    private Message prepareCloudMessage(Message selMsg) {

        // Builds the copy stored in the 999999 session. File content gets its decryptionKey filled
        // from the original session's keys when empty, and quotes become plain text. The clone
        // then gets a new id, receiver 999999, sessionType 5, a fresh send time and topic,
        // burn-after-read switched off, and new keys.
        if (selMsg.content instanceof AbsFileMessageContent) {

            // The peer or group id taken from the original sessionId is the context under which
            // the stored ephemeral and identity keys are unwrapped.
            String fromTopicId = IMUtils.getIdFromTopic(selMsg.sessionId);
            String msgIdentityKey = selMsg.msgIdentityKey;
            String msgEphemeralKey = selMsg.msgEphemeralKey;
            String body_identityKey = SignalProtocol.getInstance().decryptKey(msgEphemeralKey, selMsg.msgId, fromTopicId, 1);
            String sign_identityKey = SignalProtocol.getInstance().decryptKey(msgIdentityKey, selMsg.msgId, fromTopicId, 1);

            AbsFileMessageContent fileMsgContent = (AbsFileMessageContent) selMsg.content;

            // One-to-one: a message the user sent regenerates the key from receiver and msgId,
            // while a received one derives it from the unwrapped keys and the sender's id. Group
            // messages derive it with the group id. A non-empty decryptionKey is kept as it is.
            if (selMsg.sessionType == 2 && TextUtils.isEmpty(fileMsgContent.decryptionKey)) {
                //单聊，自己发的消息
                if (selMsg.senderId.equals(UserInfoUtil.getUserId())) {
                    String encryptKeyStr = selMsg.receiverId;
                    String keys[] = HTCryptoUtil.generateEncryptKey(encryptKeyStr, selMsg.msgId);
                    if (keys != null && keys.length > 1)
                        fileMsgContent.decryptionKey = keys[0];
                } else {
                    //单聊，对方发的消息
                    fileMsgContent.decryptionKey = SignalProtocol.getInstance().getDecryptKey(body_identityKey, sign_identityKey, selMsg.senderId);
                }
            } else if (selMsg.sessionType == 3 && TextUtils.isEmpty(fileMsgContent.decryptionKey)) {
                //群聊
                fileMsgContent.decryptionKey = SignalProtocol.getInstance().getGroupDecryptKey(body_identityKey, sign_identityKey, selMsg.receiverId);
            }
            selMsg.content = fileMsgContent;
            selMsg.extraContent = new ObjectKeyExtraContent(fileMsgContent.objectKey);
        } else {
            // A quote message becomes type 1001 text with the quoted text and the sender's display
            // fields. The reference to the quoted message is dropped.
            if (selMsg.content instanceof QuoteMessageContent) {
                TextMessageContent textMessageContent = new TextMessageContent();
                QuoteMessageContent quoteMessageContent = (QuoteMessageContent) selMsg.content;
                textMessageContent.text = quoteMessageContent.text;
                textMessageContent.fromNickName = quoteMessageContent.fromNickName;
                textMessageContent.fromSex = quoteMessageContent.fromSex;
                textMessageContent.fromPortrait = quoteMessageContent.fromPortrait;
                selMsg.content = textMessageContent;
                selMsg.msgType = 1001;
            }
        }

        Message msg = null;
        try {
            msg = selMsg.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Content with snapChat 2 is stored as placeholder text instead of its real content. Text
        // content keeps its type and only its text changes; any other content becomes type 1001.
        if (msg.content.snapChat == 2) {
            if (msg.content instanceof TextMessageContent) {
                ((TextMessageContent) msg.content).text = "[不支持存储的消息]";
            } else {
                TextMessageContent textMessageContent = new TextMessageContent();
                textMessageContent.text = "[不支持存储的消息]";
                textMessageContent.fromNickName = msg.content.fromNickName;
                textMessageContent.fromSex = msg.content.fromSex;
                textMessageContent.fromPortrait = msg.content.fromPortrait;
                msg.msgType = 1001;
                msg.content = textMessageContent;
            }
        } else if (msg.msgType == 1101 || msg.msgType == 1102) {
            TextMessageContent textMessageContent = new TextMessageContent();
            textMessageContent.text = "[音视频通话]";
            textMessageContent.fromNickName = msg.content.fromNickName;
            textMessageContent.fromSex = msg.content.fromSex;
            textMessageContent.fromPortrait = msg.content.fromPortrait;
            msg.msgType = 1001;
            msg.content = textMessageContent;
        } else if (msg.msgType == 1105) {
            TextMessageContent textMessageContent = new TextMessageContent();
            textMessageContent.text = ((AnnounceMessageContent) msg.content).text;
            textMessageContent.fromNickName = msg.content.fromNickName;
            textMessageContent.fromSex = msg.content.fromSex;
            textMessageContent.fromPortrait = msg.content.fromPortrait;
            msg.msgType = 1001;
            msg.content = textMessageContent;
        }

        msg.deviceId = AndroidUtils.getDeviceId(activity);
        msg.msgId = MessageIdUtils.getMsgId();
        msg.senderId = selMsg.senderId;
        msg.receiverId = "999999";

        msg.sessionId = IMUtils.getSessionId(msg.receiverId);
        msg.sessionType = 5;
        msg.msgStatus = MessageStatus.status(MessageStatus.NORMAL.getValue());
        msg.clientSendTimestamp = IMUtils.correctMessageSendTime();
        msg.topic = IMUtils.getSingleMsgTopic("999999");

        // The stored copy's content is set to snapChat 1 with a zero timer. The message-level
        // snapChatStatus is reset separately below.
        MessageContent msgContent = msg.content;
        msgContent.snapChat = 1;
        msgContent.snapChatTime = 0L;

        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(Utils.getApp(), UserInfoUtil.getUserId());

        //消息密钥
        String[] keys = HTCryptoUtil.generateCloudEncryptKey(msg.receiverId, msg.msgId);

        // Same key pattern as resendMessage: index 0 stored as is, index 1 wrapped for receiver
        // 999999. The block is skipped when there is no identity.
        if (identity != null && keys != null && keys.length > 1) {
            String key_identityKey = SignalProtocol.getInstance().encryptKey(HTCryptoUtil.Base64Encode(identity.getPublicKey()), msg.msgId, msg.receiverId, 1);
            msg.msgIdentityKey = key_identityKey;
            msg.encryptKey = keys[0];
            msg.msgEphemeralKey = SignalProtocol.getInstance().encryptKey(keys[1], msg.msgId, msg.receiverId, 1);
        }

        msg.snapChatStatus = SnapChatStatus.Normal;//普通消息转存到云盘，需要重置阅后即焚
        return msg;
    }


    /**
     * Adapts one compressed file to the list form. The last two arguments keep their order and
     * reach the builder as destructTime and localMediaId.
     */
    private void uploadAndSendMedia(LocalMedia localMedia, SessionListResponse session, SnapChatStatus snapChatStatus, int destructTime, long localMediaId) {
        List<LocalMedia> localMediaList = new ArrayList<>(1);
        localMediaList.add(localMedia);
        uploadAndSendMsg(localMediaList, session, snapChatStatus, destructTime, localMediaId);
    }

    /**
     * Creates one SENDING message per file, typed by MIME as image, video or voice, and posts each
     * one to the view on the main thread. The uploads are queued in one batch call after the loop.
     * A file of any other MIME type makes the method return at once, before the batch call.
     */
    @Override
    public void uploadAndSendMsg(List<LocalMedia> localMediaList, SessionListResponse session, SnapChatStatus snapChatStatus, int destructTime, long localMediaId) {
        //上传文件逻辑
        ArrayList<OssFileUploadInfo> ossMessageList = new ArrayList<>(localMediaList.size());
        for (LocalMedia media : localMediaList) {
            LogUtils.d("ChatPresenter", "media.path=" + LocalMediaUtils.getLocalMediaPath(media));
            LogUtils.d("ChatPresenter", "media=" + GsonUtils.toJson(media));
            MessageBuilder msgBuilder = new MessageBuilder.Builder()
                    .setDeviceId(AndroidUtils.getDeviceId(activity))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId())
                    .setReceiverId(session.receiveId)
                    .setSessionId(session.sessionKey)
                    .setSessionType(session.sessionType)
                    .setMsgStatus(MessageStatus.status(MessageStatus.SENDING.getValue()))
                    .setSnapChatStatus(snapChatStatus)
                    .build();

            Message upMessage = null;
            if (PictureMimeType.isHasImage(media.getMimeType())) {
                upMessage = msgBuilder.createImageMessage("", media, destructTime, localMediaId);
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                upMessage = msgBuilder.createVideoMessage(media, destructTime, localMediaId);
            } else if (PictureMimeType.isHasAudio(media.getMimeType())) {
                upMessage = msgBuilder.createVoiceMessage(media, media.getSize(), media.getDuration(), destructTime, localMediaId);
            }
            if (upMessage == null) {
                LogUtils.i("ChatPresenter", "onActivityResult: message is null");
                return;
            }
            upMessage.topic = session.topic;

            OssFileUploadInfo fileUploadInfo = new OssFileUploadInfo();
            // As in dealSelectedFile, the 777777 session turns encryption off on both the media
            // and the upload info. Other sessions keep the isNeedEncrypt value OssFileUploadInfo
            // starts with.
            String fromTopicId = IMUtils.getIdFromTopic(session.sessionKey);
            if (fromTopicId.equals("777777")) {
                media.setIsNeedEncrypt(false);
                fileUploadInfo.isNeedEncrypt = false;
            }
            fileUploadInfo.localMedia = media;
            fileUploadInfo.message = upMessage;
            fileUploadInfo.encryptType = 0;
            ossMessageList.add(fileUploadInfo);
            // upMessage is reassigned above, so the lambda needs this effectively final copy.
            Message completedMessage = upMessage;
            AppExecutors.getInstance().mainThread().execute(() -> notifyMediaComplete(completedMessage));
        }
        OssFileUploadManager.getInstance().uploadFile(ossMessageList);
    }

    private void notifyMediaComplete(Message message) {
        // Hands the new message to the view only while it is attached.
        if (mvpView != null)
            mvpView.onDealMediaComplete(message);
    }

    private Observable scanResultObservable(String url) {
        // Turns the decoded QR text into the final scan string.
        return Observable.create(emitter -> fetchScanResult(url, emitter));
    }

    /**
     * Treats the QR text as a URL and sends a GET. On response it takes the final request URL,
     * which reflects any redirects OkHttp followed, and emits that URL's query parameters as JSON.
     * Empty input emits an empty string. Request.Builder.url throws for text that is not an http
     * or https URL, and the chain reports that as an empty result.
     */
    private void fetchScanResult(String url, ObservableEmitter emitter) throws Exception {
        if (TextUtils.isEmpty(url)) {
            emitter.onNext("");
            return;
        }

        Request request = new Request.Builder().url(url).get().build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String url = response.request().url().toString();
                // The body is never read; only the URL matters, so the response is closed at once
                // to free the connection.
                response.close();
                LogUtils.i("ChatPresenter", "scan_result=" + url);
                String json = StringUtil.mapToJson(StringUtil.getParameters(url));
                emitter.onNext(json);
            }
        });
    }

    @Override
    public UIMessage updateUploadMsg(Message message) {
        // Wraps the message as UPLOADING and returns the wrapper in every case. The wrapper is
        // appended to the adapter only when the message's sessionId equals the open session's
        // topic and the view is not in search mode.
        UIMessage msg = new UIMessage(message);
        msg.setMessageStatus(MessageStatus.UPLOADING);
        if (!TextUtils.isEmpty(message.sessionId)) {
            if (session != null && !TextUtils.isEmpty(session.topic)) {
                if (!TextUtils.equals(session.topic, message.sessionId))
                    return msg;
            } else
                return msg;
            if (mvpView != null && !mvpView.isSearchMode()) {
                chatAdapter.addData(msg);
            }
        }
        return msg;
    }


    private void queryLocalMessages(int loadType, String targetId, String toId,
                                    boolean isRefresh, String lastMsgId,
                                    boolean isLoadUnread, boolean isNeedSync) {
        // Callers pass a received timestamp or null as targetId, the conversation id as toId, and
        // the direction "ahead" or "behind" as lastMsgId. They reach the database query in that
        // order, with pageSize as the limit. Errors go to ignoreError, so a failed query never
        // reaches the view.
        addDisposable(MessageHelper.getInstance().getObservableMessageListByUserId(activity, toId, targetId, lastMsgId, String.valueOf(pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onLocalMessagesLoaded(toId, isLoadUnread, loadType, isNeedSync, isRefresh, o),
                        e -> ignoreError(e)));
    }

    /**
     * 处理消息
     */
    private void onLocalMessagesLoaded(String toId, boolean isLoadUnread, int loadType, boolean isNeedSync, boolean isRefresh, List<Message> messageList) throws Exception {
        // A null list ends here without any view callback.
        if (messageList != null) {
            //树库里面如果是sending的需要重新匹配状态更新为FAILED
            for (Message message : messageList) {
                String msgUuid = message.msgId;
                // A row still recorded as sending under a version different from SendMsgManager's
                // current one is marked FAILED, both in memory and in the database, and its
                // sending record is removed. -1 means no sending record exists.
                int sendingVersion = SendingMsgHelper.getInstance().querySendingMsg(activity, msgUuid);
                if (sendingVersion != -1 && (sendingVersion != SendMsgManager.getInstance().getCurSendMsgVersion())) {
                    //失败
                    message.msgStatus = MessageStatus.FAILED;
                    MessageHelper.getInstance().updateMsgStatusFail(activity, toId, msgUuid);
                    SendingMsgHelper.getInstance().deleteSendingMsg(activity, msgUuid);
                }
            }
            List<Message> mGroupChatMessageList = new ArrayList<>();
            // With isLoadUnread, the list is cut right after the first gap-marker row, so rows
            // beyond the unread gap are not shown.
            for (Message message : messageList) {
                mGroupChatMessageList.add(message);
                // 加载到第一条带标记的未读消息为止
                if (isLoadUnread) {
                    if (message.msgTag == 1 && message.unReadNum > 0) {
                        break;
                    }
                }
            }

            IMUtils.sortASCMessageList(mGroupChatMessageList);
            LogUtils.i("zjz", "\u672c\u5730\u6570\u636esize=" + mGroupChatMessageList.size() + ",==" + GsonUtils.toJson(mGroupChatMessageList));
            // Type 5 with sync on asks the server for entries after the newest shown row, or for
            // everything when nothing is stored locally. Both calls reload with sync off
            // afterwards.
            if (loadType == 5 && isNeedSync) {
                if (mGroupChatMessageList.size() != 0) {
                    Message message = mGroupChatMessageList.get(mGroupChatMessageList.size() - 1);
                    getCloudNext(message.msgId, mGroupChatMessageList);
                } else {
                    getAllCloud();
                }
            } else {
                if (mGroupChatMessageList.size() != 0) {
                    if (mvpView != null) mvpView.setMessageList(mGroupChatMessageList, isRefresh);
                } else {
                    if (mvpView != null) mvpView.setMessageList(null, isRefresh);
                }
            }
        }
    }

    private List<Message> convertToMessages(List<MessageResponse> responses, String toId) {
        LogUtils.i("zjz", "\u6d88\u606f\u5b58\u5165\u6570\u636e\u5e93\u7684toId=" + toId);
        // Each response carries a Base64 protobuf message, which is decoded, converted, and given
        // the server's status and counters plus a corrected received time. Empty entries are
        // skipped, and entries that fail to parse are logged and skipped, so the result can be
        // shorter than the input. toId is used only in the log line.
        List<Message> messages = new ArrayList<>(responses.size());
        for (int i = 0; i < responses.size(); i++) {
            String data = responses.get(i).data;
            if (!TextUtils.isEmpty(data)) {
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                try {
                    IMMessage.Message message = IMMessage.Message.parseFrom(bytes);
                    Message protoMessage = ProtoConvertUtil.convertProtoToMessage(message);
                    protoMessage.msgStatus = MessageStatus.status(responses.get(i).msgStatus);
                    protoMessage.receivedTimestamp = IMUtils.correctMessageReceiveTime(protoMessage.clientSendTimestamp);
                    protoMessage.counter = responses.get(i).counter;
                    protoMessage.msgCounter = responses.get(i).msgCounter;
                    messages.add(protoMessage);
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.i("zjz", "InvalidProtocolBufferException_e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        IMUtils.sortASCMessageList(messages);
        return messages;
    }

    public void stopPlayAudio() {
        AudioPlayManager.getInstance().stopPlay();
    }

    public void playAudioMessage(UIMessage uiMessage) {
        Message message = uiMessage.message;
        // isPlaying is set by the listener in startPlayAudio, so a tap on a row that is playing
        // stops it.
        if (uiMessage.isPlaying) {
            //停止播放
            AudioPlayManager.getInstance().stopPlay();
            return;
        }
        // A second tap on the message held in currentMessage also stops playback and clears it,
        // even if the row's flag was not set yet.
        if (currentMessage != null && currentMessage.equals(message)) {
            //停止播放，且播放消息与当前信息相同，停止播放
            AudioPlayManager.getInstance().stopPlay();
            currentMessage = null;
            return;
        }
        currentMessage = message;
        if (!(message.content instanceof VoiceMessageContent)) {
            return;
        }
        VoiceMessageContent content = ((VoiceMessageContent) message.content);
        if (content == null) return;
        String filePath = UserFileManager.getInstance().getChatFilePathByTopic(activity, message.sessionId, content.objectKey);
        // A cached decrypted file is played at once. Otherwise decrypt writes it to filePath, and
        // playback starts from filePath rather than from the callback's path.
        if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
            //之前解密过，直接打开
            startPlayAudio(filePath, uiMessage);
        } else if (!TextUtils.isEmpty(filePath)) {
            //还没有解密过，需要解密
            IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();
            String path = OssUtils.getObjectURL(content.objectKey);
            fileEncrypt.decrypt(activity, uiMessage.message, path, filePath, new IFileEncrypt.IDecryptCallback() {
                @Override
                public void decryptSuccess(String decryptPath) {
                    startPlayAudio(filePath, uiMessage);
                }

                @Override
                public void decryptFailure(String error) {
                    LogUtils.i("zjz", "voice_decryptFailure=" + error);
                }
            });
        }
    }

    /**
     * 音频：开始播放音频
     */
    private void startPlayAudio(String path, UIMessage uiMessage) {
        // uri stays null when the file is missing. Each listener callback compares its uri with
        // finalUri, so only events for this file change this row.
        File file = new File(path);
        Uri uri = null;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        LogUtils.i("ChatPresenter", "startPlay uri=" + uri);
        // uri is assigned twice above, so the anonymous listener needs this final copy to capture
        // it.
        Uri finalUri = uri;
        AudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                if (finalUri.equals(uri)) {
                    uiMessage.isPlaying = true;
                    postLiveMessage(uiMessage);
                }
            }

            @Override
            public void onStop(Uri uri) {
                // Stop and completion both clear currentMessage, so the next tap on this message
                // starts playback again.
                if (finalUri.equals(uri)) {
                    uiMessage.isPlaying = false;
                    currentMessage = null;
                    postLiveMessage(uiMessage);
                }
            }

            @Override
            public void onComplete(Uri uri) {
                if (finalUri.equals(uri)) {
                    uiMessage.isPlaying = false;
                    currentMessage = null;
                    postLiveMessage(uiMessage);
                }
            }
        });
    }

    public void downloadAudio(UIMessage uiMessage, File file) {
        //音频下载
        if (uiMessage.isDownloading) return;
        uiMessage.isDownloading = true;
        postLiveMessage(uiMessage);
        String oriUrl = "";
        if (uiMessage.message.content instanceof VoiceMessageContent) {
            oriUrl = ((VoiceMessageContent) uiMessage.message.content).oriUrl;
        }
        // Without a remote URL the flag is reset at once and nothing is downloaded.
        if (TextUtils.isEmpty(oriUrl)) {
            uiMessage.isDownloading = false;
            postLiveMessage(uiMessage);
            return;
        }
        DownloadManager.download(oriUrl, file.getParent(), file.getName() + ".tmp",
                new DownloadManager.OnDownloadListener() {
                    @Override
                    public void onSuccess(File tempFile) {
                        tempFile.renameTo(file);
                        LogUtils.i("zjz", "\u4e0b\u8f7d\u6210\u529f" + tempFile.getAbsolutePath());
                        uiMessage.isDownloading = false;
                        uiMessage.progress = 100;
                        postLiveMessage(uiMessage);
                    }

                    @Override
                    public void onProgress(int progress) {
                        uiMessage.progress = progress;
                    }

                    @Override
                    public void onFail() {
                        LogUtils.i("zjz", "\u4e0b\u8f7d\u5931\u8d25");
                        uiMessage.isDownloading = false;
                        uiMessage.progress = 0;
                        postLiveMessage(uiMessage);
                    }
                });
    }
    public void goToQuoteDetail(UIMessage data, String groupId) {
        // Opens the message a quote refers to. The original is looked up under groupId; if
        // missing, it is rebuilt from the quote's stored type and JSON. Deleted or burned
        // originals only show a toast. Text, quote and announcement originals open the text detail
        // page, images and videos open the viewer on that single item, and files open the download
        // page.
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
        // groupId is the conversation id. goToQuoteDetailAt passes the id taken from the session
        // topic, so this also serves one-to-one chats.
        Message quoteMessage = MessageHelper.getInstance().getMessageByMsgId(activity, groupId, quoteMessageContent.msgid);

        if (quoteMessage == null) {
            // A quoteMsgType of 0 or an empty contentJson skips the rebuild, which leads to the
            // not-found toast.
            if (quoteMessageContent.quoteMsgType != 0 && !TextUtils.isEmpty(quoteMessageContent.contentJson)) {
                quoteMessage = IMUtils.formatMessageByQuoteContent(quoteMessageContent.quoteMsgType,
                        quoteMessageContent.msgid, quoteMessageContent.contentJson);
            }
        }
        if (quoteMessage == null) {
            ToastUtils.showShort("该消息不存在");
            return;
        }

        if (quoteMessage.msgStatus == MessageStatus.DELETE) {
            ToastUtils.showShort("引用内容已被删除");
            return;
        }
        if (quoteMessage.msgStatus == MessageStatus.BURN) {
            ToastUtils.showShort("引用内容不存在");
            return;
        }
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
                // The viewer gets a one-element list starting at index 0. groupId also serves as
                // the id buildTransferConfig uses for loading and decrypting.
                List<Message> imageMessages = new ArrayList<>();
                imageMessages.add(quoteMessage);

                int index = 0;

                List<String> imageObjectKeys = new ArrayList<>(imageMessages.size());
                for (Message m : imageMessages) {
                    AbsFileMessageContent content = (AbsFileMessageContent) m.content;
                    String objectKey = content.objectKey;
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
        // Collects every type 1015 row in the adapter whose quote points at msgId, keyed by the
        // quoting message's own id, in list order.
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
        // LiveData.setValue must run on the main thread, so the update is posted through the
        // main-thread executor whatever thread calls this. Null input or missing LiveData drops
        // it.
        if (message == null || message.message == null || messageLiveData == null) return;
        AppExecutors.getInstance().mainThread().execute(() -> setLiveMessage(message));
    }

    private void setLiveMessage(UIMessage message) {
        messageLiveData.setValue(message);
    }

    public void showProTipDialog(ArrayList<Message> messages) {
        // Warns that some selected messages cannot be shared. Continuing forwards the list
        // filtered by forwardable, and an empty result opens nothing.
        new PromptCenterDialog.Builder(activity).setCancelOutside(true)
                .setOnlyOneButton(true).setDialogContent(activity.getResources().getString(R.string.share_msg_tips))
                .setDialogRightStr(activity.getResources().getString(R.string.trans_share_continue)).setClickListener(() -> forwardMessages(forwardable(messages))).build()
                .show();
    }

    /**
     * The messages the tip dialog keeps: those it names as not forwardable are skipped.
     */
    private ArrayList<Message> forwardable(ArrayList<Message> messages) {
        ArrayList<Message> rest = new ArrayList<>();
        for (Message item : messages) {
            if (!MessageHelper.getInstance().hasVideoOrVoiceMessage(item, true)) {
                rest.add(item);
            }
        }
        return rest;
    }

    private void storeMessages(ArrayList messages) {
        removeMessages(messages);
    }

    public void showDeleteDialog(List<UIMessage> messages, boolean isDelete) {
        // One confirm dialog serves both delete and store. isDelete picks the text and, through
        // deleteOrStoreMessages, the action.
        new PromptCenterDialog.Builder(activity).setCancelOutside(false)
                .setDialogRightColor(R.color.white)
                .setDialogContent(isDelete ? activity.getResources().getString(R.string.assure_delete) + "?" : activity.getResources().getString(R.string.assure_store))
                .setDialogRightStr(activity.getResources().getString(R.string.confirm)).setClickListener(() -> deleteOrStoreMessages(isDelete, messages)).build()
                .show();
    }

    private void deleteOrStoreMessages(boolean isDelete, List list) {
        // Both actions end by resetting the view's multi-select mode, so nothing runs once the
        // view has detached.
        if (mvpView != null) {
            if (isDelete) {
                removeMessages(list);
            } else {
                saveSelectedToCloud(list);
            }
        }
    }

    public void showStoreDialog(List<UIMessage> messages) {
        // Shown instead of the plain confirm when the selection contains burn-after-read or
        // flagged media. Continuing stores every selected row, and prepareCloudMessage turns
        // burn-after-read rows into placeholder text.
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
        // Confirms removing one member, with the name in the prompt. Confirming calls delMember
        // with a one-element id array.
        DeleteDialog dialog = new DeleteDialog(this.activity, R.layout.dialog_remove_from_group, R.style.DeleteDialogTheme);
        dialog.setActionListener(new DeleteDialog.IOnActionListener() {

            @Override
            public void onDelete() {
                delMember(groupId, new String[]{memberId});
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setContent(String.format(activity.getResources().getString(R.string.tip_remove_from_group), name));
        dialog.show();
    }

    @Override
    public void delMember(String groupId, String[] uids) {
        // Success is reported to the view. Failures go to DefaultObserver's default handling
        // because onFail is not overridden.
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
        // Reports the last message seen in objectId. The counters the server returns are stored
        // against the returned msg id, and the result goes to the view. Failures are ignored by
        // the empty onFail.
        ApiUtils.reportLastMsg(activity, objectId, type, msgId, new DefaultObserver<BaseResponse<ReportMsgResponse>>() {
            @Override
            public void onSuccess(BaseResponse<ReportMsgResponse> response) {
                if (response != null && response.getData() != null) {
                    MessageHelper.getInstance().updateReportLastMsgByMsgIds(response.getData().msgId, type, response.getData().counter, response.getData().msgCounter);
                    if (mvpView != null && response.getData() != null) {
                        mvpView.reportMsgResult(response.getData());
                    }
                }
            }

            @Override
            public void onFail(BaseResponse<ReportMsgResponse> response) {
            }
        });
    }

    public void updatePageMsgStatus(ChatMsgAdapter adapter, int pagePosition, String needUpdateIds) {
        // Marks rows among the first pagePosition as NOSENDREAD when their msgId occurs in
        // needUpdateIds, a comma-joined string. Only model fields change and no row is redrawn.
        if (TextUtils.isEmpty(needUpdateIds)) return;
        List<UIMessage> uiList = adapter.getData();
        for (int i = 0; i < pagePosition; i++) {
            // Stops when pagePosition is larger than the list.
            if (i >= uiList.size()) return;
            if (uiList.get(i).message == null) continue;
            if (needUpdateIds.contains(uiList.get(i).message.msgId)) {
                uiList.get(i).message.msgStatus = MessageStatus.status(MessageStatus.NOSENDREAD.getValue());
            }
        }
    }

    public int getIndexByMsgId(String msgId, boolean isForward) {
        // Returns the index of a row with this msgId, or -1. isForward searches from the first row
        // and otherwise from the last, which matters only when an id appears twice. A null id
        // becomes an empty string, and rows without a message are skipped.
        if (msgId == null) msgId = "";
        List<UIMessage> uiList = chatAdapter.getData();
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
        // Confirms recalling another member's message, then checks permission with the server.
        // onPopupItemClick passes the sender id in the msgId position.
        new PromptCenterDialog.Builder(activity).setDialogRightStr(activity.getString(R.string.assure))
                .setDialogLeftStr(activity.getString(R.string.cancel)).setDialogRightColor(R.color.white)
                .setDialogContentTextSize(16).setClickListener(() -> recallMessage(groupId, msgId)).setDialogContent("确定撤回群员该条消息？").build()
                .show();
    }

    private void recallMessage(String groupId, String msgId) {
        checkRecallAuth(groupId, msgId);//权限校验
    }

    //获取群管理列表
    public void getManageList(String groupId) {
        // Loads the group's managers into the adapter, where getManagerList reads them. A null
        // response list leaves the old list in place.
        ApiUtils.groupManageList(activity, groupId, new DefaultObserver<BaseResponse<List<GroupManagerResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<GroupManagerResponse>> response) {
                if (chatAdapter != null && response.getData() != null) {
                    chatAdapter.setManageList(response.getData());
                }
            }
        });
    }

    //处理群禁止
    public void dealWithForbid(String groupId, String msgId) {
        // Sends the forbid request for a member. Success needs no action here, and failures use
        // DefaultObserver's default handling.
        ApiUtils.groupForbid(activity, groupId, msgId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }

    //检查是否有权限
    public void checkRecallAuth(String groupId, String msgId) {
        // The recall starts only after the server confirms permission. recallMsg then targets the
        // long-pressed row through currentMsgId rather than this msgId. A GROUP_NO_AUTH code shows
        // its own toast; other failures use the default handler.
        ApiUtils.groupCheckAuth(activity, groupId, msgId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                //开始撤回
                recallMsg("正在撤回...");
            }
            @Override
            public void onFail(BaseResponse response) {
                if (response == null) {
                    return;
                }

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
        // Loads pinned messages. The last one in the returned list goes to the view as the newest
        // pin, or null when there are none. With showTop, the whole list is also posted on
        // EventBus as a TopMsgEvent.
        ApiUtils.groupTopList(activity, groupId, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                List<Message> mes = IMUtils.getMessageListByMessageResponseList(response.getData(), 0);
                if (mes != null && mes.size() > 0) {
                    mvpView.newTopMsg(mes.get(mes.size() - 1));
                    if (showTop) {
                        EventBus.getDefault().post(new TopMsgEvent(mes));
                    }
                } else {
                    mvpView.newTopMsg(null);
                }
            }
        });
    }

    public void groupSetTop(String groupId, String msgId) {

        // Pins a message; success needs no action here. The already-pinned and limit-reached codes
        // open an explanatory dialog, and other failures use the default handler.
        ApiUtils.groupSetTop(activity, groupId, msgId, true, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFail(BaseResponse response) {
                if (response == null) {
                    return;
                }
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

    /**
     * 显示群置顶失败弹窗
     */
    private void showGroupTopFailDialog(boolean isTopLimit) {
        // isTopLimit picks the limit text; otherwise the already-pinned text is shown.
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
        // Shared confirm for menu actions. msgText fills the prompt and, on confirm, selects the
        // action in handleMessageAction, so it must equal one of the literal labels there.
        new PromptCenterDialog.Builder(activity).setClickListener(() -> {

            handleMessageAction(msgText, conversationId, msgId);

        }).setDialogContent(activity.getString(R.string.dialog_top_msg, msgText))
                .setDialogLeftStr(activity.getString(R.string.cancel)).setDialogRightStr(activity.getString(R.string.assure))
                .build().show();

    }

    private void handleMessageAction(String msgText, String conversationId, String msgId) {
        // Dispatches on the label text. onPopupItemClick passes string resources, so a resource
        // whose text differs from these literals matches no branch and the confirm does nothing.
        // Recall and delete act on currentMsgId; only pinning uses conversationId and msgId.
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
        // Wires the list. A countdown manager built with 200 and true is bound to the view, the
        // adapter is built from the session's type and topic, then come the item animator, a
        // vertical layout manager, spacing, and the tap and long-press handlers. session must
        // already be set.
        countDownManager = new CountDownManager(200, true);
        countDownManager.bindRecyclerView(recyclerView);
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
                if (vMsgEmpty != null) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                } else {
                    // Example: if chat_msg_item_interval resolves to 8px, every row gets 8px
                    // below, and the row at position 0 also gets 8px above.
                    int bottom = outRect.bottom = (int) activity.getResources().getDimension(R.dimen.chat_msg_item_interval);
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
        // Taps on a row's child views are routed by view id, after search mode and multi-select
        // have had the chance to consume them.
        if (interceptItemClick(position)) {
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
            // tv_open and tv_close switch group talk on (1) and off (0) for the group id taken
            // from the session topic.
            case R.id.tv_open:
                modifyGroupTalkStatus(IMUtils.getIdFromTopic(session.topic), 1);
                break;
            case R.id.tv_close:
                modifyGroupTalkStatus(IMUtils.getIdFromTopic(session.topic), 0);
                break;
            // The status icon of a failed row starts the resend flow.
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
            // Image and video taps open the viewer over all media of this conversation, with the
            // adapter's copies taking precedence over database rows.
            case R.id.iv_video_preview:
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

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on the row itself do nothing beyond the search and multi-select interception.
        if (interceptItemClick(position)) {
            return;
        }
    }

    private void resendFailedMessages(Message msg) {
        //首先判断是否有多个信息发送失败
        List<Message> list = new ArrayList<>();
        // Counts FAILED rows in the adapter. With more than one, the dialog can resend them all;
        // otherwise only the tapped message is offered.
        for (int i = 0; i < chatAdapter.getData().size(); i++) {
            Message msg1 = chatAdapter.getData().get(i).message;
            if (msg1.msgStatus == MessageStatus.FAILED) {
                //说明这个是发送失败的消息
                list.add(msg1);
            }
        }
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
        // Confirming resends msg with ok false, so a file row still passes through the
        // file-failure prompt in handleResend.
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
        // The checkbox chooses between every failed row, each resent with ok true so no file
        // prompt appears, and only the tapped row.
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

        // Finds the row for msg, searching from the end. A file row (type 6) with ok false gets
        // the file resend prompt first; every other case resends at once. The soft keyboard is
        // hidden before either.
        int msgIndex = getIndexByMsgId(msg.msgId, false);
        UIMessage uiMessage = chatAdapter.getItem(msgIndex);
        if (uiMessage == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(activity);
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
        // The dialog is built once, and a new listener on each call binds it to the current row.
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
        // Resets the row to SENDING with zero progress, and stamps send, receive and read times
        // with the current time, so the resent message carries the resend time.
        uiMessage.setMessageStatus(MessageStatus.SENDING);
        uiMessage.progress = 0;
        Message msg = uiMessage.message;
        msg.clientSendTimestamp = System.currentTimeMillis();
        msg.receivedTimestamp = System.currentTimeMillis();
        msg.readTimestamp = System.currentTimeMillis();
        // Burn-after-read settings come from the view's current state, not from the original send.
        msg.snapChatStatus = mvpView.getSnapChatStatus();
        if (msg.content != null) {
            msg.content.snapChat = mvpView.getSnapChat();
            msg.content.snapChatTime = mvpView.getSnapChatTime();
        }
        // The old row is removed and the view adds the message back through updateMsgList. Then
        // the stored copy is replaced and resendMessage sends it with the open session.
        int msgIndex = getIndexByMsgId(uiMessage.message.msgId, false);
        chatAdapter.remove(msgIndex);
        mvpView.updateMsgList(msg);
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
        // Card type 3 opens a user profile. Any other card opens the group card with the group id
        // and the user who shared it.
        int msgType = MessageSpec.getMsgType(item.msgTypeCode);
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
        // isFriend is true when the user has a row in the local contacts table. friend_from_way is
        // passed as 2.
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
        // Does nothing before initRecyclerView.
        if (chatAdapter == null) {
            return;
        }
        playAudioMessage(chatAdapter.getData().get(position));
    }

    /**
     * 跳转引用详情页
     */
    private void goToQuoteDetailAt(int position) {
        // Does nothing before initRecyclerView; the quote is looked up under the id taken from the
        // session topic.
        if (chatAdapter == null) {
            return;
        }
        goToQuoteDetail(chatAdapter.getData().get(position), IMUtils.getIdFromTopic(session.topic));
    }

    private void bindItemChildLongClickListener() {
        chatAdapter.setOnItemChildLongClickListener((adapter, view, position) -> handleItemChildLongClick(adapter, view, position));
    }

    private boolean handleItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Long-press on a row's child views. On a message it freezes scrolling and refresh,
        // records currentMsgId and opens the menu for the message type. On an avatar in a group it
        // offers manager actions or an @ mention; in a one-to-one chat it passes the name to the
        // view. Returning true tells the adapter the press was consumed.
        if (interceptItemClick(position)) {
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
        // The tag that keys the popup cache is the OR of the burn flag, direction, type and status
        // values. Example: values 1, 0, 2 and 4 give key 7, and a later press that also gives 7
        // reuses the cached window.
        snapChat = (short) (snapChat | msgDirection | msgType | msgStatus.getValue());
        if (view.getId() != R.id.avatar) {
            if (msgStatus == MessageStatus.UPLOADING) {  // 上传中的消息不弹出长按菜单
                // No menu is shown here, so scrolling and refresh are restored at once rather than
                // on dismiss.
                layoutManager.setCanScrollVertically(true);
                mvpView.setEnableRefresh(true);
            } else {
                String userId = (message == null || message.message == null) ? "" : message.message.senderId;
                showActionPopupByType(msgType, view, msgDirection, msgStatus, snapChat, isBurn, userId);
            }
        } else {
            //加个判断 只有群聊天模式才会走这个逻辑
            int sex = Integer.parseInt(((UIMessage) chatAdapter.getItem(position)).message.senderId);
            snapChat = (short) (snapChat | sex);
            String userId = ((UIMessage) chatAdapter.getItem(position)).message.senderId;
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
            // Avatar presses open no message menu, so scrolling and refresh come back at once; the
            // member popup has its own dismiss listener as well.
            layoutManager.setCanScrollVertically(true);
            mvpView.setEnableRefresh(true);
        }
        return true;
    }

    private void showMemberActionPopup(View view, int layoutId, int direction,
                                       UIMessage uiMessage, short tag) {
        // Builds or reuses the member popup for a group avatar. The @, kick and forbid entries
        // carry the sender's nickname and id as view tags, read back in onPopupItemClick. While
        // the key stays the same, the cached window keeps the tags of the member it was built for.
        if (popupWindow == null ||
                (short) popupWindow.getContentView().getTag() != tag) {
            View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
            contentView.setTag(tag);
            View atView = contentView.findViewById(R.id.tv_ait);
            if (atView != null) {
                // 下面三个视图的点击事件，点击后走onPopupItemClick，在那边根据view的ID判断是点击了哪一个。分发处理
                atView.setTag(R.id.tag_txt_nick_name, uiMessage.message.content.fromNickName);
                atView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);
                atView.setOnClickListener(v -> onPopupItemClick(v));
                // The @ entry's visibility follows canAitShow at the time the window is built.
                if (mvpView.canAitShow()) {
                    atView.setVisibility(View.VISIBLE);
                } else {
                    atView.setVisibility(View.GONE);
                }
            }
            View tickView = contentView.findViewById(R.id.tv_tick);
            if (tickView != null) {
                tickView.setTag(R.id.tag_txt_nick_name, uiMessage.message.content.fromNickName);
                tickView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);

                tickView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View forbidView = contentView.findViewById(R.id.tv_forbid);
            if (forbidView != null) {
                forbidView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);
                forbidView.setOnClickListener(v -> onPopupItemClick(v));
            }
            popupWindow = new SmartPopupWindow(activity, this, contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setOnDismissListener(() -> restoreListScroll());
        }
        popupWindow.showPopup(view);

        enabled = true;
    }

    public boolean isLongClickPopupShow() {
        // True between showing a popup and its dismissal through dismissPopup or
        // onLongClickPopupDismiss.
        return enabled;
    }

    private void onPopupItemClick(View v) {
        // Closes the popup first, then routes by item id. Most actions act on currentMsgId, and
        // recall, delete, pin and store go through showGroupTopDialog, whose label text picks the
        // action on confirm.
        dismissPopup();
        String uid;
        String name;
        switch (v.getId()) {
            case R.id.tv_copy://复制
                copyMessage();
                break;
            case R.id.tv_recall://撤回
                boolean isSender = (boolean) v.getTag(R.id.tag_sender);
                // The user's own message is recalled through the confirm dialog. Someone else's
                // message takes the permission-checked recall, and only when a group id is set.
                if (isSender) {
                    showGroupTopDialog("", "", activity.getString(R.string.withdraw));
                } else {
                    String senderId = (String) v.getTag(R.id.tag_txt_sender_id);
                    if (!TextUtils.isEmpty(groupId)) {
                        showRecallMsgDialog(groupId, senderId);
                    }
                }
                break;
            case R.id.tv_delete:
                if (!TextUtils.isEmpty(currentMsgId)) {
                    showGroupTopDialog("", currentMsgId, activity.getString(R.string.delete));
                }
                break;
            case R.id.tv_selectMulti:
                mvpView.resetMultiView(true);
            case R.id.tv_ait:
                name = (String) v.getTag(R.id.tag_txt_nick_name);
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(uid)) {
                    mvpView.headLongClickAit(name, uid);
                }

                break;
            case R.id.tv_tick:
                name = (String) v.getTag(R.id.tag_txt_nick_name);
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                // Kick needs both the member id from the tag and a group id from setGroupId.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(groupId)) {
                    showDeleteDialog(groupId, uid, name);
                }
                break;
            case R.id.tv_forbid:
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(groupId)) {
                    dealWithForbid(groupId, uid);
                }
                break;
            case R.id.tv_top:
                if (!TextUtils.isEmpty(currentMsgId) && !TextUtils.isEmpty(groupId)) {
                    showGroupTopDialog(groupId, currentMsgId, activity.getString(R.string.msg_long_click_top));
                }
                break;
            case R.id.tv_recommend:
                recommendMessage();
                break;
            case R.id.tv_save://收藏
                if (!TextUtils.isEmpty(currentMsgId)) {
                    showGroupTopDialog("", currentMsgId, activity.getString(R.string.store));
                }
                break;
            case R.id.tv_scan:
                scanImageMessage();
                break;
            case R.id.tv_share:
                shareMessage();
                break;
            case R.id.tv_quote://引用
                quoteMessage();
                break;
        }

    }

    private void copyMessage() {
        // Copies the text of a text or announcement row; other content types are ignored.
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        if (message.content instanceof TextMessageContent) {
            String copyContent = ((TextMessageContent) (message.content)).text;
            ClipboardUtils.setClipeBoardContent(activity, copyContent);
            com.hjq.toast.ToastUtils.show(R.string.copied);
        } else if (message.content instanceof AnnounceMessageContent) {
            String copyContent = ((AnnounceMessageContent) (message.content)).text;
            ClipboardUtils.setClipeBoardContent(activity, copyContent);
            com.hjq.toast.ToastUtils.show(R.string.copied);
        }
    }

    private void scanImageMessage() {
        // The dialog and its text are created once, and it is shown before the asynchronous scan
        // starts; scanImageResult closes it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setLoadingText("扫描中...");
        }

        loadingDialog.show();
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        scanImage(message);
    }

    public void scanImageResult(String result) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // A non-empty result goes to SchemeUtils with code 3. An empty one shows the parse-failure
        // toast.
        if (!TextUtils.isEmpty(result)) {
            SchemeUtils.start(result, 3);
        } else {
            com.hjq.toast.ToastUtils.show("无法解析");
        }
    }

    private void shareMessage() {
        // Forwards one message. A failed file shows the file-failure notice; otherwise the share
        // copy from IMUtils goes to the chat picker.
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        if (UserFileManager.getInstance().checkFileIsFail(message)) {
            showFileFailDialog();
            return;
        }
        Message newMessage = IMUtils.convertToShareMessage(message);
        ArrayList<Message> transmitList = new ArrayList<>();
        transmitList.add(newMessage);
        ARouter.getInstance().build("/app/activity/selectChat")
                .withParcelableArrayList("message", transmitList)
                .navigation();
    }

    private void showFileFailDialog() {
        // Built once. Both handlers are empty, so the dialog only informs the user.
        if (deleteDialog2 == null) {
            deleteDialog2 = new DeleteDialog(activity, R.layout.dialog_file_fail, R.style.DeleteDialogTheme);
            deleteDialog2.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onDelete() {
                }
            });
        }
        deleteDialog2.show();
    }

    private void recommendMessage() {
        // Recommend takes the same path as share.
        shareMessage();
    }

    private void quoteMessage() {
        // Opens the quote panel for the long-pressed row; a missing row does nothing.
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        if (uiMessage == null) {
            return;
        }
        Message message = uiMessage.message;
        mvpView.showQuotePanel(message);
    }

    private void dismissPopup() {
        // enabled is cleared before dismissing, and the window's dismiss listener then restores
        // scrolling and refresh.
        enabled = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** In search mode or multi-select mode the item click is consumed here. */
    private boolean interceptItemClick(int position) {
        // Search mode swallows every row tap. In multi-select a tap toggles that row's selection
        // and is also consumed.
        if (mvpView.isSearchMode()) {
            return true;
        }
        if (chatAdapter.isShowSelectAll()) {
            chatAdapter.handleItemSelect(position, layoutManager.findViewByPosition(position));
            return true;
        }
        return false;
    }

    private void restoreListScroll() {
        layoutManager.setCanScrollVertically(true);
        mvpView.setEnableRefresh(true);
    }

    /***一般单聊或群聊（普通群聊）长按消息弹出来的菜单***/
    private void showMessageMenuPopup(View view, int layoutId,
                                      int direction, MessageStatus status, short tag, boolean isLiveRoom, String senderId) {
        // While the tag is unchanged, the cached window keeps the tags and visibility decided when
        // it was first built, except the recall sender id, which is set again on every call. So
        // the direction and status used below come from the message that first built it.
        if (popupWindow == null || (short) popupWindow.getContentView().getTag() != tag) {
            // Every entry present in the chosen layout is wired to onPopupItemClick. Layouts
            // differ only in which entries they contain, so missing views are skipped.
            View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
            contentView.setTag(tag);
            View copyView = contentView.findViewById(R.id.tv_copy);
            if (copyView != null) {
                copyView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View recallView = contentView.findViewById(R.id.tv_recall);
            if (recallView != null) {
                recallView.setOnClickListener(v -> onPopupItemClick(v));
                // tag_sender holds whether direction equals MessageSpec.SEND_DIRECTION. It is set
                // only here, next to the listener, so the boolean cast in onPopupItemClick always
                // finds a value for tv_recall.
                recallView.setTag(R.id.tag_sender, direction == MessageSpec.SEND_DIRECTION);
                recallView.setTag(R.id.tag_txt_sender_id, senderId);
            }
            View scanView = contentView.findViewById(R.id.tv_scan);
            if (scanView != null) {
                scanView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View deleteView = contentView.findViewById(R.id.tv_share);
            if (deleteView != null) {
                deleteView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View recommendView = contentView.findViewById(R.id.tv_recommend);
            if (recommendView != null) {
                recommendView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View quoteView = contentView.findViewById(R.id.tv_quote);
            if (quoteView != null) {
                quoteView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View deleteView2 = contentView.findViewById(R.id.tv_delete);
            if (deleteView2 != null) {
                deleteView2.setOnClickListener(v -> onPopupItemClick(v));
            }
            View save = contentView.findViewById(R.id.tv_save);
            if (save != null) {
                save.setOnClickListener(v -> onPopupItemClick(v));
                // Store is hidden in session type 5 or when isLiveRoom is set;
                // handleItemChildLongClick passes the burn flag in that position.
                contentView.findViewById(R.id.tv_save).setVisibility((isLiveRoom || session.sessionType == 5) ? View.GONE : View.VISIBLE);
            }
            View selectView = contentView.findViewById(R.id.tv_selectMulti);
            if (selectView != null) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View topView = contentView.findViewById(R.id.tv_top);
            if (topView != null) {
                topView.setOnClickListener(v -> onPopupItemClick(v));
                // Pin is offered only to managers, and only for messages in NORMAL, READED or
                // NOSENDREAD status.
                if (mvpView.currentUserIsManager() && (status == MessageStatus.NORMAL ||
                        status == MessageStatus.READED ||
                        status == MessageStatus.NOSENDREAD)) {
                    topView.setVisibility(View.VISIBLE);
                } else {
                    topView.setVisibility(View.GONE);
                }


            }

            // Recall is shown when direction is MessageSpec.SEND_DIRECTION or the user is a
            // manager, the status is NORMAL, READED or NOSENDREAD, and sessionType is not 5.
            if (contentView.findViewById(R.id.tv_recall) != null) {
                if ((direction == MessageSpec.SEND_DIRECTION || mvpView.currentUserIsManager())
                        && (status == MessageStatus.NORMAL
                        || status == MessageStatus.READED
                        || status == MessageStatus.NOSENDREAD) && session.sessionType != 5) {
                    contentView.findViewById(R.id.tv_recall).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(R.id.tv_recall).setVisibility(View.GONE);
                }
            }


            popupWindow = new SmartPopupWindow(activity, this, contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(this::onLongClickPopupDismiss);

        }
        View cachedRecallView = popupWindow.getContentView().findViewById(R.id.tv_recall);
        if (cachedRecallView != null) {
            cachedRecallView.setTag(R.id.tag_txt_sender_id, senderId);
        }
        popupWindow.showPopup(view);
        enabled = true;
    }

    /***长按消息弹出来的菜单所消失的时候***/
    private void onLongClickPopupDismiss() {
        // Undoes the scroll and refresh freeze from the long-press and clears enabled.
        layoutManager.setCanScrollVertically(true);
        mvpView.setEnableRefresh(true);
        enabled = false;
    }

    /***判断与展示不同类型的长按菜单***/
    private void showActionPopupByType(int type, View itemView, int direction,
                                       MessageStatus status,
                                       short tag, boolean isLiveRoom, String senderId) {
        // Maps message type to menu layout: 1 and 13 text, 2 image, 3 and 4 card, 9 voice, 6 file,
        // 8 video, 20 announcement. Other types get no menu.
        switch (type) {
            case 1:
            case 13:
                itemView.setTag(true);
                showMessageMenuPopup(itemView,
                        R.layout.text_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 2:
                showMessageMenuPopup(itemView,
                        R.layout.img_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 3:
            case 4:
                showMessageMenuPopup(itemView,
                        R.layout.card_msg_action_pop, direction, status, tag, isLiveRoom, senderId);

                break;
            case 9:
                showMessageMenuPopup(itemView,
                        R.layout.voice_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 6:
                showMessageMenuPopup(itemView,
                        R.layout.file_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 8:
                showMessageMenuPopup(itemView,
                        R.layout.video_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 20:
                showMessageMenuPopup(itemView,
                        R.layout.announce_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
        }
    }


    public void setCloudEmptyView(RecyclerView view) {
        // Shows the empty placeholder layout inside the list when the adapter holds no rows.
        chatAdapter.setEmptyView(R.layout.view_stub_assist_empty, view);
    }

    public void clearManagerList() {
        chatAdapter.setManageList(null);
    }


    public ChatMsgAdapter getChatMsgAdapter() {
        return chatAdapter;
    }

    public void setSession(SessionListResponse session) {
        // Must be called before initRecyclerView, which reads the session's type and topic.
        this.session = session;
    }

    public boolean isEmptyMessage(Message message) {
        // True for rows that display nothing: displayType 2, burned messages not meant to be
        // shown, or BURN or DELETE status.
        return message.displayType == 2 || !IMUtils.isBurnMessageAndShow(message) || message.msgStatus == MessageStatus.BURN || message.msgStatus == MessageStatus.DELETE;
    }

    private int getCurrentIndex() {
        // Index of the long-pressed row, searched from the end, or -1 once it has left the list.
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
        // Enters or leaves multi-select, passing along the long-pressed row.
        chatAdapter.setShowSelectAll(show, chatAdapter.getItem(getCurrentIndex()));
    }

    public void validateAutoRefreshMore(List<Message> list) {
        // If every message of a new page displays nothing and the list already has rows, the next
        // page is requested from the first row at once. An empty page passes the size test (0
        // equals 0).
        List<Message> tempList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (isEmptyMessage(list.get(i))) {
                tempList.add(list.get(i));
            }
        }
        if (tempList.size() == list.size() && chatAdapter.getData().size() != 0) {
            getLocalMessageList(session.sessionType, chatAdapter.getItem(0).message, session.receiveId, true, false);
        }
    }

    public void notifyAllQuoteMessage(String msgId) {
        // Redraws each row that quotes msgId so its quote preview reflects the recall; ids no
        // longer in the list are skipped.
        for (Map.Entry<String, Message> entry : getQuoteMessageByCurrentList(chatAdapter, msgId).entrySet()) {
            int index = getIndexByMsgId(entry.getKey(), false);
            if (index >= 0) {
                chatAdapter.notifyItemChanged(index);
            }
        }
    }

    public void deleteSelectMessage() {
        // More than 20 selected rows are refused with a toast; otherwise the confirm leads to
        // removeMessages.
        List<UIMessage> uiMessageList = chatAdapter.getSelectMessage();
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
        // Each row is marked DELETE in the database under the session's receiver id, removed from
        // the adapter and stripped of cached media. Ids no longer in the list are skipped.
        // Multi-select ends afterwards.
        for (UIMessage item : uiMessageList) {
            int index = getIndexByMsgId(item.message.msgId, false);
            if (index < 0) {
                continue;
            }
            MessageHelper.getInstance().updateReadMsgTypeByMsgIds(item.message.msgId, session.receiveId, MessageStatus.DELETE.getValue());
            chatAdapter.remove(index);
            deleteLocalMediaFile(item.message);
        }
        mvpView.resetMultiView(false);
    }


    public void storeSelectMessage() {
        // Up to 20 rows. If any row is burn-after-read (snapChat 2) or flagged by
        // hasVideoOrVoiceMessage with false, the warning dialog replaces the plain confirm.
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
        // Sends each row to the 999999 session with the loading dialog showing. The loop stops at
        // the first row whose file check fails.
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
        // Prepares up to 20 selected messages for forwarding and edits each in place. File content
        // gets its decryptionKey filled for its session and its object key attached; quotes become
        // plain 1001 text. Preparation stops at the first failed file. If any prepared message is
        // flagged with true, the tip dialog forwards a filtered list; otherwise all go to the chat
        // picker.
        List<UIMessage> uiMessageList = chatAdapter.getSelectMessage();
        if (uiMessageList.size() > 20) {
            ToastUtils.showLong(R.string.multi_select_limit);
            return;
        }
        ArrayList<Message> shareMessageList = new ArrayList<>();
        boolean hasVideoOrVoice = false;
        for (UIMessage uiMessage : uiMessageList) {
            Message item = uiMessage.message;
            if (UserFileManager.getInstance().checkFileIsFail(item)) {
                break;
            }

            if (item.content instanceof AbsFileMessageContent) {
                String tripId = IMUtils.getIdFromTopic(item.sessionId);

                // The ephemeral and identity keys are unwrapped in the original session's context.
                // Types 2 and 3 use them, while type 5 regenerates the key from 999999 and the
                // msgId.
                String decryptionKey = SignalProtocol.getInstance().decryptKey(item.msgEphemeralKey, item.msgId, tripId, 1);
                String mac = SignalProtocol.getInstance().decryptKey(item.msgIdentityKey, item.msgId, tripId, 1);
                AbsFileMessageContent messageContent = (AbsFileMessageContent) item.content;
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
                item.extraContent = new ObjectKeyExtraContent(messageContent.objectKey);

            } else if (item.content instanceof QuoteMessageContent) {
                TextMessageContent messageContent = new TextMessageContent();
                messageContent.text = ((QuoteMessageContent) item.content).text;
                item.content = messageContent;
                item.msgType = 1001;
            }
            shareMessageList.add(item);
        }
        for (Message item : shareMessageList) {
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
        // An empty list opens nothing.
        if (shareMessageList.size() > 0) {
            ARouter.getInstance().build("/app/activity/selectChat").withParcelableArrayList("message", shareMessageList).navigation();
        }
    }


    /**
     * 撤回消息
     */
    public void recallMsg(String str) {
        // Sends a recall for the long-pressed row as a new message with displayType 2, naming the
        // original msgId, sender and nickname. The outcome arrives later through
        // interceptRecallMsg, which closes the progress dialog. In session type 5 the same path
        // serves as delete.
        showLoadingDialog(str);
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        if (uiMessage == null) {
            return;
        }
        Message message = new MessageBuilder.Builder().setDeviceId(AndroidUtils.getDeviceId(activity))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId()).setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey).setSessionType(session.sessionType)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue())).setDisplayType(2).build()
                .createRecallMessage("1", uiMessage.message.msgId, uiMessage.message.senderId, uiMessage.message.content.fromNickName);
        IMManager.getInstance().sendMessage(session.topic, message);
    }

    private void showLoadingDialog(String str) {
        // Lazily created progress dialog shown while a recall or server-side delete is pending.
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
        // In session type 5 a delete goes to the server as a recall; in other sessions only the
        // local copy is removed.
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
        // Marks the long-pressed row DELETE in the database, removes it from the adapter with a
        // removal animation and deletes its cached media.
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
        // The explanatory dialog appears once. The preference is written as soon as it is shown,
        // so later stores save straight away even if that first dialog was closed without
        // confirming.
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
        // Saves the long-pressed row. A failed file shows the notice instead, and the loading
        // dialog covers the send until loadingDialogStatus reports the outcome.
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
        // Called with the store outcome. Before any store the dialog is null and nothing happens.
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
        // Consumes read receipts (type 1014) from others: each listed msgId is marked READED and
        // redrawn, and true means the caller should not show the receipt. A null message or empty
        // id is also consumed. The user's own receipts and other types pass through.
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return true;
        }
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
            // msgids is comma-separated, and ids not in the current list are skipped. Example:
            // "a,b" marks rows a and b when they are present.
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
        // Null or id-less messages are consumed. Anything other than type 1011 is left to the
        // caller.
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return true;
        }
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
                // A recall from this device targets the long-pressed row through currentMsgId. One
                // from the same user on another device uses the msgid in the recall content and
                // also hides a quote panel showing it.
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
                // A failed send only shows a toast and keeps the row.
                if (!sendSuccess) {
                    com.hjq.toast.ToastUtils.show(activity.getString(session.sessionType == 5 ? R.string.toast_delete_msg_fail : R.string.toast_recall_msg_fail));
                    return true;
                }

                if (!self) {
                    com.hjq.toast.ToastUtils.show(activity.getString(session.sessionType == 5 ? R.string.toast_delete_msg_success : R.string.toast_recall_msg_success));
                }
                // The row becomes a recall notice: type code -2, content replaced by a
                // RecallMessageContent naming the original sender, and senderId set to the
                // recaller. In session type 5 the row is removed instead.
                UIMessage uiMessage = chatAdapter.getItem(index);
                deleteLocalMediaFile(uiMessage.message);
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
                notifyAllQuoteMessage(msgId);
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
        // Sends one combined read receipt for the shown messages that still need one. Call
        // messages are first removed from the passed list, which changes the caller's list. Each
        // unread row found starts its burn countdown from now.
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
            if (index >= 0 && message.readTimestamp <= 0 && message.content != null) {
                UIMessage uiMessage = chatAdapter.getData().get(index);
                uiMessage.setRemainTime(message.content.snapChatTime, System.currentTimeMillis());
                chatAdapter.notifyItemChanged(index);
            }

            // No receipt for the user's own messages, for ones already READED or NOSENDREAD, or
            // for recall, read and tip content.
            if (message.senderId.equals(UserInfoUtil.getUserId()) || message.msgStatus == MessageStatus.READED || message.msgStatus == MessageStatus.NOSENDREAD || !isReadReceiptable(message)) {
                //已读不再发送消息
                continue;
            }
            sendMsg.append(message.msgId).append(",");
        }
        LogUtils.e("zjz", "已读消息=发送");
        // Example: ids a and b build "a,b,", and the trailing comma is cut to give "a,b".
        if (sendMsg.toString().length() > 2) {
            String messageStr = sendMsg.substring(0, sendMsg.toString().length() - 1);
            Message message = new MessageBuilder.Builder().setDeviceId(AndroidUtils.getDeviceId(activity))
                    .setMsgId(MessageIdUtils.getMsgId())
                    .setSenderId(UserInfoUtil.getUserId()).setReceiverId(session.receiveId)
                    .setSessionId(session.sessionKey).setSessionType(2)
                    .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue())).setDisplayType(2).build()
                    .createMsgReadMessage(messageStr);
            // In one-to-one chats the receipt is sent only when the read-back setting is on;
            // otherwise the ids are just marked NOSENDREAD locally. Groups never send and mark
            // both the stored and the in-memory rows.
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

    private boolean isReadReceiptable(Message message) {
        // False for recall, read and tip content, which never get a read receipt.
        return !(message.content instanceof RecallMessageContent || message.content instanceof ReadMessageContent || message.content instanceof TipMessageContent);
    }

    // Error handler that deliberately ignores failures
    private static void ignoreError(Throwable e) throws Exception {}

}
