/*
 * Downloads file-message attachments from an OSS bucket with resume support, writes them to local
 * storage and reports to listeners registered per file URL. download registers the task in
 * runningTasks, replays the saved breakpoint as progress, then runs downloadObject on the io
 * scheduler, which requests bytes from the saved offset and passes the stream to
 * writeResponseBodyToDisk. That writer memory-maps the rest of the target file, saves a breakpoint
 * after each chunk and posts progress to the main thread. After a full write, listeners get
 * downloadSuccess; finishDownload then decrypts files whose decoded URL contains "&e" or renames
 * plain ones, and posts decryptSuccess or decryptFailure. pause sets a flag the write loop checks,
 * disposes the stream and drops the task and its listeners, leaving the breakpoint for a later
 * resume.
 */
package com.talvetra.base.download;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.R;
import com.talvetra.base.alioss.OssConfig;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.lib_im.dbhelper.BreakpointDownloadHelper;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App 文件下载工具类，非线程安全.
 * 下载完成后回调下载成功; 加密文件解密后再回调解密成功或失败, 非加密文件直接回调解密成功.
 */
public class AppFileDownloadManager {

    private static final String TAG = AppFileDownloadManager.class.getSimpleName();
    /**
     * Tasks in flight, keyed by file URL; an entry lives from download until completion, error or
     * pause, and while present it blocks a second download of the same URL.
     */
    private final static Map<String, FileDownloadInfo> runningTasks = new ConcurrentHashMap<>();
    /**
     * Listener lists per file URL. Every notify method looks the list up when it runs, so
     * listeners added after a download starts still get its later events, and a URL with no list
     * is skipped.
     */
    private final static Map<String, List<IFileDownloadListener>> listeners = new ArrayMap<>();

    /**
     * Holder idiom: the instance is built when getInstance first loads this nested class.
     */
    static class SingletonHolder {
        public static AppFileDownloadManager INSTANCE = new AppFileDownloadManager();
    }

    private AppFileDownloadManager() {
    }

    public static AppFileDownloadManager getInstance() {
        return AppFileDownloadManager.SingletonHolder.INSTANCE;
    }

    /**
     * 添加下载监听
     */
    public void addFileDownloadListener(String url, IFileDownloadListener listener) {
        // Creates the list on first use; the contains check keeps one registration per listener
        // per URL, so adding the same listener twice still gives one callback per event.
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeFileDownloadListener(String url, IFileDownloadListener listener) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removeFileDownloadListeners(String url) {
        listeners.remove(url);
    }

    /**
     * 检查下载任务是否存在
     */
    public boolean checkTaskExist(String url) {
        if (runningTasks.containsKey(url)) {
            return true;
        }
        return false;
    }

    /**
     * 下载入口
     */
    public void download(Context context, FileDownloadInfo info) {
        String url = info.fileUrl;
        String decryptTmpPath = info.fileTmpPath;

        // A repeated call for a running URL only logs and ignores the new info object; callers who
        // want its events must register through addFileDownloadListener for that URL.
        if (checkTaskExist(url)) {
            LogUtils.i(TAG, "下载任务已存在：" + url);
            return;
        }

        runningTasks.put(url, info);

        // 通知上一次记录的下载进度
        long[] record = BreakpointDownloadHelper.getInstance().queryBreakpoint(context, info.fileUrl);
        // record[0] is the recorded total length and record[1] the bytes already written, as saved
        // by writeResponseBodyToDisk; posting them first shows resumed progress before the request
        // starts.
        notifyProgress(url, record[0], record[1]);
        Observable.create(emitter -> {
            downloadObject(info, record, context, url, decryptTmpPath, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                // pause disposes this handle; until onSubscribe has run, pause finds it null and
                // does nothing.
                info.disposable = d;
            }

            @Override
            public void onNext(Object obj) {
                // left blank intentionally
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "onError: " + e);
                runningTasks.remove(url);
                // Deleting the breakpoint on error means the next download of this URL starts over
                // from byte zero instead of resuming.
                BreakpointDownloadHelper.getInstance()
                        .deleteBreakponint(context, info.fileUrl);
                String errorMsg = "";
                if (e != null && e.getMessage() != null) {
                    errorMsg = e.getMessage();
                }
                // ServiceException, the OSS service-side error, is reported as a missing resource;
                // every other error goes to downloadFailure with its message, or an empty string
                // when it has none.
                if (e instanceof ServiceException) {
                    notifyResourceNotExist(url, decryptTmpPath);
                } else {
                    notifyFailure(url, decryptTmpPath, errorMsg);
                }
            }

            @Override
            public void onComplete() {
                // A paused task never gets here, because downloadObject returns without
                // completing, so its breakpoint survives.
                runningTasks.remove(url);
                // 下载完成, 删除断点记录
                BreakpointDownloadHelper.getInstance()
                        .deleteBreakponint(context, info.fileUrl);
            }
        });
    }

