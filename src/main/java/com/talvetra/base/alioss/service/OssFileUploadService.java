/*
 * Receives a list of upload jobs by intent and, for each one, stores its IM message as uploading,
 * uploads the local file (and, when both object keys are set, its thumbnail) to the OSS bucket,
 * then fills the message with the resulting keys and URLs and sends it. Each upload is wrapped in
 * an RxJava Observable whose work runs on the io scheduler. Files are encrypted first when the job
 * asks for it, and the encrypted copy is deleted afterwards. Files over 100 MiB go through a
 * blocking resumable upload; smaller ones use a single put. Progress and results are posted on
 * EventBus and written to the message store.
 */
package com.talvetra.base.alioss.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OSSWrapper;
import com.talvetra.base.alioss.OssConfig;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.alioss.ProgressCallback;
import com.talvetra.base.alioss.upload.FileUploadResult;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.event.UploadImageProgressEvent;
import com.talvetra.base.event.UploadImageResultEvent;
import com.talvetra.base.utils.LocalMediaUtils;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SendingMsgHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：bucket Oss上传的服务
 */
public class OssFileUploadService extends IntentService {

    /**
     * Wraps the shared OSS client for single put uploads against the fixed bucket.
     */
    private OssService ossService;
    /**
     * Encrypts files before upload; the same instance from AESFileEncrypt.getInstance() is used
     * for both file and thumbnail encryption.
     */
    private IFileEncrypt fileEncrypt;
    /**
     * Client taken from OSSWrapper in the constructor, used directly for resumable uploads.
     */
    private OSSClient client;

