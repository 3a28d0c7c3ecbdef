package com.dorratia.im.ui.message.presenter;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupSensitiveWordsResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.transfer.GlideImageLoader;
import com.dorratia.im.transfer.ImageThumbState;
import com.dorratia.im.transfer.ImageVideoPreviewAdapter;
import com.dorratia.im.transfer.MyTransferChangeListener;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.MyIndexIndicator;
import com.hitomi.tilibrary.transfer.BaseTransferChangeListener;
import com.hitomi.tilibrary.transfer.IDecryptCallback;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.transfer.TransferState;
import com.hitomi.tilibrary.transfer.VideoThumbState;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements SmartPopupWindow.IDownEvent, ChatContract.Present {
    private RxAppCompatActivity activity;
    private MutableLiveData<UIMessage> messageLiveData;
    private String groupId;
    private boolean enabled;

    // Decodes a QR code from the image message's preview file, decrypting the file first when it is not cached
    private void parseImageQrCode(Message message, ObservableEmitter<String> emitter) throws Exception {
        if (message.content instanceof ImageMessageContent) {
            String previewKey = ((ImageMessageContent) message.content).previewKey;
            String chatFilePath = UserFileManager.getInstance().getChatFilePathByTopic(activity, message.sessionId, previewKey);
            if (!TextUtils.isEmpty(chatFilePath) && FileUtils.isFileExists(chatFilePath)) {
                String result = CodeUtils.parseCode(chatFilePath);
                // A null parse result becomes "" so subscribers always receive a string.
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
            emitter.onNext("");
        }
    }

    private ObservableSource toScanSource(String path) throws Exception {
        return createScanObservable(path);
    }

    private void onScanImageResult(String result) throws Exception {
        scanImageResult(result);
    }

    private void onScanImageError(Throwable e) throws Exception {
        // A failed scan takes the same route as an image with no code: an empty result.
        scanImageResult("");
    }

    @Override
    public void groupInfo(String groupId) {
        // The group info and sensitive word requests run independently, and either may finish
        // first.
        ApiUtils.groupInfo(activity, groupId, new DefaultObserver<BaseResponse<GroupInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<GroupInfoResponse> baseResponse) {
                // The group encryption is saved before the database update and the view callback
                // run.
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
                // The sensitive words are written to the database only while a view is attached.
                if (mvpView != null && baseResponse.getData() != null) {
                    GroupHelper.getInstance().updateGroupSensitiveWords(activity.getContentResolver(), groupId, baseResponse.getData().sensitiveWord);
                    mvpView.setGroupSensitiveWords(baseResponse.getData().sensitiveWord);
                }
            }
        });
    }

    @Override
    public void videoAndImageViewer(LinkedHashMap<String, Message> updateMessageMap, String userId, String msgId) {
        // The database query runs on the io thread, and the viewer is shown on the main thread.
        Maybe.create((MaybeOnSubscribe<TransferConfig>) emitter -> loadViewerConfig(userId, updateMessageMap, msgId, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(transferConfig -> showViewer(transferConfig));
    }

    private void loadViewerConfig(String userId, LinkedHashMap<String, Message> updateMessageMap, String msgId, MaybeEmitter<TransferConfig> emitter) throws Exception {
        List<Message> messages = MessageHelper.getInstance().getVideoAndImageMessageByUserId(activity, userId);
        // Merging must come before the index loop so that nowThumbnailIndex and sourceUrlList
        // follow the merged order.
        mergeMessages(updateMessageMap, messages);
        List<String> sourceUrlList = new ArrayList<>(messages.size());
        int nowThumbnailIndex = 0;

        for (Message message : messages) {
            if (message.content instanceof AbsFileMessageContent) {
                String objectKey = ((AbsFileMessageContent) message.content).objectKey;
                if (TextUtils.isEmpty(objectKey) == true) {
                    // An empty placeholder keeps this slot, so list positions still line up with
                    // file messages.
                    objectKey = "";
                }
                sourceUrlList.add(objectKey);
                // Only file messages take a slot in sourceUrlList, so the index counts file
                // messages alone. With A(file), B(text), C(file) and msgId C, the list is [keyA,
                // keyC] and the index is 1. It stays 0 when msgId is not found.
                if(message.msgId.equals(msgId)) {
                    nowThumbnailIndex = sourceUrlList.size() - 1;
                }
            }
        }
        emitter.onSuccess(buildTransferConfig(userId, sourceUrlList, nowThumbnailIndex, messages));
    }

    private void showViewer(TransferConfig transferConfig) throws Exception {
        // The view may have detached while the query was running.
        if (mvpView != null) {
            mvpView.pictureAndVideoViewer(transferConfig);
        }
    }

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
     * Positions from the viewer index straight into messages, so they match sourceUrlList only
     * while every message carries AbsFileMessageContent. Non-file content returns without calling
     * the callback, and a decrypt failure is only logged, so the callback never fires in either
     * case.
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
        // A file already on disk is passed straight through without downloading or decrypting
        // again.
        if (FileUtils.isFileExists(chatFilePath) == true) {
            if (callback != null) {
                callback.onDecryptSuccess(chatFilePath);
            }
            return;
        }

        if (TextUtils.isEmpty(chatFilePath) == true) {
            return;
        }
        String objUrl = OssUtils.getObjectURL(objectKey);

        iFileEncrypt.decrypt(activity, message, objUrl, chatFilePath, new IFileEncrypt.IDecryptCallback() {
            @Override
            public void decryptSuccess(String localFile) {
                if (callback != null) {
                    // This hands on chatFilePath, not localFile, so the viewer always reads from
                    // the same path the cache check uses.
                    callback.onDecryptSuccess(chatFilePath);
                }
            }

            @Override
            public void decryptFailure(String msg) {
                LogUtils.e("ChatPresenter", "解密失败" + msg);
            }
        });
    }

    private static TransferState createThumbState(List<Message> messages, TransferConfig config, TransferLayout transferLayout, int position) {
        // Video positions get a video thumb state. Image positions get a state built from the
        // message at that same position in messages.
        return config.isVideoSource(position) ?
                new VideoThumbState(transferLayout) : new ImageThumbState(transferLayout, messages.get(position));
    }

    @Override
    public void sendVoiceMessage(SessionListResponse sessionListResponse, String sendId, String filePath, long sizeByte, long audioTime, SnapChatStatus snapChatStatus, int expireSec, long recordTime) {
        // A single recording is wrapped as a one-item LocalMedia list so it takes the same
        // dealMedia path as picked media. The path and the real path are both the recorded file.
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
     * Drops every queried message whose msgId is a key in updateMessageMap, then appends the map's
     * values in insertion order, so updated messages end up after all the others. If either
     * argument is null, the list is left as it was.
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

}
