/*
 * Uploads local media files for chat messages to an OSS bucket, optionally encrypting them first,
 * then writes the returned URLs and object keys into the message and hands it to IMManager. A
 * public uploadFile call records the job in a static map keyed by object key and marks any message
 * as uploading. It then runs either a file-only pipeline or one that zips a file upload with a
 * thumbnail upload. Each upload runs inside an RxJava Observable on an io thread that blocks until
 * its OSS task finishes; results are observed on the main thread, while progress goes straight to
 * the EventBus. Files over 30 MB use resumable upload, and smaller ones use a single put.
 */
package com.talvetra.base.alioss.upload;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.R;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OSSWrapper;
import com.talvetra.base.alioss.OssConfig;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.alioss.ProgressCallback;
import com.talvetra.base.alioss.service.OssService;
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
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton reached through getInstance; every caller shares the static uploadInfos map and one
 * set of OSS and encryption helpers.
 */
public final class OssFileUploadManager {
    private Context context;
    /**
     * Client taken from OSSWrapper when the singleton is built; resumable uploads call it
     * directly, while single puts go through ossService.
     */
    private OSSClient ossClient;
    private static final String TAG = OssFileUploadManager.class.getSimpleName();
    /**
     * Encryptor used by both encryptType 0 and encryptType 1 before the bytes are uploaded.
     */
    private IFileEncrypt fileEncrypt;
    private OssService ossService;

    /**
     * Active uploads keyed by the main file's object key, so cancelUpload can reach the OSS tasks
     * stored in each info. A second upload with the same key replaces the earlier entry. The map
     * is concurrent because entries are added on the caller's thread and removed from main-thread
     * observers.
     */
    private static final Map<String, OssFileUploadInfo> uploadInfos=new ConcurrentHashMap<>();

