package com.dorratia.im.ui.message.presenter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.chat.audio.AudioPlayManager;
import com.talvetra.base.chat.audio.IAudioPlayListener;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.DownloadManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SendingMsgHelper;
import com.talvetra.lib_im.manager.SendMsgManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import protobuf.IMMessage;

/**
 * 会话的逻辑处理
 */
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {

    private RxAppCompatActivity activity;
    private int pageSize = 20;
    private ControllableScrollLinearLayoutManager layoutManager;
    private MutableLiveData<UIMessage> messageLiveData;
    private Message currentMessage;


    private void queryLocalMessages(int loadType, String targetId, String toId,
                                    boolean isRefresh, String lastMsgId,
                                    boolean isLoadUnread, boolean isNeedSync) {
        // Reads one page (pageSize rows, passed as a string) older than lastMsgId on the io thread
        // and handles it on the main thread. Errors are swallowed, so a failed query leaves the
        // view unchanged.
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
        // A null list does nothing at all, and the view is not told to stop loading.
        if (messageList != null) {
            //树库里面如果是sending的需要重新匹配状态更新为FAILED
            for (Message message : messageList) {
                String msgUuid = message.msgId;
                int sendingVersion = SendingMsgHelper.getInstance().querySendingMsg(activity, msgUuid);
                // -1 means the message has no sending record. A record whose version differs from
                // the current send version belongs to an earlier send run, so the message is
                // marked FAILED in memory and in the database, and its record is removed. Records
                // with the current version are still in flight and stay untouched.
                if (sendingVersion != -1 && (sendingVersion != SendMsgManager.getInstance().getCurSendMsgVersion())) {
                    //失败
                    message.msgStatus = MessageStatus.FAILED;
                    MessageHelper.getInstance().updateMsgStatusFail(activity, toId, msgUuid);
                    SendingMsgHelper.getInstance().deleteSendingMsg(activity, msgUuid);
                }
            }
            List<Message> mGroupChatMessageList = new ArrayList<>();
            // Each message is added before the check, so when isLoadUnread is set the first tagged
            // message with unread count above 0 is kept and everything after it is dropped.
            for (Message message : messageList) {
                mGroupChatMessageList.add(message);
                // 加载到第一条带标记的未读消息为止
                if (isLoadUnread) {
                    if (message.msgTag == 1 && message.unReadNum > 0) {
                        break;
                    }
                }
            }

            // Sorting happens after the cut, so the cut follows query order while the result is
            // oldest-first.
            IMUtils.sortASCMessageList(mGroupChatMessageList);
            LogUtils.i("zjz", "\u672c\u5730\u6570\u636esize=" + mGroupChatMessageList.size() + ",==" + GsonUtils.toJson(mGroupChatMessageList));
            // Sync path: with an ascending list, the last element is the newest local message and
            // becomes the anchor for fetching later cloud messages. With no local messages,
            // everything is fetched. The view is not given the local list on this path.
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
                    // An empty page is passed to the view as null, not as an empty list.
                    if (mvpView != null) mvpView.setMessageList(null, isRefresh);
                }
            }
        }
    }

    private List<Message> convertToMessages(List<MessageResponse> responses, String toId) {
        LogUtils.i("zjz", "\u6d88\u606f\u5b58\u5165\u6570\u636e\u5e93\u7684toId=" + toId);
        // The capacity is only an upper bound. Responses with empty data or unparsable bytes are
        // skipped, so the result can be shorter.
        List<Message> messages = new ArrayList<>(responses.size());
        for (int i = 0; i < responses.size(); i++) {
            String data = responses.get(i).data;
            if (!TextUtils.isEmpty(data)) {
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                try {
                    IMMessage.Message message = IMMessage.Message.parseFrom(bytes);
                    Message protoMessage = ProtoConvertUtil.convertProtoToMessage(message);
                    protoMessage.msgStatus = MessageStatus.status(responses.get(i).msgStatus);
                    // The received time is derived from the sender's client timestamp, not from
                    // the server response.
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
        if (uiMessage.isPlaying) {
            //停止播放
            AudioPlayManager.getInstance().stopPlay();
            return;
        }
        // Tapping the message that is already current acts as a toggle: playback stops and the
        // next tap starts again.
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
        // An existing file at the per-session path is taken as already decrypted. Otherwise the
        // object is decrypted from its OSS URL into that path. An empty path does nothing.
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
                    // Plays filePath, the destination handed to decrypt, not the callback's
                    // decryptPath.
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
        File file = new File(path);
        Uri uri = null;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        LogUtils.i("ChatPresenter", "startPlay uri=" + uri);
        Uri finalUri = uri;
        // Each callback checks the uri against this clip's uri, so events for another clip never
        // change this message's state.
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
                if (finalUri.equals(uri)) {
                    uiMessage.isPlaying = false;
                    // Clearing currentMessage lets the next tap on this message start playback
                    // instead of toggling.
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
        if (TextUtils.isEmpty(oriUrl)) return;
        // Downloads to "<name>.tmp" in the target folder and renames it on success, so a partial
        // file never sits at the final path that is checked for existence.
        DownloadManager.download(oriUrl, file.getParent(), file.getName() + ".tmp",
                new DownloadManager.OnDownloadListener() {
                    @Override
                    public void onSuccess(File tempFile) {
                        tempFile.renameTo(file);
                        LogUtils.i("zjz", "\u4e0b\u8f7d\u6210\u529f" + tempFile.getAbsolutePath());
                        uiMessage.isDownloading = false;
                        uiMessage.progress = 100;
                    }

                    @Override
                    public void onProgress(int progress) {
                        uiMessage.progress = progress;
                    }

                    @Override
                    public void onFail() {
                        LogUtils.i("zjz", "\u4e0b\u8f7d\u5931\u8d25");
                        uiMessage.isDownloading = false;
                        // On failure, progress goes back to 0 so the message shows as not
                        // downloaded.
                        uiMessage.progress = 0;
                    }
                });
    }

}