    /**
     * IntentService requires a no-arg constructor; the client and helpers are fetched here so
     * every instance is ready before the first intent is handled.
     */
    public OssFileUploadService() {
        super("OssFileUploadService");
        client = OSSWrapper.getInstance().getClient();
        this.fileEncrypt = AESFileEncrypt.getInstance();
        if (ossService == null) {
            ossService = new OssService(client, OssConfig.BUCKET_NAME);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("OssFileUploadService", "onDestroy");
    }


    /**
     * Binding is not supported; callers start the service with an intent instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs on the IntentService worker thread but returns as soon as the subscriptions are made,
     * since the uploads run on RxJava's io scheduler and deliver results on the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must put an ArrayList of OssFileUploadInfo under the key "parcelableData"; a
        // missing extra yields null, which uploadAll ignores.
        ArrayList<OssFileUploadInfo> fileUploadInfos = intent.getParcelableArrayListExtra("parcelableData");
        uploadAll(fileUploadInfos);
    }

    /**
     * 上传视频/图片文件
     *
     * @param fileUploadInfos 包含 oss所需的对象信息，IM消息以及是否需要加密，上传前：将描述文件加密存至本地指定目录
     */
    private void uploadAll(List<OssFileUploadInfo> fileUploadInfos) {

        // A null or empty list does nothing.
        if (fileUploadInfos == null || fileUploadInfos.size() == 0) {
            return;
        }
        for (OssFileUploadInfo uploadFile : fileUploadInfos) {
            LocalMedia media = uploadFile.localMedia;
            Message message = uploadFile.message;
            // The message is saved with UPLOADING status and recorded as a sending message before
            // any upload starts, so the chat shows it while the transfer is in progress.
            if (message != null) {
                message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
                message.msgStatus = MessageStatus.UPLOADING;
                // Session type 5 is stored under the fixed session id "999999" instead of the
                // receiver id.
                String sessionId = message.sessionType == 5 ? "999999" : message.receiverId;
                MessageHelper.getInstance().addOneMessage(this, message, sessionId, false, false);
                SendingMsgHelper.getInstance().insertSendingMsg(this, message.msgId);
            }

            // Both Observables are created lazily and nothing uploads until one is subscribed; the
            // thumbnail Observable is only subscribed in the zip branch.
            Observable fileUpload = getUploadFileObservable(uploadFile);
            Observable thumbnailUpload = getUploadThumbnailObservable(uploadFile);
            // Both the file key and the thumbnail key must be non-empty to take the zip branch; if
            // either is empty, only the main file is uploaded.
            boolean hasObjectKey = !TextUtils.isEmpty(media.getObjectKey()) &&
                    !TextUtils.isEmpty(media.getThumbnailObjectKey());
            if (!hasObjectKey) {
                // Single-upload path: thumbnailResultContent is passed to updateMessageAfterUpload
                // as null.
                fileUpload.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver() {
                            @Override
                            public void onFail(BaseResponse baseResponse) {
                                // The emitted item is the ResultContent built in uploadFile, so
                                // the cast matches what the Observable emits.
                                FileUploadResult.ResultContent fileResultContent = (FileUploadResult.ResultContent) baseResponse;
                                onUploadFail(fileResultContent);
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                FileUploadResult.ResultContent fileResultContent = (FileUploadResult.ResultContent) baseResponse;
                                onUploadSuccess(fileResultContent);
                            }

                            public void onUploadSuccess(FileUploadResult.ResultContent content) {
                                EventBus.getDefault().post(new UploadImageResultEvent(true, content.oriUrl));
                                updateMessageAfterUpload(message, content, null, uploadFile);
                            }

                            // Failure here posts a failed result event and reports send failure
                            // with code -1007; no retry is attempted.
                            public void onUploadFail(FileUploadResult.ResultContent content) {
                                super.onFail(content);

                                //上传失败不重试
                                EventBus.getDefault().post(new UploadImageResultEvent(false));
                                ((IMManager) IMManager.getInstance()).notifySendFail(message, -1007);
                            }
                        });
            } else {
                // zip waits until both the file and the thumbnail Observable have emitted once,
                // then pairs their ResultContents into one successful BaseResponse. If either side
                // errors, zip errors instead, so onSuccess only runs when both uploads succeeded.
                Observable.zip(fileUpload, thumbnailUpload, (BiFunction<FileUploadResult.ResultContent, FileUploadResult.ResultContent, BaseResponse>) (fileResultContent, thumbnailResultContent) -> {
                    BaseResponse<FileUploadResult> response = new BaseResponse<>();
                    FileUploadResult fileUploadResult = new FileUploadResult();
                    fileUploadResult.fileResultContent = fileResultContent;
                    fileUploadResult.thumbnailResultContent = thumbnailResultContent;
                    response.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                    response.setData(fileUploadResult);
                    return response;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DefaultObserver<BaseResponse<FileUploadResult>>() {
                            @Override
                            public void onSuccess(BaseResponse<FileUploadResult> response) {
                                // Both contents are present here because zip only combines after
                                // both uploads emitted.
                                FileUploadResult data = response.getData();
                                FileUploadResult.ResultContent fileResultContent = data.fileResultContent;
                                FileUploadResult.ResultContent thumbnailResultContent = data.thumbnailResultContent;
                                EventBus.getDefault().post(new UploadImageResultEvent(true, fileResultContent.oriUrl));
                                updateMessageAfterUpload(message, fileResultContent, thumbnailResultContent, uploadFile);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onFail(BaseResponse<FileUploadResult> baseResponse) {
                                super.onFail(baseResponse);
                                // The response can arrive without data, so both contents start as
                                // null and are read only from a non-null response.
                                FileUploadResult.ResultContent fileResultContent = null, thumbnailResultContent = null;
                                if (baseResponse != null) {
                                    FileUploadResult data = baseResponse.getData();
                                    fileResultContent = data.fileResultContent;
                                    thumbnailResultContent = data.thumbnailResultContent;
                                }
                                EventBus.getDefault().post(new UploadImageResultEvent(false));
                                // Any object already uploaded is removed from the bucket, so a
                                // half-finished pair does not leave one object behind.
                                if (fileResultContent != null && !TextUtils.isEmpty(fileResultContent.objectKey)) {
                                    OssUtils.deleteFile(OssConfig.BUCKET_NAME, fileResultContent.objectKey);
                                }
                                if (thumbnailResultContent != null && !TextUtils.isEmpty(thumbnailResultContent.objectKey)) {
                                    OssUtils.deleteFile(OssConfig.BUCKET_NAME, thumbnailResultContent.objectKey);
                                }
                                //上传失败不重试
                                if (message != null) {
                                    // The status is set to FAILED only when a message exists;
                                    // notifySendFail is still called with whatever message is
                                    // held.
                                    message.msgStatus = MessageStatus.FAILED;
                                }
                                ((IMManager) IMManager.getInstance()).notifySendFail(message, -1007);
                                LogUtils.e("OssFileUploadService", "uploadFile onFail: " + GsonUtils.toJson(baseResponse));
                            }
                        });
            }
        }
    }

    /**
     * Writes the upload results into the message content according to msgType, then records the
     * upload and sends the message. The 1010 and 1002 branches read thumbnailResultContent, so
     * they rely on the zip path, which always supplies it. Other types read only the main file
     * result.
     */
    private void updateMessageAfterUpload(Message message, FileUploadResult.ResultContent fileResultContent,
                                          FileUploadResult.ResultContent thumbnailResultContent, OssFileUploadInfo uploadFile) {
        // Jobs without a message are bare uploads; there is nothing to update or send.
        if(message == null) {
            return;
        }
        LocalMedia media = uploadFile.localMedia;
        // Type 1010 content is VideoMessageContent; the file key and URL come from the main upload
        // and previewKey from the thumbnail upload.
        if (message.msgType == 1010) {
            VideoMessageContent videoMessageContent = (VideoMessageContent) message.content;
            videoMessageContent.oriUrl = fileResultContent.oriUrl;
            videoMessageContent.objectKey = fileResultContent.objectKey;
            videoMessageContent.localVideoPath = LocalMediaUtils.getLocalMediaPath(media);
            videoMessageContent.previewKey = thumbnailResultContent.objectKey;
            // extraContent carries the main object key for each handled type.
            message.extraContent = new ObjectKeyExtraContent(videoMessageContent.objectKey);
        } else if (message.msgType == 1002) {
            ImageMessageContent imageMsg = (ImageMessageContent) message.content;
            imageMsg.oriUrl = fileResultContent.oriUrl;
            imageMsg.objectKey = fileResultContent.objectKey;
            imageMsg.localPath = LocalMediaUtils.getLocalMediaPath(media);
            imageMsg.previewKey = thumbnailResultContent.objectKey;
            message.extraContent = new ObjectKeyExtraContent(imageMsg.objectKey);
        } else if (message.msgType == 1004) {
            VoiceMessageContent content = (VoiceMessageContent) message.content;
            content.objectKey = fileResultContent.objectKey;
            content.oriUrl = fileResultContent.oriUrl;
            content.size = media.getSize();
            content.duration = media.getDuration();
            content.localVoicePath = LocalMediaUtils.getLocalMediaPath(media);
            message.extraContent = new ObjectKeyExtraContent(content.objectKey);
        } else if (message.msgType == 1007) {
            FileMessageContent fileMessageContent = (FileMessageContent) message.content;
            fileMessageContent.url = fileResultContent.oriUrl;
            fileMessageContent.objectKey = fileResultContent.objectKey;
            fileMessageContent.fileType = media.getMimeType();
            message.extraContent = new ObjectKeyExtraContent(fileMessageContent.objectKey);
        }
        // encryptFileSize is set for any AbsFileMessageContent, including types not matched above.
        if (message.content instanceof AbsFileMessageContent) {
            ((AbsFileMessageContent) message.content).encryptFileSize = fileResultContent.encryptFileSize;
        }
        ((IMManager) IMManager.getInstance()).uploadFileSuccess(message);
        // The upload results are stored through uploadFileSuccess before the message is sent on
        // its topic.
        IMManager.getInstance().sendMessage(message.topic, message);
    }

    /**
     * 相比{@link OssFileUploadService#uploadResumable(String, String, IBreakPointUploadListener)}
     * 简单上传
     */
    private void uploadPutObject(String objectKey, String localPath, IUploadListener listener) {
        // ossService performs the put and calls back with untyped arguments; each one is cast back
        // to the put types before reaching the listener.
        ossService.asyncPutFileWithCallBack(objectKey, localPath, new ProgressCallback() {
            @Override
            public void onSuccess(Object placeHolder, Object result, String objectUrl) {
                notifySuccess((PutObjectRequest) placeHolder, (PutObjectResult) result, objectUrl);
            }

            @Override
            public void onFailure(Object placeHolder, ClientException clientException, ServiceException serviceException) {
                notifyFailure((PutObjectRequest) placeHolder, clientException, serviceException);
            }

            @Override
            public void onProgress(Object placeHolder, long currentSize, long totalSize) {
                notifyProgress((PutObjectRequest) placeHolder, currentSize, totalSize);
            }

            public void notifyProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onProgress(request, currentSize, totalSize);
                }
            }

            public void notifySuccess(PutObjectRequest request, PutObjectResult result, String objectUrl) {
                if (listener != null) {
                    listener.onSuccess(request, result, objectUrl);
                }
            }

            public void notifyFailure(PutObjectRequest request,
                                      ClientException clientException,
                                      ServiceException serviceException) {
                // Failures are logged before forwarding, so they show up in the log even when no
                // listener is given.
                LogUtils.e("OssFileUploadService", "uploadFile: " + clientException + "  " + serviceException);
                if (listener != null) {
                    listener.onFailure(request, clientException, serviceException);
                }
            }
        });
    }

