/*
 * Compresses or prepares picked media before sending and reports progress through
 * ICompressCallback. compressMediaFile builds an Observable whose subscribe code hands each
 * LocalMedia to processMedia, which sends it down a path by MIME type: videos go to an IO
 * executor, images go through Luban via ayncCompressImage, and audio is handled inline. Each
 * finished item is emitted through a serialized emitter. A CountDownLatch sized to the list holds
 * back onComplete, so every path must count down exactly once per media or the wait never ends.
 * The instance is a lazily created singleton.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.api.RxHelper;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FileCompressHelper {
    private static final String logTag = FileCompressHelper.class.getSimpleName();

    private FileCompressHelper() {
    }

    /**
     * The singleton is built once, when InstanceHolder is first loaded during JVM class
     * initialization.
     */
    public static FileCompressHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Compresses one image into targetDir with Luban. If localPath is empty it reports an error
     * to the listener and returns.
     */
    public void ayncCompressImage(String localPath, String targetDir, OnCompressListener l) {
        if (TextUtils.isEmpty(localPath)) {
            if (l != null) {
                l.onError(new IllegalArgumentException("localPath is empty"));
            }
            return;
        }
        Luban.with(BaseApplication.getApp())
                .load(localPath)
                .setTargetDir(targetDir)
                .filter(new CompressionPredicate() {
                    // If this returns false, Luban leaves that path uncompressed. GIFs are
                    // therefore never recompressed, and the match ignores case, so "a.GIF" is
                    // skipped too.
                    @Override
                    public boolean apply(String path) {
                        if (!TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif")) {
                            return true;
                        }
                        return false;
                    }
                })
                .setCompressListener(l)
                .launch();
    }

    /**
     * Callback order is onCompressStart on subscribe, then onCompleteOne for each media that was
     * prepared, then onCompleteAll or onError. With an empty list the latch starts at zero, so the
     * await returns at once and only start and complete fire.
     */
    public void compressMediaFile(Context context, List<LocalMedia> medias, SessionListResponse response, ICompressCallback splitCompressListener) {
        Observable.create((ObservableOnSubscribe<LocalMedia>) emitter -> {
            CountDownLatch countDownLatch = new CountDownLatch(medias.size());
            // Video results arrive from executor threads and image results from Luban's callbacks,
            // so onNext can be called concurrently; serialize() makes those calls sequential as Rx
            // requires.
            ObservableEmitter<LocalMedia> serialEmitter = emitter.serialize();
            processMediaList(context, medias, response, countDownLatch, serialEmitter);
            //等待图片压缩结束再执行
            countDownLatch.await();
            serialEmitter.onComplete();
        }).compose(RxHelper.observableIO2Main(BaseApplication.getApp())).subscribe(new Observer<LocalMedia>() {


            @Override
            public void onSubscribe(Disposable d) {
                if (splitCompressListener != null) {
                    splitCompressListener.onCompressStart();
                }
            }

            @Override
            public void onNext(LocalMedia LocalMedia) {
                notifyCompleteOne(LocalMedia);
            }


            public void notifyCompleteOne(LocalMedia media) {
                if (splitCompressListener != null) {
                    splitCompressListener.onCompleteOne(media);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (splitCompressListener != null) {
                    splitCompressListener.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (splitCompressListener != null) {
                    splitCompressListener.onCompleteAll();
                }
            }
        });
    }

    private void processMediaList(Context context, List<LocalMedia> medias, SessionListResponse response, CountDownLatch countDownLatch, ObservableEmitter<LocalMedia> emitter) {
        for (LocalMedia media : medias) {
            processMedia(context, media, response, countDownLatch, emitter);
        }
    }

    /**
     * Every branch must call countDown once for this media, because compressMediaFile waits for
     * the latch to reach zero before it completes.
     */
    private void processMedia(Context context, LocalMedia media, SessionListResponse response, CountDownLatch countDownLatch, ObservableEmitter<LocalMedia> emitter) {
        //777777这个session id不需要加密处理
        if (IMUtils.getIdFromTopic(response.sessionKey).equals("777777")) {
            media.setIsNeedEncrypt(false);
        }
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            LogUtils.i(logTag, "after_media=" + GsonUtils.toJson(media));
            // The video work runs off this thread, so the loop in processMediaList can move on
            // before the video is done; the latch is what waits for it.
            AppExecutors.getInstance().wrapperIO().execute(() -> processVideoMedia(context, media, response, emitter, countDownLatch));
        } else if (PictureMimeType.isHasImage(media.getMimeType())) {
            // Compressed output is written to the app's external cache directory.
            ayncCompressImage(LocalMediaUtils.getLocalMediaPath(media), context.getExternalCacheDir().getAbsolutePath(), new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    media.setCompressed(true);
                    media.setCompressPath(file.getAbsolutePath());
                    // Both the compress path and the Android Q path point to the compressed file,
                    // so later steps read the new file and not the original.
                    media.setAndroidQToPath(file.getAbsolutePath());
                    LocalMediaUtils.dealImageLocalMedia(context, media, response);
                    emitter.onNext(media);
                    countDownLatch.countDown();
                }

                @Override
                public void onError(Throwable e) {
                    // A failed image is dropped: it is not emitted and no error reaches the
                    // callback, but the count still goes down so the stream can complete.
                    countDownLatch.countDown();
                }
            });
        } else if (PictureMimeType.isHasAudio(media.getMimeType())) {
            try {
                LocalMediaUtils.dealAudioLocalMedia(context, media, response);
                emitter.onNext(media);
            } finally {
                countDownLatch.countDown();
            }
        } else {
            // Media that is not video, image or audio is neither processed nor emitted; it only
            // releases its latch count.
            countDownLatch.countDown();
        }
    }

    /**
     * Any exception from the video step is logged and swallowed, so that media is not emitted. The
     * finally block still releases the latch.
     */
    private static void processVideoMedia(Context context, LocalMedia media, SessionListResponse response, ObservableEmitter emitter, CountDownLatch countDownLatch) {
        try {
            LocalMediaUtils.dealVideoLocalMedia(context, media, response);
            emitter.onNext(media);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "" + e);
        } finally {
            countDownLatch.countDown();
        }
    }


    /**
     * Throwable that carries the failing media in a public field. It is a non-static inner class,
     * so creating one needs an enclosing FileCompressHelper instance.
     */
    public class FileCompressThrowable extends Throwable {
        public LocalMedia errorMedia;
    }

    public interface ICompressCallback {
        void onCompressStart();

        void onCompleteAll();

        void onCompleteOne(LocalMedia LocalMedia);

        void onError(Throwable e);
    }

    static class InstanceHolder {
        public static FileCompressHelper instance = new FileCompressHelper();
    }
}