    /**
     * Runs once, on the first getInstance, so BaseApplication must already hold the app and the
     * OSS client must already be set up.
     */
    private OssFileUploadManager() {
        context = BaseApplication.getApp();
        ossClient = OSSWrapper.getInstance().getClient();
        fileEncrypt = AESFileEncrypt.getInstance();
        initOssService();
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE only when Holder is first touched, and class
     * initialisation is thread safe, so no locking is needed.
     */
    static class Holder {
        public static OssFileUploadManager INSTANCE = new OssFileUploadManager();
    }

    public static OssFileUploadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Builds the put-object service against the configured bucket; the null check keeps a repeat
     * call from replacing it.
     */
    private void initOssService() {
        if (ossService == null) {
            ossService = new OssService(ossClient, OssConfig.BUCKET_NAME);
        }
    }

    //取消上传
    public void cancelUpload(String objectKey) {
        // Removing first means a later success or failure callback finds nothing left to remove; a
        // null result means no upload with that key is active, and nothing is cancelled.
        OssFileUploadInfo ossFileUploadInfo = uploadInfos.remove(objectKey);
        if (ossFileUploadInfo!=null){
            if (ossFileUploadInfo.fileUploadTask!=null){
                // The task field is set only once the upload has started on the io thread, so a
                // cancel issued before that point finds null here.
                ossFileUploadInfo.fileUploadTask.cancel();
            }
            if (ossFileUploadInfo.thumbnailFileUploadTask!=null){
                ossFileUploadInfo.thumbnailFileUploadTask.cancel();
            }
        }
        removeUploadInfo(objectKey);
    }

    /**
     * Starts each upload independently; a null or empty list does nothing, and a failure in one
     * item does not stop the others.
     */
    public void uploadFile(List<OssFileUploadInfo> localMediaList) {
        if (CollectionUtils.isEmpty(localMediaList)) return;
        for (OssFileUploadInfo info : localMediaList) {
            uploadFile(info);
        }
    }


    /**
     * Registers the job before anything else so it can be cancelled at once. For jobs tied to a
     * message, it refreshes the send and receive times, sets UPLOADING, stores the message and
     * records it as sending before the pipeline is chosen.
     */
    public void uploadFile(OssFileUploadInfo info) {
        final LocalMedia localMedia = info.localMedia;
        final Message message = info.message;
        uploadInfos.put(localMedia.getObjectKey(), info);
        if (message != null) {
            // Send time is corrected first because the receive time is derived from it.
            message.clientSendTimestamp = IMUtils.correctMessageSendTime();
            message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
            message.msgStatus = MessageStatus.UPLOADING;
            MessageHelper.getInstance().replaceMessage(context, message, message.receiverId, false);
            SendingMsgHelper.getInstance().insertSendingMsg(context, message.msgId);
        }

        // Both keys must be non-empty to take the thumbnail path; a missing or empty thumbnail key
        // sends the job to the file-only pipeline.
        if (!TextUtils.isEmpty(localMedia.getObjectKey()) && !TextUtils.isEmpty(localMedia.getThumbnailObjectKey())) {
            //既有原文件的key又有缩略图的key 此时上传文件和缩略图
            uploadFileAndThumbnail(info);
        } else {
            //只有文件的key 只上传文件
            uploadFileOnly(info);
        }
    }

    //上传文件和缩略图
    private void uploadFileAndThumbnail(OssFileUploadInfo info) {
        final LocalMedia localMedia = info.localMedia;
        final Message message = info.message;
        // zip emits one combined response only after each source has emitted one result, and it
        // errors as soon as either source errors. Because subscribeOn sits on the zip, both
        // sources are subscribed in order on one io thread. The file source blocks in
        // waitUntilFinished, so the thumbnail upload starts only after the main upload ends.
        Observable.zip(createFileObservable(info), createThumbnailObservable(info), (FileUploadResult.ResultContent fileResult, FileUploadResult.ResultContent thumbnailResult) ->
                {
                    BaseResponse baseResponse = new BaseResponse();
                    FileUploadResult result = new FileUploadResult();
                    result.fileResultContent = fileResult;
                    result.thumbnailResultContent = thumbnailResult;
                    // The combined response is always stamped SUCCESS, since a failing source
                    // reaches onError and never this zipper.
                    baseResponse.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                    baseResponse.setData(result);
                    return baseResponse;
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BaseResponse<FileUploadResult>>() {
            // Posts the main file URL only (the thumbnail URL is not sent in the event), fills and
            // sends the message, then drops the job from uploadInfos.
            @Override
            public void onSuccess(BaseResponse<FileUploadResult> response) {
                FileUploadResult data = response.getData();
                FileUploadResult.ResultContent fileResult = data.fileResultContent;
                FileUploadResult.ResultContent thumbnailResult = data.thumbnailResultContent;
                EventBus.getDefault().post(new UploadImageResultEvent(true, fileResult.oriUrl));
                applyUploadResult(message, fileResult, thumbnailResult, info);
                removeUploadInfo(localMedia.getObjectKey());
            }

            // Errors from either source land here: an empty path, failed encryption or a failed
            // upload. This override only releases the job from the map and posts no result event
            // itself.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                removeUploadInfo(localMedia.getObjectKey());
            }

            // Cleans up after a failed combined response by deleting each remote object that has a
            // key, then marks the message FAILED and reports it with code -1007.
            @Override
            public void onFail(BaseResponse<FileUploadResult> response) {
                super.onFail(response);
                removeUploadInfo(localMedia.getObjectKey());
                FileUploadResult.ResultContent fileResult = null;
                FileUploadResult.ResultContent thumbnailResult = null;
                // A null response leaves both results null, so no remote delete is tried.
                if (response != null) {
                    FileUploadResult data = response.getData();
                    fileResult = data.fileResultContent;
                    thumbnailResult = data.thumbnailResultContent;
                }
                EventBus.getDefault().post(new UploadImageResultEvent(false));

                // Only results that carry an object key were uploaded, so only those are removed
                // from the bucket.
                if (fileResult != null) {
                    if (!TextUtils.isEmpty(fileResult.objectKey)) {
                        OssUtils.deleteFile(OssConfig.BUCKET_NAME, fileResult.objectKey);
                    }
                }
                if (thumbnailResult != null) {
                    if (!TextUtils.isEmpty(thumbnailResult.objectKey)) {
                        OssUtils.deleteFile(OssConfig.BUCKET_NAME, thumbnailResult.objectKey);
                    }
                }
                // The status is changed on the in-memory message, which notifySendFail then
                // receives.
                message.msgStatus = MessageStatus.FAILED;
                ((IMManager) IMManager.getInstance()).notifySendFail(message, -1007);
                LogUtils.e(TAG, "uploadFile onFail: " + GsonUtils.toJson(response));
            }
        });
    }


    //只有文件的key 只上传文件
    private void uploadFileOnly(OssFileUploadInfo info) {
        // Raw Observable, so the observer gets untyped values and the helpers below cast them to
        // ResultContent.
        Observable fileObservable = createFileObservable(info);
        final LocalMedia localMedia = info.localMedia;
        final Message message = info.message;
        fileObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver() {
            // The emitted value is the ResultContent built in createFileObservable; it is applied
            // with no thumbnail result.
            @Override
            public void onSuccess(BaseResponse response) {
                handleSuccess((FileUploadResult.ResultContent) response);
            }

            @Override
            public void onFail(BaseResponse response) {
                handleFailure((FileUploadResult.ResultContent) response);
            }

            // Posts the URL and applies the result, which returns early when there is no message,
            // then releases the job from uploadInfos.
            public void handleSuccess(FileUploadResult.ResultContent resultContent) {
                EventBus.getDefault().post(new UploadImageResultEvent(true, resultContent.oriUrl));
                applyUploadResult(message, resultContent, null, info);
                removeUploadInfo(localMedia.getObjectKey());
            }

            // Posts a failed event and reports the message with code -1000, which differs from the
            // -1007 used by the paired pipeline.
            public void handleFailure(FileUploadResult.ResultContent resultContent) {
                super.onFail(resultContent);
                EventBus.getDefault().post(new UploadImageResultEvent(false));
                ((IMManager) IMManager.getInstance()).notifySendFail(message, -1000);
                removeUploadInfo(localMedia.getObjectKey());
            }
        });
    }


