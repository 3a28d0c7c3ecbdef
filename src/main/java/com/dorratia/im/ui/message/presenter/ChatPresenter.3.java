package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.FileCompressHelper;
import com.talvetra.base.utils.MimeTypeUtils;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Presenter for the chat screen. It compresses, uploads and sends media and files, resends failed
 * messages, changes group talk status and removes a message's local media files. View callbacks
 * check mvpView because the view may detach while async work runs.
 */
public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {
    private RxAppCompatActivity activity;

    private MutableLiveData<UIMessage> messageLiveData;
    private ChatMsgAdapter chatAdapter;
    private Message currentMessage;

    @Override
    public void dealMedia(List<LocalMedia> medias, final SessionListResponse model, final SnapChatStatus snapChatStatus, final int expandType, final long expandEndTime) {
        // A null or empty selection returns before the compress loading view is shown.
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
                        // Each media item is uploaded and sent as soon as its own compression
                        // finishes, not after the whole batch.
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
                        // Errors are only logged here.
                        LogUtils.e("ChatPresenter", e + "");
                    }
                });
    }

    @Override
    public void resendMessage(Message resendMessage, SessionListResponse mTopicTmp) {
        if (resendMessage == null || resendMessage.content == null) {
            return;
        }
        // The message is re-targeted to the current session's topic before keys are regenerated.
        // The keys reuse the same msgId, so the receiver sees the same message id again.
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
        // New keys are written only when a local identity exists and at least two keys came back.
        // Otherwise the message keeps whatever key fields it already carried and is still sent.
        // Session types other than 2, 3 and 5 never get new keys.
        if (identity != null && encodeKeys != null && encodeKeys.length > 1) {
            // Encrypt the sender's identity key and the ephemeral key for the receiver
            resendMessage.msgIdentityKey = SignalProtocol.getInstance().encryptKey(HTCryptoUtil.Base64Encode(identity.getPublicKey()), resendMessage.msgId,
                    resendMessage.receiverId, 1);
            resendMessage.encryptKey = encodeKeys[0];
            resendMessage.msgEphemeralKey = SignalProtocol.getInstance().encryptKey(encodeKeys[1],
                    resendMessage.msgId, resendMessage.receiverId, 1);
        }

        if (resendMessage.msgType == 1002) {
            // A content type that does not match msgType ends the resend silently. Any key fields
            // set above stay changed in memory only.
            if (!(resendMessage.content instanceof ImageMessageContent)) {
                return;
            }
            ImageMessageContent message = (ImageMessageContent) resendMessage.content;
            // A remote URL means the media was already uploaded. The message is resent with its
            // object key attached, and no upload happens. Without a URL but with a local path, the
            // file is re-uploaded. With neither, nothing is sent.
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
            // Message types without media content are resent directly.
            IMManager.getInstance().sendMessage(mTopicTmp.topic, resendMessage);
        }
    }

    private void uploadMessageMedia(Message resendMessage, LocalMedia localMedia) {
        OssFileUploadInfo uploadInfo = new OssFileUploadInfo();
        uploadInfo.localMedia = localMedia;
        uploadInfo.message = resendMessage;
        uploadInfo.encryptType = 0;
        OssFileUploadManager.getInstance().uploadFile(uploadInfo);
        // The status is set after the upload is queued but before the redraw and the database
        // write. This way both the adapter row and the stored row show UPLOADING. The stored row
        // is replaced, keyed by receiverId.
        resendMessage.msgStatus = MessageStatus.UPLOADING;
        notifyMessageChanged(resendMessage);
        MessageHelper.getInstance().replaceMessage(activity, resendMessage, resendMessage.receiverId, false);
    }

    private void notifyMessageChanged(Message message) {
        if (message == null) {
            return;
        }
        // The adapter position is looked up by msgId so only that row is redrawn.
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
        // Entries keep adapter order. A repeated msgId keeps its first position but holds the
        // later message.
        LinkedHashMap<String, Message> msgListMap = new LinkedHashMap<>();
        for (UIMessage uiMessage : adapter.getData()) {
            Message message = uiMessage.message;
            if (message.msgType == 1002 || message.msgType == 1010) {
                // Rows whose msgTypeCode is -3 are left out even when the message is an image or
                // video.
                if (uiMessage.msgTypeCode == -3) {
                    continue;
                }
                msgListMap.put(message.msgId, message);
            }
        }

        return msgListMap;
    }

    @Override
    public void modifyGroupTalkStatus(String mDemoId, final int status) {
        ApiUtils.modifyGroupTalk(activity, mDemoId, status + "", new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                //更新本地群信息
                ContentValues values = new ContentValues();
                // Status 1 is stored locally as state 2, and any other status as 0.
                values.put("state", status == 1 ? 2 : 0);
                GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(), values, mDemoId);
                if (mvpView != null) {
                    mvpView.groupTalkStatusResult(true, status);
                }
            }

            @Override
            public void onFail(BaseResponse errorResponse) {
                super.onFail(errorResponse);
                if (mvpView != null) {
                    // On failure the view always gets status 0, whatever was requested.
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
        String path = com.talvetra.lib_im.utils.FileUtils.getPath(activity, sUri);
        // A missing path or a zero-length file falls through to the error toast.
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
            // This check runs only after the size checks. An empty or oversize file is rejected
            // before an invalid topic can throw.
            if (mTopicTmp == null || TextUtils.isEmpty(mTopicTmp.topic)) {
                throw new IllegalArgumentException("topic can't be invalid value!!");
            }
            String mimeType = MimeTypeUtils.getMIMEType(path);
            // The random id keeps object keys distinct when the same file is sent more than once.
            String randomId = UUID.randomUUID().toString();
            LocalMedia fileMedia = new LocalMedia();
            if (IMUtils.getIdFromTopic(mTopicTmp.sessionKey).equals("777777")) {
                // The encryption flag must be set before the object key is built at 310, because
                // getFileKey takes getIsNeedEncrypt() as an input. For ids other than "777777",
                // the LocalMedia default is left as is.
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

            // The UI update is posted only while a view is attached. The upload below starts
            // either way.
            if (mvpView != null) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateUploadMsg(fileMessage);
                    }
                });
            }

            OssFileUploadInfo fileUploadInfo = new OssFileUploadInfo();
            // Mirrors the flag set on fileMedia, so the upload and the object key agree on
            // encryption.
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
        UserFileManager fileManager = UserFileManager.getInstance();
        if (message.content instanceof ImageMessageContent) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.content;
            // Local files are found by sessionId and the message's keys. Images and videos lose
            // both the original and the preview. Voice has only the object key. Other content
            // types are left on disk.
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

}