    /**
     * Runs blocking on the io thread. The two OSS exception types are sent to the emitter
     * explicitly; any other exception thrown here is turned into onError by Observable.create and
     * ends as downloadFailure.
     */
    private void downloadObject(FileDownloadInfo info, long[] record, Context context, String url, String decryptTmpPath, ObservableEmitter lambdaObservableEmitter) throws Exception {
        // The cast needs file content on the message; other content fails with ClassCastException,
        // which arrives as an ordinary failure.
        AbsFileMessageContent content = (AbsFileMessageContent) info.message.content;
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(OssConfig.BUCKET_NAME, content.objectKey);
        //设置分区下载
        get.setRange(new Range(record[1], -1));
        OSSClient tempClient = createOssClient();
        try {
            GetObjectResult getResult = tempClient.getObject(get);
            File file = writeResponseBodyToDisk(context, getResult.getContentLength(), getResult.getObjectContent(), info);
            // When pause stopped the write, the partial file is kept and neither success nor
            // completion is signalled.
            if (info.pause) {
                LogUtils.i(TAG, "暂停");
                return;
            }
            if (file != null) {
                // This runs on the io scheduler thread, not on the main thread. The success and
                // decrypt callbacks are posted to the main thread.
                AppExecutors.getInstance().mainThread().execute(() -> notifySuccess(url, decryptTmpPath));
                // The success callback is queued before finishDownload posts any decrypt callback,
                // so listeners see downloadSuccess first for the same URL.
                finishDownload(context, info);
            } else {
                // A null file means writeResponseBodyToDisk hit an I/O error; listeners then get
                // downloadFailure with the localized download_error text.
                lambdaObservableEmitter.onError(new Throwable(context.getString(R.string.download_error)));
            }

            getResult.getMetadata();
            // After an earlier onError the emitter ignores this call, so onComplete's cleanup runs
            // only on success.
            lambdaObservableEmitter.onComplete();
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
            lambdaObservableEmitter.onError(e);
        } catch (ServiceException e) {
            // 服务异常
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
            // The exception goes to onError, which maps it to onResourceNotExist rather than
            // downloadFailure.
            lambdaObservableEmitter.onError(e);
        }
    }