    /**
     * 断点续传
     */
    private void uploadResumable(String objectKey, String localPath, IBreakPointUploadListener listener) {
        // Called on the io thread that runs the Observable, which it blocks until the upload ends.
        LogUtils.i("OssFileUploadService", "断点续传开始 " + objectKey);
        // The breakpoint record directory lets an interrupted upload resume from the parts already
        // sent instead of starting over.
        File file = UserFileManager.getInstance().getBreakpointRecordPath(this);
        ResumableUploadRequest resumableUploadRequest = new ResumableUploadRequest(OssConfig.BUCKET_NAME, objectKey, localPath, file.getAbsolutePath());
        // 设置是否在取消上传时删除断点记录文件
        resumableUploadRequest.setDeleteUploadOnCancelling(true);
        // 设置上传过程回调
        resumableUploadRequest.setProgressCallback((request, currentSize, totalSize) -> notifyResumableProgress(listener, (ResumableUploadRequest) request, currentSize, totalSize));
        // The completion callback runs before waitUntilFinished returns, so the emitter has
        // received onNext or onError by the time this method exits.
        OSSAsyncTask resumableTask = client.asyncResumableUpload(resumableUploadRequest, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest ossRequest, OSSResult ossResult) {
                notifySuccess((ResumableUploadRequest)ossRequest, (ResumableUploadResult)ossResult);
            }

            @Override
            public void onFailure(OSSRequest ossRequest, ClientException clientException, ServiceException serviceException) {
                notifyFailure((ResumableUploadRequest)ossRequest, clientException, serviceException);
            }

            public void notifySuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                if (listener != null) {
                    listener.onSuccess(request, result);
                }
            }