    /**
     * Removing a key that is absent does nothing, so repeated calls for the same job are harmless.
     */
    private void removeUploadInfo(String objectKey){
        uploadInfos.remove(objectKey);
    }

    /**
     * Builds a cold Observable: nothing is read, encrypted or uploaded until it is subscribed, and
     * each subscription repeats the whole upload. On success the emitter gets one onNext, and on
     * failure one onError; onComplete is never called.
     */
    private Observable createFileObservable(OssFileUploadInfo info) {
        final LocalMedia localMedia = info.localMedia;
        final Message message = info.message;
        // Captured once when the Observable is built, so a later change to info.isNeedEncrypt does
        // not affect it.
        final boolean encryptFlag = info.isNeedEncrypt;
        LogUtils.i("zjz", "getUploadFileObservable_isNeedEncrypt" + "=" + encryptFlag);
        return Observable.create(new ObservableOnSubscribe<FileUploadResult.ResultContent>() {
            @Override
            public void subscribe(ObservableEmitter<FileUploadResult.ResultContent> emitter) throws Exception {
                String objectKey = localMedia.getObjectKey();
                final FileUploadResult.ResultContent resultContent = new FileUploadResult.ResultContent();
                String localMediaPath = LocalMediaUtils.getLocalMediaPath(localMedia);
                // An empty path fails fast, before any encryption or network work.
                if (TextUtils.isEmpty(localMediaPath)) {
                    emitter.onError(new Throwable(context.getString(R.string.file_path_invalid)));
                    return;
                }
                //实际上传的本地文件路径
                final String[] encryptedFilePath = {""};
                long beforeEncryptTime = System.currentTimeMillis();
                if (encryptFlag) {
                    //是否加密 判断有没有加密的文件
                    encryptedFilePath[0] = UserFileManager.getInstance().getEncryptedFilePath(context, localMediaPath);
                    if (!FileUtils.isFileExists(encryptedFilePath[0])) {
                        //没有加密过才走加密策略
                        boolean encryptSuccess = false;
                        // Type 0 reports success as a boolean and keeps the derived path as the
                        // upload path. Type 1 returns the new path, and an empty return counts as
                        // failure. Any other type leaves encryptSuccess false and ends in onError.
                        if (info.encryptType == 0) {
                            encryptSuccess = fileEncrypt.encrypt(BaseApplication.getApp(), message, localMediaPath);
                        } else if (info.encryptType == 1) {
                            encryptedFilePath[0] = fileEncrypt.encryptPortrait(context, info.portraitId, localMediaPath);
                            encryptSuccess = !TextUtils.isEmpty(encryptedFilePath[0]);
                        }
                        if (!encryptSuccess) {
                            //加密失败
                            LogUtils.e(TAG, "文件加密失败：" + localMediaPath);
                            emitter.onError(new Throwable(context.getString(R.string.file_encryption_failed)));
                            return;
                        }
                    }
                } else {
                    // Without encryption the original file is uploaded; it is never deleted
                    // afterwards, because every delete in this method is gated on encryptFlag.
                    encryptedFilePath[0] = localMediaPath;
                }
                long afterEncryptTime = System.currentTimeMillis();
                LogUtils.i(TAG, "getUploadFileObservable:" + "上传的key=" + objectKey);
                LogUtils.i(TAG, "原文件大小：" + FileUtils.getSize(localMediaPath) + "  加密文件的大小：" + FileUtils.getSize(encryptedFilePath[0]) + "  加密文件耗时：" + (afterEncryptTime - beforeEncryptTime));
                // The threshold is 1024*1024*30 = 31,457,280 bytes, measured on the original file
                // rather than the encrypted copy. A 40 MB video takes the resumable branch, and a
                // 2 MB image takes the single put.
                if (FileUtils.getFileLength(localMediaPath) > 1024 * 1024 * 30) {
                    //大于30M的文件使用断点续传
                    OSSAsyncTask ossAsyncTask = uploadResumable(objectKey, encryptedFilePath[0], new IBreakPointUploadListener() {
                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                            LogUtils.e(TAG, "getUploadFileObservable onSuccess: " + request.getObjectKey());
                            // The resumable result carries no URL, so one is derived from the
                            // object key through OssUtils, unlike the put branch, which receives
                            // it.
                            resultContent.objectKey = request.getObjectKey();
                            resultContent.oriUrl = OssUtils.getObjectURL(resultContent.objectKey);
                            resultContent.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                            // The size is read before the encrypted copy is deleted on the next
                            // line; after that the file would no longer exist.
                            resultContent.encryptFileSize = FileUtils.getFileLength(encryptedFilePath[0]);
                            if (encryptFlag) deleteLocalFile(encryptedFilePath[0]);
                            emitter.onNext(resultContent);
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                            LogUtils.e(TAG, "getUploadFileObservable onFailure: " + clientException + " " + serviceException);
                            // The encrypted copy is deleted on failure too, so a retry finds no
                            // cached copy and encrypts from the original again.
                            if (encryptFlag) deleteLocalFile(encryptedFilePath[0]);
                            resultContent.clientException = clientException;
                            resultContent.serviceException = serviceException;
                            resultContent.setCode(DefaultObserver.StatusCode.FAILED.getCode());
                            // The error text is the localized prefix followed by whichever
                            // exception messages are present, each with a trailing space.
                            String errorMsg = context.getString(R.string.file_upload_failed) + " ";
                            if (clientException != null) {
                                errorMsg += clientException.getMessage() + " ";
                            }
                            if (serviceException != null) {
                                errorMsg += serviceException.getMessage() + " ";
                            }
                            emitter.onError(new Throwable(errorMsg));
                        }

                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            // Progress is reported only for message-backed jobs, and it is posted
                            // directly, outside the Rx chain, so observeOn does not move it to the
                            // main thread.
                            if (message != null) {
                                EventBus.getDefault().post(new UploadImageProgressEvent(message, currentSize, totalSize));
                                updateUploadProgress(message, currentSize, totalSize);
                            }
                        }
                    });
                    // Storing the task lets cancelUpload reach it, and waitUntilFinished keeps
                    // this io thread, and so the subscription, busy until the upload ends. A null
                    // task makes subscribe return at once without emitting.
                    if (ossAsyncTask != null) {
                        info.fileUploadTask = ossAsyncTask;
                        ossAsyncTask.waitUntilFinished();
                    }
                } else {
                    // 开始上传
                    OSSAsyncTask ossAsyncTask = uploadPutObject(objectKey, encryptedFilePath[0], new IUploadListener() {

                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result, String oriUrl) {
                            LogUtils.e(TAG, "getUploadFileObservable onSuccess: " + request.getObjectKey() + "，oriUrl= " + oriUrl);
                            resultContent.objectKey = request.getObjectKey();
                            resultContent.oriUrl = oriUrl;
                            resultContent.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
                            // As in the resumable branch, the size is taken before the encrypted
                            // copy is removed.
                            resultContent.encryptFileSize = FileUtils.getFileLength(encryptedFilePath[0]);
                            if (encryptFlag) deleteLocalFile(encryptedFilePath[0]);
                            emitter.onNext(resultContent);
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            LogUtils.e(TAG, "getUploadFileObservable onFailure: " + clientException + " " + serviceException);
                            if (encryptFlag) deleteLocalFile(encryptedFilePath[0]);
                            resultContent.clientException = clientException;
                            resultContent.serviceException = serviceException;
                            resultContent.setCode(DefaultObserver.StatusCode.FAILED.getCode());
                            String errorMsg = context.getString(R.string.file_upload_failed) + " ";
                            if (clientException != null) {
                                errorMsg += clientException.getMessage() + " ";
                            }
                            if (serviceException != null) {
                                errorMsg += serviceException.getMessage() + " ";
                            }
                            emitter.onError(new Throwable(errorMsg));

                        }

                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                            if (message != null) {
                                EventBus.getDefault().post(new UploadImageProgressEvent(message, currentSize, totalSize));
                                updateUploadProgress(message, currentSize, totalSize);
                            }
                        }
                    });

                    // Same bookkeeping as the resumable branch: the task is stored for
                    // cancelUpload, then the thread blocks until it finishes.
                    if (ossAsyncTask != null) {
                        info.fileUploadTask =ossAsyncTask;
                        ossAsyncTask.waitUntilFinished();
                    }

                }

            }

        });
    }

    /**
     * Same shape as the file Observable but uses the thumbnail path and key, always uploads with a
     * single put, and reports no progress.
     */
    private Observable createThumbnailObservable(OssFileUploadInfo info) {
        final LocalMedia localMedia = info.localMedia;
        final Message message = info.message;
        final boolean encryptFlag = info.isNeedEncrypt;
        LogUtils.i("zjz", "getUploadThumbnailObservable_isNeedEncrypt" + "=" + encryptFlag);
        return Observable.create(new ObservableOnSubscribe<FileUploadResult.ResultContent>() {
            @Override
            public void subscribe(ObservableEmitter<FileUploadResult.ResultContent> emitter) throws Exception {
                String objectKey = localMedia.getThumbnailObjectKey();
                final FileUploadResult.ResultContent resultContent = new FileUploadResult.ResultContent();
                String thumbnailPath = localMedia.getThumbnailPath();
                // A missing thumbnail path errors this source, which fails the whole zip, so no
                // combined result is produced.
                if (TextUtils.isEmpty(thumbnailPath)) {
                    emitter.onError(new Throwable(context.getString(R.string.thumbnail_file_path_invalid)));
                    return;
                }
                final String[] encryptedFilePath = {""};
                if (encryptFlag) {
                    // Encryption is skipped when the derived encrypted copy already exists.
                    encryptedFilePath[0] = UserFileManager.getInstance().getEncryptedFilePath(context, thumbnailPath);
                    if (!FileUtils.isFileExists(encryptedFilePath[0])) {
                        //没有加密过才走加密策略
                        boolean encryptSuccess;
                        // Type 1 counts as success without checking the returned path; any type
                        // other than 0 or 1 fails.
                        if (info.encryptType == 0) {
                            encryptSuccess = fileEncrypt.encrypt(context, message, localMedia.getThumbnailPath());
                        } else if (info.encryptType == 1) {
                            encryptSuccess = true;
                            encryptedFilePath[0] = fileEncrypt.encryptPortrait(context, info.portraitId, localMedia.getThumbnailPath());
                        } else {
                            encryptSuccess = false;
                        }

                        if (!encryptSuccess) {
                            //加密失败
                            LogUtils.e(TAG, "文件加密失败：" + thumbnailPath);
                            emitter.onError(new Throwable(context.getString(R.string.thumbnail_file_encryption_failed)));
                            return;
                        }
                    }
                } else {
                    encryptedFilePath[0] = thumbnailPath;
                }
                LogUtils.i(TAG, "getUploadThumbnailObservable:" + "上传缩略图的key=" + objectKey);
                OSSAsyncTask ossAsyncTask = uploadPutObject(objectKey, encryptedFilePath[0], new IUploadListener() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String oriUrl) {
                        LogUtils.e(TAG, "getUploadThumbnailObservable onSuccess: " + request.getObjectKey());
                        // The uploaded file is deleted here whether or not encryptFlag is set, so
                        // without encryption the local thumbnail itself is removed.
                        deleteLocalFile(encryptedFilePath[0]);
                        resultContent.objectKey = request.getObjectKey();
                        resultContent.oriUrl = oriUrl;
                        emitter.onNext(resultContent);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        LogUtils.e(TAG, "getUploadThumbnailObservable onFailure: " + clientException + " " + serviceException);
                        deleteLocalFile(encryptedFilePath[0]);
                        resultContent.clientException = clientException;
                        resultContent.serviceException = serviceException;
                        String errorMsg = context.getString(R.string.thumbnail_file_upload_failed) + " ";
                        if (clientException != null) {
                            errorMsg += clientException.getMessage() + " ";
                        }
                        if (serviceException != null) {
                            errorMsg += serviceException.getMessage() + " ";
                        }
                        emitter.onError(new Throwable(errorMsg));
                    }

                    // Thumbnail progress is ignored, so only the main file drives progress events
                    // and stored progress.
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });
                // Kept in thumbnailFileUploadTask so cancelUpload can stop it; blocking here keeps
                // the zip waiting for this upload.
                if (ossAsyncTask != null) {
                    info.thumbnailFileUploadTask = ossAsyncTask;
                    ossAsyncTask.waitUntilFinished();
                }

            }
        });
    }

    /**
     * Deletes only a regular file; a missing path or a directory is left alone.
     */
    private void deleteLocalFile(String localFilePath) {
        if (FileUtils.isFile(localFilePath)) {
            FileUtils.delete(localFilePath);
        }
    }

    /**
     * 断点续传
     */
    private OSSAsyncTask uploadResumable(String objectKey, String uploadFilePath, IBreakPointUploadListener listener) {
        // Starts a multipart resumable upload asynchronously and returns its task at once.
        // Success, failure and progress are forwarded to the listener, and each forward is skipped
        // when the listener is null.
        LogUtils.i(TAG, "断点续传开始 " + objectKey);
        // The record directory is what lets a later request for the same file and key continue
        // from the parts already sent.
        File breakpointRecordPath = UserFileManager.getInstance().getBreakpointRecordPath(context);
        ResumableUploadRequest request = new ResumableUploadRequest(OssConfig.BUCKET_NAME, objectKey, uploadFilePath, breakpointRecordPath.getAbsolutePath());
        // With the OSS SDK, false keeps the uploaded parts and the record when the task is
        // cancelled, so a later request can resume instead of starting over.
        request.setDeleteUploadOnCancelling(false);
        // The SDK callback passes the base request type, hence the cast back to
        // ResumableUploadRequest.
        request.setProgressCallback((request1, currentSize, totalSize) -> notifyResumableProgress(listener, (ResumableUploadRequest) request1, currentSize, totalSize));
        OSSAsyncTask task = ossClient.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                if (listener != null) {
                    listener.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                if (listener != null) {
                    listener.onFailure(request, clientException, serviceException);
                }
            }
        });
        return task;
    }

    /**
     * Logs every progress tick before forwarding it; it is static because it uses no instance
     * state.
     */
    private static void notifyResumableProgress(IBreakPointUploadListener listener, ResumableUploadRequest request, long currentSize, long totalSize) {
        LogUtils.i(TAG, currentSize + " " + totalSize);
        if (listener != null) {
            listener.onProgress(request, currentSize, totalSize);
        }
    }

    /**
     * 非断点续传
     */
    private OSSAsyncTask uploadPutObject(String fileKeyUpload, String uploadFilePath, IUploadListener listener) {
        // Delegates the put to ossService, whose callback passes untyped objects, and casts them
        // back to the put request and result types before forwarding to the listener.
        OSSAsyncTask task = ossService.asyncPutFileWithCallBack(fileKeyUpload, uploadFilePath, new ProgressCallback() {
            @Override
            public void onSuccess(Object objectRequest, Object objectResult, String oriUrl) {
                handlePutSuccess((PutObjectRequest) objectRequest, (PutObjectResult) objectResult, oriUrl);
            }

            @Override
            public void onFailure(Object objectRequest, ClientException clientException, ServiceException serviceException) {
                handlePutFailure((PutObjectRequest) objectRequest, clientException, serviceException);
            }

            @Override
            public void onProgress(Object objectRequest, long currentSize, long totalSize) {
                handlePutProgress((PutObjectRequest) objectRequest, currentSize, totalSize);
            }

            public void handlePutProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (listener != null) {
                    listener.onProgress(request, currentSize, totalSize);

                }
            }

            public void handlePutSuccess(PutObjectRequest request, PutObjectResult result, String oriUrl) {
                if (listener != null) {
                    listener.onSuccess(request, result, oriUrl);
                }
            }

            public void handlePutFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failures are logged here and again by the caller's listener.
                LogUtils.e(TAG, "uploadFile: " + clientException + "  " + serviceException);
                if (listener != null) {
                    listener.onFailure(request, clientException, serviceException);
                }
            }
        });
        return task;
    }

    /**
     * Callbacks for a single put; onSuccess also receives the URL produced by ossService.
     */
    public interface IUploadListener {
        void onSuccess(PutObjectRequest request, PutObjectResult result, String oriUrl);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

        void onProgress(PutObjectRequest request, long currentSize, long totalSize);
    }

    /**
     * Callbacks for a resumable upload; onSuccess receives no URL, so callers derive it from the
     * object key.
     */
    public interface IBreakPointUploadListener {
        void onSuccess(ResumableUploadRequest request, ResumableUploadResult result);

        void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException);

        void onProgress(ResumableUploadRequest request, long currentSize, long totalSize);
    }

    /**
     * Writes the upload outcome into the message content according to msgType, then updates the
     * shared file fields and passes the message to IMManager. Jobs without a message return at
     * once.
     */
    private void applyUploadResult(Message message, FileUploadResult.ResultContent fileResultContent, FileUploadResult.ResultContent thumbResultContent, OssFileUploadInfo info) {
        if (message == null) return;
        LocalMedia localMedia = info.localMedia;

        // Precondition: the 1010 and 1002 branches dereference thumbResultContent, so those types
        // need the paired pipeline; 1004 and 1007 read only the main result.
        if (message.msgType == 1010) {
            VideoMessageContent videoMessageContent = (VideoMessageContent) message.content;
            videoMessageContent.oriUrl = fileResultContent.oriUrl;
            videoMessageContent.localVideoPath = LocalMediaUtils.getLocalMediaPath(localMedia);
            videoMessageContent.previewKey = thumbResultContent.objectKey;
        } else if (message.msgType == 1002) {
            ImageMessageContent imageMessageContent = (ImageMessageContent) message.content;
            imageMessageContent.oriUrl = fileResultContent.oriUrl;
            imageMessageContent.localPath = LocalMediaUtils.getLocalMediaPath(localMedia);
            imageMessageContent.previewKey = thumbResultContent.objectKey;
        } else if (message.msgType == 1004) {
            VoiceMessageContent messageContent = (VoiceMessageContent) message.content;
            messageContent.oriUrl = fileResultContent.oriUrl;
            // Size and duration come from the picked media, not from the upload result.
            messageContent.size = localMedia.getSize();
            messageContent.duration = localMedia.getDuration();
            messageContent.localVoicePath = LocalMediaUtils.getLocalMediaPath(localMedia);
        } else if (message.msgType == 1007) {
            FileMessageContent fileMessageContent = (FileMessageContent) message.content;
            fileMessageContent.url = fileResultContent.oriUrl;
            fileMessageContent.fileType = localMedia.getMimeType();
        }

        // Applies to any content that extends AbsFileMessageContent, whichever msgType branch ran
        // above.
        if (message.content instanceof AbsFileMessageContent) {
            AbsFileMessageContent messageContent = (AbsFileMessageContent) message.content;
            messageContent.encryptFileSize = fileResultContent.encryptFileSize;
            // Order matters: the previous objectKey is saved into extraContent before it is
            // overwritten with the uploaded key, so both stay on the message.
            message.extraContent = new ObjectKeyExtraContent(messageContent.objectKey);
            messageContent.objectKey = fileResultContent.objectKey;
        }
        ((IMManager) IMManager.getInstance()).uploadFileSuccess(message);
        // sendMessage runs only after uploadFileSuccess has been given the filled message, and it
        // uses the message's own topic.
        IMManager.getInstance().sendMessage(message.topic, message);
    }


    private void updateUploadProgress(Message message, long currentSize, long totalSize) {
        // Integer percentage with truncation: 15,728,640 of 31,457,280 bytes gives 50, and 1 byte
        // of 3 gives 33. totalSize must be non-zero, because long division by zero throws. The
        // product is computed in long, so it does not overflow for large files.
        int progress = (int) (currentSize * 100 / totalSize);
        // Only file contents carry uploadProgress; for other content nothing is stored.
        if (message.content instanceof AbsFileMessageContent) {
            ((AbsFileMessageContent) message.content).uploadProgress = progress;
            ContentValues cv = new ContentValues();
            // The whole content is serialised to JSON again and written to the stored row on every
            // progress callback. The row is found by the id taken from sessionId and by msgId.
            cv.put("content", GsonUtils.toJson(message.content));
            MessageHelper.getInstance().updateMessageByMsgId(context, IMUtils.getIdFromTopic(message.sessionId), message.msgId, cv);
        }
    }
}