    /**
     * In every call path here these helpers run on the main thread: success and decrypt ones
     * through AppExecutors posts, failure and not-exist ones from the observer's onError.
     */
    private void notifySuccess(String url, String filePath) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        for (IFileDownloadListener listener : list) {
            listener.downloadSuccess(filePath);
        }
    }

    private void notifyFailure(String url, String filePath, String errMsg) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        for (IFileDownloadListener listener : list) {
            listener.downloadFailure(filePath, errMsg);
        }
    }

    private void notifyResourceNotExist(String url, String filePath) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        for (IFileDownloadListener listener : list) {
            listener.onResourceNotExist(filePath);
        }
    }

    private void notifyDecryptSuccess(String url, String filePath) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        for (IFileDownloadListener listener : list) {
            listener.decryptSuccess(filePath);
        }
    }

    private void notifyDecryptFailure(String url, String filePath, String errMsg) {
        List<IFileDownloadListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        for (IFileDownloadListener listener : list) {
            listener.decryptFailure(filePath, errMsg);
        }
    }


    /**
     * Both values are captured at posting time, so each listener call shows the offset reached
     * when that chunk was written, even if more chunks follow before the post runs.
     */
    private void notifyProgress(String url, long writeLengthTotal, long writeLengthCurrent) {
        // 在主线程分发进度
        AppExecutors.getInstance().mainThread().execute(() -> {
            List<IFileDownloadListener> list = listeners.get(url);
            if (list != null) {
                dispatchProgress(list, writeLengthTotal, writeLengthCurrent);
            }
        });
    }

    private static void dispatchProgress(List<IFileDownloadListener> list, long writeLengthTotal, long writeLengthCurrent) {
        for (IFileDownloadListener listener : list) {
            listener.progress(writeLengthTotal, writeLengthCurrent);
        }
    }


    /**
     * 暂停下载
     *
     */
    public void pause(String url) {
        LogUtils.i(TAG,"pasue");
        // The flag stops the write loop at the next chunk boundary; a read already blocked in
        // body.read finishes first.
        FileDownloadInfo info = runningTasks.get(url);
        if (info != null && info.disposable != null) {
            info.pause = true;
            info.disposable.dispose();
            // Listeners are dropped, so callers must register again before resuming; the
            // breakpoint record is kept, and the next download continues from it.
            removeFileDownloadListeners(url);
            runningTasks.remove(url);
        }

    }


    /**
     * 下载完成
     */
    private void finishDownload(Context context, FileDownloadInfo info) {
        long start = System.currentTimeMillis();
        // The same "&e" test in writeResponseBodyToDisk decides whether data went to fileTmpPath
        // or fileSavePath, so both checks must stay in step.
        if (URLDecoder.decode(info.fileUrl).contains("&e")) {
            // Both callbacks delete the temporary ciphertext file before posting to the main
            // thread; listeners get fileSavePath in either case.
            AESFileEncrypt.getInstance().decryptDownload(context, info.message, info.fileTmpPath, info.fileSavePath, new IFileEncrypt.IDecryptCallback() {

                @Override
                public void decryptSuccess(String savePath) {
                    // 删除临时文件
                    FileUtils.delete(info.fileTmpPath);

                    AppExecutors.getInstance().mainThread().execute(() -> postDecryptSuccess(info));
                }

                @Override
                public void decryptFailure(String errMsg) {
                    // 删除临时文件
                    FileUtils.delete(info.fileTmpPath);

                    AppExecutors.getInstance().mainThread().execute(() -> postDecryptFailure(info));
                }
            });
        } else {
            // Plain files also end in decryptSuccess, so listeners can treat that callback as
            // "file ready" for both kinds.
            FileUtils.rename(new File(info.fileTmpPath), info.fileSavePath);
            AppExecutors.getInstance().mainThread().execute(() -> postDecryptSuccess(info));
        }
        long end = System.currentTimeMillis();
        LogUtils.i(TAG,"解密文件耗时："+(end-start)+" "+info.fileSavePath);
    }

    private void postDecryptSuccess(FileDownloadInfo info) {

        notifyDecryptSuccess(info.fileUrl, info.fileSavePath);
    }

    private void postDecryptFailure(FileDownloadInfo info) {
        // The message from the decrypt callback is not passed on; listeners receive an empty
        // string.
        notifyDecryptFailure(info.fileUrl, info.fileSavePath, "");
    }


    /**
     * 写文件
     */
    public File writeResponseBodyToDisk(Context context, long fileSize, InputStream body, FileDownloadInfo info) {

        // Writes the bytes after the saved offset into a mapped region and returns the target
        // file, or null on any I/O error, including a failure to close the streams. It also
        // returns the file when stopped by pause, with the breakpoint at the last written chunk.
        RandomAccessFile randomAccessFile = null;
        File fileFuture = null;
        FileChannel channelOut = null;
        MappedByteBuffer mappedBuffer = null;

        LogUtils.i(TAG,"开始写入_info.fileUrl="+info.fileUrl);
        LogUtils.i(TAG,"是否是加密文件="+URLDecoder.decode(info.fileUrl).contains("&e"));

        if (URLDecoder.decode(info.fileUrl).contains("&e")) {
            //加密文件,保存到临时目录
            fileFuture = new File(info.fileTmpPath);
        } else {
            //非加密文件,保存到下载目录
            fileFuture = new File(info.fileSavePath);
        }

        // Missing parent directories are created so RandomAccessFile can create the file.
        if (!fileFuture.getParentFile().exists()) {
            fileFuture.getParentFile().mkdirs();
        }
        // 上一次的下载记录
        long[] record = BreakpointDownloadHelper.getInstance().queryBreakpoint(context, info.fileUrl);
        // 之前有下载记录时, 以记录的总长度为准
        if (record[0] != 0) {
            // On resume, fileSize stays the full length recorded by the first attempt, whose
            // request started at byte zero; the mapping below needs that full length.
            fileSize = record[0];
        }

        try {
            // 随机访问文件
            randomAccessFile = new RandomAccessFile(fileFuture, "rwd");
            // Example: total 1000 with 400 written maps 600 bytes from file offset 400, so buffer
            // position 0 is file byte 400; mapping READ_WRITE past the end grows the file to 1000
            // bytes.
            channelOut = randomAccessFile.getChannel();
            // Map a file into memory
            mappedBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, record[1], fileSize - record[1]);
            //一次读取的字节流数组大小
            byte[] fileReader = new byte[16 * 1024 * 1024];
            //读写字节流的位置
            int read;
            // readPos stays 0 because each read fills fileReader from its start, while the mapped
            // buffer's own position advances with every put, so chunks land back to back.
            int readPos = 0;
            //记录读取的进度
            long readCount = 0L;
            // Each pass copies up to one 16 MiB array and then saves the absolute offset: with 400
            // already written, a 100-byte read saves 500 of 1000. The pause flag is checked only
            // between reads.
            while (true) {
                if (info.pause) {
                    break;
                }
                read = body.read(fileReader);
                if (read == -1) {
                    break;
                } else {
                    //将byte写入到映射缓冲区
                    mappedBuffer.put(fileReader, readPos, read);
                    //记录读取的进度
                    readCount += read;
                    // 保存下载断点
                    BreakpointDownloadHelper.getInstance().insertBreakpoint(context, info.fileUrl, fileSize, readCount + record[1]);
                    notifyProgress(info.fileUrl, fileSize, readCount + record[1]);
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
            return null;
        } finally {
            //关闭文件流和输入流
            try {

                // Closing runs on every exit path; a close failure makes the method return null,
                // replacing the normal result.
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();

                }
                if (body != null) {
                    body.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
                return null;
            }
        }
        LogUtils.i(TAG, "写入完成");
        return fileFuture;

    }


    private OSSClient createOssClient() {
        // A new client is built for each download from the OssConfig access-key credentials and
        // the user's picture domain.
        final OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OssConfig.OSS_ACCESS_KEY_ID, OssConfig.OSS_ACCESS_KEY_SECRET);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The bucket is given per request in GetObjectRequest, so the endpoint passed to the
        // client has the bucket prefix removed.
        String endpoint = UserInfoUtil.getPictureDomain();
        //去掉域名中的 bucket 前缀
        endpoint = endpoint.replaceAll(OssConfig.BUCKET_NAME + ".", "");
        return new OSSClient(Utils.getApp(), endpoint, credentialProvider, conf);
    }
}
