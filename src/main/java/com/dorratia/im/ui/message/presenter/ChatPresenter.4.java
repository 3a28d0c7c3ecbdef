package com.dorratia.im.ui.message.presenter;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.LocalMediaUtils;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageContent;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Presenter for the chat screen. It loads and syncs the cloud message list, builds and uploads
 * media messages, copies messages to the cloud and feeds upload states into the adapter.
 */
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent,
        ChatContract.Present {

    private boolean stateFlag;
    private Message cachedMessage;
    private SessionListResponse session;
    private ChatMsgAdapter chatAdapter;
    private ControllableScrollLinearLayoutManager layoutManager;
    private MutableLiveData<UIMessage> messageLiveData;
    private RxAppCompatActivity activity;


    @Override
    public void fileMsgClick(Message message) {
        // Only FileMessageContent opens the download screen. Every other content type is ignored.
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

        ApiUtils.getAllCloud(activity, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {

            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> o) {
                // An empty or failed full sync hands the view a null list, not the local cache.
                if (o == null || o.getData().size() == 0) {
                    if (mvpView != null) {
                        LogUtils.i("CloudSync", "全量-无数据");
                        mvpView.setMessageList(null, false);
                    }
                    return;
                }

                // Results are sorted ascending before storage, so they are saved in send order.
                // The view is then refilled from the local store rather than from this response.
                List<Message> messageList = IMUtils.getMessageListByMessageResponseList(o.getData(), 0);
                IMUtils.sortASCMessageList(messageList);
                LogUtils.i("CloudSync", "全量-保存本地到本地的云盘内容=" + GsonUtils.toJson(messageList));
                MessageHelper.getInstance().addMessageList(activity, messageList, "999999", false);//云盘本地缓存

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
        ApiUtils.getCloudNext(activity, messageId, new DefaultObserver<BaseResponse<List<MessageResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> o) {
                // With no new data, or on failure, the incremental sync shows the caller's
                // localCache. Only a non-empty result is stored and reloaded.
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
        // Returns null until an adapter is attached.
        if (chatAdapter == null) {
            return null;
        }
        List<GroupManagerResponse> list = chatAdapter.getManageList();
        return list;
    }

    @Override
    public UIMessage getUIMessageByMsgId(String msgId) {
        int index = getIndexByMsgId(msgId, false);
        UIMessage chatMsg = chatAdapter.getItem(index);
        return chatMsg;
    }

    @Override
    public void saveCloud(Message message) {
        Message cloudMsg = prepareCloudMessage(message);
        IMManager.getInstance().sendMessage(cloudMsg.topic, cloudMsg);
    }

    /**
     * Builds the copy sent to receiver "999999". The first half edits selMsg itself: it fills
     * decryptionKey and turns a quote into text. The caller's message is therefore changed too,
     * and these edits happen before clone() so the copy carries them.
     */
    private Message prepareCloudMessage(Message selMsg) {

        if (selMsg.content instanceof AbsFileMessageContent) {

            String fromTopicId = IMUtils.getIdFromTopic(selMsg.sessionId);
            String msgIdentityKey = selMsg.msgIdentityKey;
            String msgEphemeralKey = selMsg.msgEphemeralKey;
            // Both keys are decrypted for every file message, even when decryptionKey is already
            // set and goes unused.
            String body_identityKey = SignalProtocol.getInstance().decryptKey(msgEphemeralKey, selMsg.msgId, fromTopicId, 1);
            String sign_identityKey = SignalProtocol.getInstance().decryptKey(msgIdentityKey, selMsg.msgId, fromTopicId, 1);

            AbsFileMessageContent fileMsgContent = (AbsFileMessageContent) selMsg.content;

            // A key that is already present is kept. Only an empty decryptionKey is derived, per
            // session type 2 or 3. Other session types keep it empty.
            if (selMsg.sessionType == 2 && TextUtils.isEmpty(fileMsgContent.decryptionKey)) {
                //单聊，自己发的消息
                if (selMsg.senderId.equals(UserInfoUtil.getUserId())) {
                    String encryptKeyStr = selMsg.receiverId;
                    String keys[] = HTCryptoUtil.generateEncryptKey(encryptKeyStr, selMsg.msgId);
                    // The key is taken only when both parts came back. Otherwise decryptionKey
                    // stays empty.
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
            // The cloud copy carries the file's objectKey as extra content.
            selMsg.extraContent = new ObjectKeyExtraContent(fileMsgContent.objectKey);
        } else {
            // A quote is reduced to plain text with the sender's profile fields. The quoted
            // reference is dropped and msgType becomes 1001, which this method always pairs with
            // TextMessageContent.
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
            // Everything below edits the clone, not selMsg.
            msg = selMsg.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // When snapChat is 2, the stored copy never holds the original content. Text is
        // overwritten and any other type is replaced by placeholder text.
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

        // The copy gets a new msgId, so keys generated below are bound to this id, not the
        // original one.
        msg.deviceId = AndroidUtils.getDeviceId(activity);
        msg.msgId = MessageIdUtils.getMsgId();
        msg.senderId = selMsg.senderId;
        msg.receiverId = "999999";

        // sessionId and topic are both derived from the same "999999" receiver.
        msg.sessionId = IMUtils.getSessionId(msg.receiverId);
        msg.sessionType = 5;
        msg.msgStatus = MessageStatus.status(MessageStatus.NORMAL.getValue());
        msg.clientSendTimestamp = IMUtils.correctMessageSendTime();
        msg.topic = IMUtils.getSingleMsgTopic("999999");

        // Set after the content swaps above, so the new text content is affected as well. Every
        // cloud copy is stored with snapChat 1 and no timer.
        MessageContent msgContent = msg.content;
        msgContent.snapChat = 1;
        msgContent.snapChatTime = 0L;

        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(Utils.getApp(), UserInfoUtil.getUserId());

        //消息密钥
        String[] keys = HTCryptoUtil.generateCloudEncryptKey(msg.receiverId, msg.msgId);

        // If the identity or either key part is missing, msgIdentityKey, encryptKey and
        // msgEphemeralKey stay as they came from clone().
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
     * Wraps one media in a list so it takes the same path as a batch.
     */
    private void uploadAndSendMedia(LocalMedia localMedia, SessionListResponse session, SnapChatStatus snapChatStatus, int destructTime, long localMediaId) {
        List<LocalMedia> localMediaList = new ArrayList<>(1);
        localMediaList.add(localMedia);
        uploadAndSendMsg(localMediaList, session, snapChatStatus, destructTime, localMediaId);
    }

    @Override
    public void uploadAndSendMsg(List<LocalMedia> localMediaList, SessionListResponse session, SnapChatStatus snapChatStatus, int destructTime, long localMediaId) {
        //上传文件逻辑
        ArrayList<OssFileUploadInfo> ossMessageList = new ArrayList<>(localMediaList.size());
        // Each media gets its own message, msgId and upload entry. All entries go to uploadFile in
        // one call at the end.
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
            // A media that is not image, video or audio ends the whole call before uploadFile. No
            // item of the list is uploaded then, including ones already reported to the view.
            if (upMessage == null) {
                LogUtils.i("ChatPresenter", "onActivityResult: message is null");
                return;
            }
            upMessage.topic = session.topic;

            OssFileUploadInfo fileUploadInfo = new OssFileUploadInfo();
            String fromTopicId = IMUtils.getIdFromTopic(session.sessionKey);
            // For this session the media and the upload entry are both marked as not needing
            // encryption. Every other session keeps the defaults.
            if (fromTopicId.equals("777777")) {
                media.setIsNeedEncrypt(false);
                fileUploadInfo.isNeedEncrypt = false;
            }
            fileUploadInfo.localMedia = media;
            fileUploadInfo.message = upMessage;
            fileUploadInfo.encryptType = 0;
            ossMessageList.add(fileUploadInfo);
            // The lambda needs an effectively final variable, and upMessage is assigned in several
            // branches.
            Message completedMessage = upMessage;
            // The view is told about each message on the main thread, before the upload starts.
            AppExecutors.getInstance().mainThread().execute(() -> notifyMediaComplete(completedMessage));
        }
        OssFileUploadManager.getInstance().uploadFile(ossMessageList);
    }

    private void notifyMediaComplete(Message message) {
        // The view may be gone by the time the posted task runs. The call is then skipped.
        if (mvpView != null)
            mvpView.onDealMediaComplete(message);
    }

    private Observable scanResultObservable(String url) {
        return Observable.create(emitter -> fetchScanResult(url, emitter));
    }

    private void fetchScanResult(String url, ObservableEmitter emitter) throws Exception {
        // An empty or null url emits an empty string and makes no request.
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
                // OkHttp follows redirects by default, so this is the final URL reached, not the
                // one requested. Its query parameters become the emitted JSON, and the response
                // body is not read.
                String url = response.request().url().toString();
                LogUtils.i("ChatPresenter", "scan_result=" + url);
                String json = StringUtil.mapToJson(StringUtil.getParameters(url));
                emitter.onNext(json);
            }
        });
    }

    @Override
    public UIMessage updateUploadMsg(Message message) {
        // The returned message is always marked UPLOADING, whether or not it is shown.
        UIMessage msg = new UIMessage(message);
        msg.setMessageStatus(MessageStatus.UPLOADING);
        if (!TextUtils.isEmpty(message.sessionId)) {
            // It is added to the list only if its sessionId equals the open session's topic and
            // the view is not in search mode. An empty sessionId, or no open session, returns it
            // unadded.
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
}
