/*
 * Runs a QR-code scanner. Once camera permission is granted, it inserts a SurfaceView preview and
 * creates a CaptureHelper, and the activity forwards its lifecycle and touch events to that helper
 * only when the helper exists. A code can come from the live camera through onResultCallback or
 * from one gallery image decoded with CodeUtils. Both paths end in handleScanResult. Results with
 * a fixed prefix are resolved locally to a user id and routed to a security-code screen. All other
 * results go to the presenter, which answers through scanResultDisposeSuccess or
 * scanResultDisposeFail. A loading dialog is shown before each result is processed, and whichever
 * branch finishes the work dismisses it.
 */
package com.dorratia.im.ui.message.activity;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.SchemeUtils;
import com.talvetra.base.utils.permission.DialogHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.picselector.GlideEngine;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.ScanContract;
import com.dorratia.im.ui.message.presenter.ScanPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.CameraManager;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;

import java.util.List;

public class ScanActivity extends BaseUIActivity<ScanPresenter> implements ScanContract.View, OnCaptureCallback {

    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    @BindView(R.id.iv_picture)
    ImageView ivPicture;
    @BindView(R.id.viewfinderView)
    ViewfinderView mViewfinderView;
    @BindView(R.id.tv_im_code)
    TextView tvImCode;
    @BindView(R.id.container)
    ViewGroup mContainer;

    private LoadingDialog loadingDialog;
    private SurfaceView surfaceView;
    private CaptureHelper captureHelper;

    @Override
    public ScanPresenter ProvidePresent() {
        return new ScanPresenter(this, this);
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        // Camera setup waits for the permission callback, so captureHelper stays null until access
        // is granted, and for the whole visit if it never is.
        requestCameraPermission();
    }

    @Override
    public void initData() {
        super.initData();
        // The format placeholder in add_friend_mine_im is filled with the value from
        // UserInfoUtil.getDisplayDorraTia().
        tvImCode.setText(String.format(getString(R.string.add_friend_mine_im), UserInfoUtil.getDisplayDorraTia()));
    }

    /**
     * 通过SurfaceView 初始化
     */
    public void initCaptureHelper() {
        surfaceView = new SurfaceView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //添加第一个位置默认 0
        surfaceView.setLayoutParams(layoutParams);
        // Index 0 puts the preview beneath the viewfinder overlay and the container's other
        // children, so they draw on top of the camera image.
        mContainer.addView(surfaceView, 0);
        // The transparent background keeps the container from covering the camera image shown
        // through the SurfaceView.
        mContainer.setBackgroundResource(R.color.transparent);
        captureHelper = new CaptureHelper(this, surfaceView, mViewfinderView, null);
        // The result callback is registered before onCreate starts the helper.
        captureHelper.setOnCaptureCallback(this);
        captureHelper.onCreate();
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    /**
     * This only works after initCaptureHelper has run; before permission is granted captureHelper
     * is still null.
     */
    @Deprecated
    public CameraManager getCameraManager() {
        return captureHelper.getCameraManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a pending or denied permission, where no helper was ever created.
        if (captureHelper != null)
            captureHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHelper != null)
            captureHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (captureHelper != null)
            captureHelper.onDestroy();
        // The dialog is cancelled and released so that it does not outlive the activity's window.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (captureHelper != null)
            captureHelper.onTouchEvent(event);

        // The helper sees every touch but does not consume it; super still decides the return
        // value.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {
        Log.e("ScanActivity", "QR code scan results is " + result);
        handleScanResult(result);
        // Returning true tells CaptureHelper that this activity has handled the result itself.
        return true;
    }