            public void notifyFailure(ResumableUploadRequest request,
                                      ClientException clientException,
                                      ServiceException serviceException) {
                if (listener != null) {
                    listener.onFailure(request, clientException, serviceException);
                }
            }
        });
        // 阻塞直到上传结束
        resumableTask.waitUntilFinished();
    }

    /**
     * Logs each progress step, then forwards it to the listener when one is given.
     */
    private static void notifyResumableProgress(IBreakPointUploadListener listener, ResumableUploadRequest request, long currentSize, long totalSize) {
        Log.e("OssFileUploadService", currentSize + " " + totalSize);
        if (listener != null) {
            listener.onProgress(request, currentSize, totalSize);
        }
    }

    /**
     * Values are read from the job now, but the upload itself only starts when the Observable is
     * subscribed.
     */
    private Observable getUploadFileObservable(OssFileUploadInfo uploadFile) {
        LocalMedia media = uploadFile.localMedia;
        Message message = uploadFile.message;
        boolean needEncrypt = uploadFile.isNeedEncrypt;
        return Observable.create(emitter -> {
            uploadFile(media, needEncrypt, uploadFile, message, emitter);
        });
    }

    /**
     * Works out the local path, encrypts if asked, then picks a resumable or single upload by file
     * size. On success it emits exactly one ResultContent; it never calls onComplete. Any missing
     * path, encryption failure or upload failure ends in emitter.onError.
     */
    private void uploadFile(LocalMedia media, boolean needEncrypt, OssFileUploadInfo ossFileUploadInfo, Message message, ObservableEmitter emitter) throws Exception {
        String objectKey = media.getObjectKey();
        FileUploadResult.ResultContent fileResultContent = new FileUploadResult.ResultContent();
        String path = LocalMediaUtils.getLocalMediaPath(media);
        if (TextUtils.isEmpty(path)) {
            emitter.onError(null);
            return;
        }
        // A one-element array holds the chosen path because the anonymous listeners below can only
        // capture effectively final variables.
        String[] filePath = {""};
        long startEncryptTime = System.currentTimeMillis();
        if (needEncrypt) {
            String encryptedFilePath = UserFileManager.getInstance().getEncryptedFilePath(this, path);
            // An encrypted copy that already exists at the derived path is reused and not
            // encrypted again.
            if (!FileUtils.isFileExists(encryptedFilePath)) {
                boolean isSuccess;
                // encryptType 0 encrypts with the message, 1 encrypts with portraitId and counts
                // as success without checking a result, and any other value is treated as a
                // failure.
                if (ossFileUploadInfo.encryptType == 0) {
                    isSuccess = fileEncrypt.encrypt(getApplicationContext(), message, path);
                } else if (ossFileUploadInfo.encryptType == 1) {
                    fileEncrypt.encryptPortrait(getApplicationContext(), ossFileUploadInfo.portraitId, path);
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                if (!isSuccess) {
                    //加密失败
                    LogUtils.e("OssFileUploadService", "文件加密失败：" + path);
                    emitter.onError(null);
                    return;
                }
            }
            filePath[0] = encryptedFilePath;
        } else {
            filePath[0] = path;
        }
        long endEncryptTime = System.currentTimeMillis();
        LogUtils.i("OssFileUploadService", "getUploadFileObservable:上传的key=" + objectKey);
        // The log compares original and encrypted sizes and how long encryption took, in
        // milliseconds.
        LogUtils.i("OssFileUploadService", "原文件大小：" + FileUtils.getSize(path) + "  加密文件的大小：" + FileUtils.getSize(filePath[0]) + "  加密文件耗时：" + (endEncryptTime - startEncryptTime));
        //文件大于100M的要分片上传，即断点续传
        if (FileUtils.getFileLength(path) > 100 * 1024 * 1024) {
            uploadResumable(objectKey, filePath[0], new IBreakPointUploadListener() {
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    // The resumable result gives no URL, so it is built from the object key with
                    // OssUtils.getObjectURL.
                    fileResultContent.objectKey = request.getObjectKey();
                    fileResultContent.oriUrl = OssUtils.getObjectURL(fileResultContent.objectKey);
                    fileResultContent.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                    // The size is read before the encrypted copy is deleted below; after deletion
                    // the length could no longer be measured.
                    fileResultContent.encryptFileSize = FileUtils.getFileLength(filePath[0]);
                    //删除加密文件
                    if (needEncrypt && FileUtils.isFile(filePath[0])) {
                        FileUtils.delete(filePath[0]);
                    }
                    emitter.onNext(fileResultContent);
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtils.e("OssFileUploadService", "getUploadFileObservable onFailure: " + clientException + " " + serviceException);
                    //删除加密文件
                    if (needEncrypt && FileUtils.isFile(filePath[0])) {
                        FileUtils.delete(filePath[0]);
                    }
                    // The exceptions are recorded in the content but onError does not carry it
                    // onward.
                    fileResultContent.clientException = clientException;
                    fileResultContent.serviceException = serviceException;
                    fileResultContent.setCode(DefaultObserver.StatusCode.FAILED.getCode());
                    emitter.onError(null);
                }

                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    // Progress is reported only for jobs with a message; each step is posted as an
                    // event and saved to the message store.
                    if (message != null) {
                        EventBus.getDefault().post(new UploadImageProgressEvent(message, currentSize, totalSize));
                        updateUploadProgress(message, currentSize, totalSize);
                    }
                }

                });
        } else {
            uploadPutObject(objectKey, filePath[0], new IUploadListener() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result, String objectURL) {
                    fileResultContent.objectKey = request.getObjectKey();
                    // The single put supplies the object URL directly through its callback.
                    fileResultContent.oriUrl = objectURL;
                    fileResultContent.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                    // As in the resumable path, the uploaded size is read before the encrypted
                    // copy is deleted.
                    fileResultContent.encryptFileSize = FileUtils.getFileLength(filePath[0]);
                    //删除加密文件
                    if (needEncrypt && FileUtils.isFile(filePath[0])) {
                        FileUtils.delete(filePath[0]);
                    }
                    emitter.onNext(fileResultContent);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtils.e("OssFileUploadService", "getUploadFileObservable onFailure: " + clientException + " " + serviceException);
                    //删除加密文件
                    if (needEncrypt && FileUtils.isFile(filePath[0])) {
                        FileUtils.delete(filePath[0]);
                    }
                    fileResultContent.clientException = clientException;
                    fileResultContent.serviceException = serviceException;
                    fileResultContent.setCode(DefaultObserver.StatusCode.FAILED.getCode());
                    emitter.onError(null);
                }

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (message != null) {
                        EventBus.getDefault().post(new UploadImageProgressEvent(message, currentSize, totalSize));
                        updateUploadProgress(message, currentSize, totalSize);
                    }
                }
            });
        }
    }

    /**
     * Created for every job, but it is only subscribed when both object keys are set.
     */
    private Observable getUploadThumbnailObservable(OssFileUploadInfo uploadFile) {
        LocalMedia media = uploadFile.localMedia;
        Message message = uploadFile.message;
        boolean needEncrypt = uploadFile.isNeedEncrypt;
        return Observable.create(emitter -> {
            uploadThumbnail(media, needEncrypt, uploadFile, message, emitter);
        });
    }

    /**
     * Mirrors uploadFile for the thumbnail but always uses a single put and reports no progress. A
     * missing thumbnail path or failed encryption ends in onError, which makes the zip fail as a
     * whole.
     */
    private void uploadThumbnail(LocalMedia media, boolean needEncrypt, OssFileUploadInfo ossFileUploadInfo, Message message, ObservableEmitter emitter) throws Exception {
        String objectKey = media.getThumbnailObjectKey();
        FileUploadResult.ResultContent fileResultContent = new FileUploadResult.ResultContent();
        String path = media.getThumbnailPath();
        if (TextUtils.isEmpty(path)) {
            emitter.onError(null);
            return;
        }
        String[] filePath = {""};
        if (needEncrypt) {
            String encryptedFilePath = UserFileManager.getInstance().getEncryptedFilePath(this, path);
            if (!FileUtils.isFileExists(encryptedFilePath)) {
                boolean isSuccess;
                if (ossFileUploadInfo.encryptType == 0) {
                    isSuccess = fileEncrypt.encrypt(getApplicationContext(), message, media.getThumbnailPath());
                } else if (ossFileUploadInfo.encryptType == 1) {
                    // For encryptType 1 the path returned by encryptPortrait replaces the derived
                    // encrypted path.
                    encryptedFilePath = fileEncrypt.encryptPortrait(getApplicationContext(), ossFileUploadInfo.portraitId,
                            media.getThumbnailPath());
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                if (!isSuccess) {
                    //加密失败
                    LogUtils.e("OssFileUploadService", "文件加密失败：" + path);
                    emitter.onError(null);
                    return;
                }
            }
            filePath[0] = encryptedFilePath;
        } else {
            filePath[0] = path;
        }
        LogUtils.i("OssFileUploadService", "getUploadThumbnailObservable:上传缩略图的key=" + objectKey);
        uploadPutObject(objectKey, filePath[0], new IUploadListener() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String objectURL) {
                //删除加密文件
                if (FileUtils.isFile(filePath[0])) {
                    FileUtils.delete(filePath[0]);
                }
                // No status code is set on the thumbnail content; the zip marks the combined
                // response as successful.
                fileResultContent.objectKey = request.getObjectKey();
                fileResultContent.oriUrl = objectURL;
                emitter.onNext(fileResultContent);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtils.e("OssFileUploadService", "getUploadThumbnailObservable onFailure: " + clientException + " " + serviceException);
                //删除加密文件
                if (FileUtils.isFile(filePath[0])) {
                    FileUtils.delete(filePath[0]);
                }
                fileResultContent.clientException = clientException;
                fileResultContent.serviceException = serviceException;
                emitter.onError(null);
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
    }

    /**
     * Turns bytes sent into a whole percent and persists it in the message content. For example,
     * 3,500,000 of 10,000,000 bytes gives 3,500,000 * 100 / 10,000,000 = 35. totalSize must be
     * non-zero. Only AbsFileMessageContent messages are updated.
     */
    private void updateUploadProgress(Message message, long currentSize, long totalSize) {
        int progress = (int) (currentSize * 100 / totalSize);
        if (message.content instanceof AbsFileMessageContent) {
            ((AbsFileMessageContent) message.content).uploadProgress = progress;
            // The whole content is serialized back to JSON and saved under the message id in the
            // session found from sessionId.
            ContentValues values = new ContentValues();
            values.put("content", GsonUtils.toJson(message.content));
            MessageHelper.getInstance().updateMessageByMsgId(this.getApplicationContext(),
                    IMUtils.getIdFromTopic(message.sessionId), message.msgId, values);
        }
    }

    /**
     * Typed callbacks for a single put upload, fed by uploadPutObject.
     */
    public interface IUploadListener {
        void onProgress(PutObjectRequest placeHolder, long currentSize, long totalSize);

        void onSuccess(PutObjectRequest placeHolder, PutObjectResult result, String objectURL);

        void onFailure(PutObjectRequest placeHolder, ClientException clientException, ServiceException serviceException);
    }

    /**
     * Typed callbacks for a resumable upload, fed by uploadResumable.
     */
    public interface IBreakPointUploadListener {
        void onProgress(ResumableUploadRequest placeHolder, long currentSize, long totalSize);

        void onSuccess(ResumableUploadRequest request, ResumableUploadResult result);

        void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException);
    }
}
