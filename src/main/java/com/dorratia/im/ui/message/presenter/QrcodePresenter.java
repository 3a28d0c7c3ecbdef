/*
 * Turns a QR code request into data for the view by pairing a signed network call for the code
 * with an avatar bitmap, then hands the pair to the view on the main thread. Both public methods
 * zip the API observable with an avatar observable from createAvatarObservable, wrap the pair in a
 * new success response, and route it through DefaultObserver to getQrCodeSuccess or getQrCodeFail.
 * The avatar is tried first through ImageLoaderUtil, then by decrypting a cached file and loading
 * it with Glide, and last from a placeholder drawable. That lookup blocks its thread, so it relies
 * on subscribeOn(Schedulers.io()).
 */
package com.dorratia.im.ui.message.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.QrCodeUtils;
import com.talvetra.base.utils.SignUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.manager.RetrofitManager;
import com.talvetra.net.http.response.GroupQrcodeResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.QrcodeContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class QrcodePresenter extends BaseMvpPresent<QrcodeContract.View> implements QrcodeContract.Present {

    /**
     * Held as the context for ImageLoaderUtil, file paths, decryption and every Glide load in
     * emitAvatarBitmap.
     */
    private RxAppCompatActivity activity;

    public QrcodePresenter(RxAppCompatActivity activity, QrcodeContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void getMyQrCode(String userId, String bitmapKey) {
        Map<String, String> map = new HashMap<>();
        // The map is empty, so only the common signed parameters built by SignUtil for this path
        // are sent.
        Observable<BaseResponse<String>> observable = RetrofitManager.getInstance(1).getApiService()
                .myQrCode(SignUtil.commonParam(map, "core/user/myQrCode"));
        // The user id is the lookup key for the avatar and bitmapKey is its file path, so the
        // placeholder is used only when userId is empty.
        Observable<Bitmap> portrait = createAvatarObservable(userId, R.drawable.drawable_avatar_placeholder_default, bitmapKey);

        // Zip waits until both the network response and the avatar bitmap have arrived, so the
        // view gets the code and the avatar together.
        Observable.zip(observable, portrait, (response, bitmap) -> {
            BaseResponse<QrcodeContract.QrcodeInfo> baseResponse = new BaseResponse<>();
            // The code is set by hand because this wrapper is built locally and DefaultObserver
            // decides success from it, not from the server response.
            baseResponse.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
            baseResponse.setData(new QrcodeContract.QrcodeInfo(response.getData(), (Bitmap) bitmap));
            return baseResponse;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResponse<QrcodeContract.QrcodeInfo>>() {
                    @Override
                    public void onSuccess(BaseResponse<QrcodeContract.QrcodeInfo> response) {
                        mvpView.getQrCodeSuccess(response.getData());
                    }

                    @Override
                    public void onFail(BaseResponse<QrcodeContract.QrcodeInfo> baseResponse) {
                        // The base handling runs first, and then the view is told so it can react
                        // to the failure.
                        super.onFail(baseResponse);
                        mvpView.getQrCodeFail();
                    }
                });
    }

    @Override
    public void getGroupQrCode(String groupId, String bitmapKey) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        Observable<BaseResponse<GroupQrcodeResponse>> observable = RetrofitManager.getInstance(1).getApiService()
                .groupQrCode(SignUtil.commonParam(map, "core/group/groupQrCode"));
        // bitmapKey is passed as both lookup key and path, so the group placeholder is used only
        // when bitmapKey is empty.
        Observable<Bitmap> portrait = createAvatarObservable(bitmapKey, R.drawable.drawable_group_avatar_placeholder_default, bitmapKey);

        Observable.zip(observable, portrait, (response, bitmap) -> {
            BaseResponse<QrcodeContract.QrcodeInfo> baseResponse = new BaseResponse<>();
            baseResponse.setCode(DefaultObserver.StatusCode.SUCCESS.getCode());
            // Unlike the personal code, the group code also carries an expiry time from the
            // response.
            baseResponse.setData(new QrcodeContract.QrcodeInfo(response.getData().qrCode, (Bitmap) bitmap, response.getData().expireTime));
            return baseResponse;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResponse<QrcodeContract.QrcodeInfo>>() {
                    @Override
                    public void onSuccess(BaseResponse<QrcodeContract.QrcodeInfo> response) {
                        mvpView.getQrCodeSuccess(response.getData());
                    }

                    @Override
                    public void onFail(BaseResponse<QrcodeContract.QrcodeInfo> baseResponse) {
                        super.onFail(baseResponse);
                        mvpView.getQrCodeFail();
                    }
                });
    }

    /**
     * Emission happens inside Observable.create, so the blocking lookup runs on whatever scheduler
     * the zip is subscribed on.
     */
    private Observable createAvatarObservable(String uuId, int placeholderRes, String portraitPath) {
        return Observable.create(emitter -> emitAvatarBitmap(portraitPath, uuId, placeholderRes, emitter));
    }

    private void emitAvatarBitmap(String portraitPath, String uuId, int placeholderRes, ObservableEmitter emitter) throws
            Exception {
        // Stays null until some step produces a bitmap, and the finally block tests it to decide
        // whether to fall back.
        Bitmap resource = null;
        try {
            // The header lookup is skipped for an empty id and the decrypt path is tried instead.
            if (!TextUtils.isEmpty(uuId)) {
                resource = ImageLoaderUtil.getIMHeaderBitmap(activity, uuId, portraitPath, QrCodeUtils.IMAGE_HALFWIDTH, QrCodeUtils.IMAGE_HALFWIDTH);
                if (resource != null) {
                    emitter.onNext(resource);
                    return;
                }
            }
            // The latch has a count of one and turns the callback-based decryption into a blocking
            // wait, so Glide reads the file only after decryption has ended.
            final CountDownLatch latch = new CountDownLatch(1);
            String avatarFilePath = UserFileManager.getInstance().getAvatarFilePath(activity, FileUtils.getFileName(portraitPath));
            // When the file is already cached, nothing is decrypted and the latch is released at
            // once.
            if (!FileUtils.isFileExists(avatarFilePath)) {
                //头像不存在，先解密接口，之后加载
                AESFileEncrypt.getInstance().decrypt(activity, portraitPath, avatarFilePath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String localPath) {
                        // Success and failure both release the latch, so the wait ends either way,
                        // and a failed decryption leaves Glide to fail on a missing file.
                        latch.countDown();
                    }

                    @Override
                    public void decryptFailure(String localPath) {
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
            try {
                // If interrupted, the wait ends early and only the error is logged, so the load
                // below still goes ahead.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.e("QrcodePresenter", "getPortraitObservable: " + e);
            }
            // submit().get() blocks until Glide has decoded the file, which is why this must stay
            // off the main thread.
            resource = Glide.with(activity).asBitmap().load(avatarFilePath).submit().get();
        } catch (Exception e) {
            LogUtils.e("QrcodePresenter", "getPortraitObservable: " + e);
        } finally {
            // Reached after an exception or a null load; a non-empty id gets the header lookup
            // again, otherwise the placeholder drawable is loaded.
            if (resource == null) {
                if (!TextUtils.isEmpty(uuId)) {
                    resource = ImageLoaderUtil.getIMHeaderBitmap(activity, uuId, portraitPath, QrCodeUtils.IMAGE_HALFWIDTH, QrCodeUtils.IMAGE_HALFWIDTH);
                } else {
                    resource = Glide.with(activity).asBitmap().load(placeholderRes).submit().get();
                }
            }
            // A fallback load can still throw here, and that exception leaves the method before
            // onNext is called.
            emitter.onNext(resource);
        }
    }

}