    private void requestCameraPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // A partial grant does nothing: no preview is added and the screen stays
                        // without a camera image.
                        if (all) {
                            initCaptureHelper();
                        }
                    }

                    @Override
                    public void noPermission(List<String> deniedList, boolean quick) {
                        // A quick denial opens the app-settings dialog and leaves the activity
                        // open; any other denial shows a toast and closes it.
                        if (quick) {
                            DialogHelper.showOpenAppSettingDialog();
                        } else {
                            ToastUtils.show(getString(R.string.permission_deny));
                            finish();
                        }
                    }
                });
    }

    @OnClick({R.id.iv_pause, R.id.iv_qrcode, R.id.iv_picture})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_pause: // 返回
                finish();
                break;
            case R.id.iv_qrcode: // 我的二维码
                ARouter.getInstance().build("/app/activity/groupQrCode").withBoolean("isGroupQrcode", false)
                        .withParcelable("userInfo", UserInfoUtil.getUserInfo()).navigation();
                break;
            case R.id.iv_picture:
                PictureSelectorUIStyle uiStyle = PictureSelectorUIStyle.ofNewStyle();
                // The picker is limited to exactly one image, with cropping and compression turned
                // off, so the chosen file is decoded as it is stored.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .setPictureUIStyle(uiStyle)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .isPreviewImage(false)
                        .isCamera(true)
                        .isEnableCrop(false)
                        .isCompress(false)
                        .synOrAsy(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .cutOutQuality(90)
                        .minimumCompressSize(100)
                        .withAspectRatio(1, 1)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // The loop runs once for the single allowed image. An image that
                                // decodes to empty text shows the failure toast, and nothing is
                                // sent on.
                                for (LocalMedia localMedia : result) {
                                    //图片的路径
                                    LogUtils.i("zjz", "local=" + localMedia.getRealPath());
                                    // The real path is preferred; when it is empty, the plain path
                                    // is decoded instead.
                                    String path = TextUtils.isEmpty(localMedia.getRealPath()) ? localMedia.getPath() : localMedia.getRealPath();
                                    String qrCode = CodeUtils.parseCode(path);
                                    if (!TextUtils.isEmpty(qrCode)) {
                                        handleScanResult(qrCode);
                                        LogUtils.i("zjz", "qrCode=" + qrCode);
                                    } else {
                                        ToastUtils.show(getString(R.string.toast_scan_fail));
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    private void handleScanResult(String result) {
        // The dialog is shown first so that loadingDialog is non-null in every branch and callback
        // that later dismisses it.
        showLoadingDialog();
        // Prefixed codes never reach the presenter; they only proceed when UserInfoHelper finds
        // the extracted user id locally.
        if (result.startsWith("ht/sc/")) {
            String userId = IMUtils.getUserIdFromQrCode(result);
            if (UserInfoHelper.getInstance().getUserInfoByUserId(this, userId) != null) {
                // The activity finishes only when navigation arrives, so it stays open if routing
                // fails.
                ARouter.getInstance().build("/app/activity/securityCode").withString("userId", userId).withBoolean("verify", true).navigation(
                        this, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                finish();
                            }
                        });
            } else {
                ToastUtils.show("用户不存在");
            }
            // The dialog is dismissed as soon as navigation starts or the "user not found" toast
            // is shown, without waiting for arrival.
            loadingDialog.dismiss();
        } else {
            // The presenter replies through scanResultDisposeSuccess or scanResultDisposeFail
            // below, and each of them dismisses the dialog.
            getPresent().scanResultDispose(result);
        }
    }

    /**
     * 显示进度条
     */
    private void showLoadingDialog() {
        // One dialog is created lazily and reused for every later scan.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText("二维码处理中...");
        }
        loadingDialog.show();
    }

    @Override
    public void scanResultDisposeSuccess(String result) {
        loadingDialog.dismiss();
        // The decoded result is handed to SchemeUtils, and the scanner then closes.
        SchemeUtils.start(result, 3);
        finish();
    }

    @Override
    public void scanResultDisposeFail() {
        // On failure the activity stays open, so another code can be tried.
        loadingDialog.dismiss();
        ToastUtils.show("二维码解析失败");
    }

    @Override
    public CharSequence getBarTitle() {
        // There is no title, because initView turns the title bar off.
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_scan;
    }
}
