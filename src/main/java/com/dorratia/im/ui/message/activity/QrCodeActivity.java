/*
 * Shows a scannable QR card for either a user or a group, built from the intent extras read in
 * initIntentData. initView fills in the name, avatar and profile details and asks the presenter
 * for the code content. initData shows a loading dialog, which the contract callbacks
 * getQrCodeSuccess or getQrCodeFail close. showQrCode draws the code bitmap; the save and share
 * buttons check storage permission and then snapshot the whole qrcodeLayout, not just the code. A
 * user profile wins over a group when both extras are present, and the isGroupQrcode flag only
 * picks the title.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.BitmapUtil;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.QrCodeUtils;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.zxing.WriterException;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.QrcodeContract;
import com.dorratia.im.ui.message.presenter.QrcodePresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 名片&群二维码界面
 */
public class QrCodeActivity extends BaseUIActivity<QrcodePresenter> implements QrcodeContract.View {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_avatar)
    RoundImageView ivAvatar;
    @BindView(R.id.save_qrcode)
    TextView saveQrcode;
    @BindView(R.id.share_qrcode)
    TextView shareQrcode;
    @BindView(R.id.qrcode_layout)
    ConstraintLayout qrcodeLayout;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    /**
     * Set from the "userInfo" extra; when non-null it takes precedence over groupInfo in initView
     * and in the saved file name.
     */
    private UserInfoResponse userInfo;
    private GroupInfoResponse groupInfo;
    /**
     * Only chooses the bar title; the content depends on which of userInfo or groupInfo is
     * non-null, so the flag and the extras must agree for the title to match.
     */
    private boolean isGroupQrcode;
    /**
     * Created lazily by showLoadingDialog and shared by both presenter callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and dropping the dialog here keeps its window from outliving the destroyed
        // activity.
        if (loadingDialog != null){
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public QrcodePresenter ProvidePresent() {
        return new QrcodePresenter(this,this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        isGroupQrcode = getIntent().getBooleanExtra("isGroupQrcode",false);
        userInfo = getIntent().getParcelableExtra("userInfo");
        // Both parcelables may be absent; initView then leaves every view as laid out and requests
        // no code.
        groupInfo = getIntent().getParcelableExtra("group_info");
    }

    @Override
    public void initView() {
        setDivideLine(true);
        if (userInfo != null){
            tvName.setText(userInfo.nickName);
            // The avatar loader and the presenter both get the thumbnail key derived from the
            // original portrait, not the full-size image.
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(),ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivAvatar);
            getPresent().getMyQrCode(userInfo.nickName,ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait));
            tvTip.setText(R.string.qrcode_tip);
            // Any sex value other than "MALE" or "FEMALE", including an empty one, ends with the
            // icon hidden by the branch below.
            if(TextUtils.isEmpty(userInfo.sex)){
                ivSex.setVisibility(View.GONE);
            }
            // The address row is made visible only when there is text to show.
            if(!TextUtils.isEmpty(userInfo.address)){
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(userInfo.address);
            }
            if("MALE".equals(userInfo.sex)){
                ivSex.setImageResource(R.drawable.icon_male);
            }else if("FEMALE".equals(userInfo.sex)){
                ivSex.setImageResource(R.drawable.icon_female);
            }else{
                ivSex.setVisibility(View.GONE);
            }
        }else if (groupInfo != null){
            // Groups show no sex icon, and the tip keeps its layout text until showQrCode may
            // replace it with an expiry notice.
            ivSex.setVisibility(View.GONE);
            tvName.setText(groupInfo.name);
            ImageLoaderUtil.loadGroupHeader(groupInfo.gid,ObjectKeyUtils.getThumbnailByOriginal(groupInfo.portrait),ivAvatar);
            getPresent().getGroupQrCode(groupInfo.gid,ObjectKeyUtils.getThumbnailByOriginal(groupInfo.portrait));
        }
    }

    @Override
    public void initData() {
        // The dialog stays up until one of the contract callbacks dismisses it.
        showLoadingDialog();
    }

    private void showLoadingDialog(){
        // Reuses one dialog instance, so repeated calls do not stack dialogs.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setBackFinishActivity(true);
            loadingDialog.setLoadingText(getString(R.string.qrcode_generating));
        }
        loadingDialog.show();
    }

    private void showQrCode(QrcodeContract.QrcodeInfo qrcodeInfo){
        try {
            // The presenter-supplied portrait bitmap is passed to QrCodeUtils.createCode together
            // with the code text.
            ivQrCode.setImageBitmap(QrCodeUtils.createCode(this,qrcodeInfo.qrcode,qrcodeInfo.portraitBitmap));
            // The tip is replaced only when the code carries an expiry time, and only the text
            // before its first run of whitespace is shown, so "A B" yields "A".
            if(!TextUtils.isEmpty(qrcodeInfo.expireTime)){
                tvTip.setText(String.format(getString(R.string.group_qr_code_tip), qrcodeInfo.expireTime.split("\\s+")[0]));
            }
        } catch (WriterException e) {
            e.printStackTrace();
            LogUtils.e("QrCodeActivity","initView: " + e);
        }
    }
    @Override
    public CharSequence getBarTitle() {
        if (isGroupQrcode) {
            return getString(R.string.group_qr_code);
        }
        return getString(R.string.qr_code_card);
    }
    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorGray));
    }

    @OnClick({R.id.save_qrcode, R.id.share_qrcode})
    public void onViewClicked(View view) {
        // This random value is the fallback, used only when neither profile is present.
        String fileName = UUID.randomUUID().toString();
        if(userInfo != null){
            fileName = userInfo.userId;
        }else if(groupInfo != null){
            fileName = groupInfo.gid;
        }
        // The suffix is appended, so a user id "u1" gives "u1qrcode_".
        fileName += "qrcode_";
        switch (view.getId()) {
            case R.id.save_qrcode:
                String finalFileName = fileName;
                XXPermissions.with(this)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // Saving runs only when every requested storage permission is
                                // granted; a partial grant does nothing.
                                if (isAll){
                                    saveQrcodeImage(finalFileName);
                                }
                            }
                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                // Only a permanent denial sends the user to the permission
                                // settings page; an ordinary denial is silent.
                                if (never) {
                                    XXPermissions.startPermissionActivity(QrCodeActivity.this,denied);
                                }
                            }
                        });
                break;
            case R.id.share_qrcode:
                String finalFileName1 = fileName;
                XXPermissions.with(this)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                if (isAll){
                                    shareQrcodeImage(finalFileName1);
                                }
                            }
                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                if (never) {
                                    XXPermissions.startPermissionActivity(QrCodeActivity.this,denied);
                                }
                            }
                        });
                break;
        }
    }

    private void saveQrcodeImage(String fileName){
        // Renders the whole card layout at its current size, so the layout must already be
        // measured; a null bitmap shows a failure toast.
        Bitmap bitmap = BitmapUtil.getBitmapFromView(qrcodeLayout, qrcodeLayout.getWidth(), qrcodeLayout.getHeight());
        if (bitmap != null){
            BitmapUtil.savePicByTime(getApplication(),bitmap,fileName,true);
        }else {
            ToastUtils.show(getString(R.string.qrcode_save_faile));
        }
    }

    private void shareQrcodeImage(String fileName){
        Bitmap bitmap = BitmapUtil.getBitmapFromView(qrcodeLayout, qrcodeLayout.getWidth(), qrcodeLayout.getHeight());
        OssFileUploadInfo info = new OssFileUploadInfo();
        LocalMedia localMedia = new LocalMedia();
        if (bitmap !=null ) {
            // Targets the app's external pictures folder under "qrcode", using the file name built
            // in onViewClicked.
            String path = getExternalFilesDir (Environment.DIRECTORY_PICTURES)+ "/qrcode";
            // The path returned here, not the folder, feeds every LocalMedia path field and the
            // file size.
            path =  BitmapUtil.savePicToAssignPath (getApplication(),bitmap,path,fileName);
            localMedia.setMimeType("image");
            localMedia.setPath(path);
            localMedia.setRealPath(path);
            localMedia.setSize(new File(path).length());
            localMedia.setWidth(bitmap.getWidth());
            localMedia.setHeight(bitmap.getHeight());
            info.localMedia = localMedia;
            // Hands the image to the chat picker route as an upload bean under the key
            // "imageUploadBean"; this activity stays open.
            ARouter.getInstance().build("/app/activity/selectChat")
                    .withParcelable("imageUploadBean", info)
                    .navigation();
        } else {
            ToastUtils.show(getString(R.string.share_fail));
        }
    }

    @Override
    public void getQrCodeSuccess(QrcodeContract.QrcodeInfo qrcodeInfo) {
        showQrCode(qrcodeInfo);
        // Success and failure both close the dialog shown in showLoadingDialog; on success the code
        // image is set before it closes.
        loadingDialog.dismiss();
    }

    @Override
    public void getQrCodeFail() {
        ToastUtils.show(getString(R.string.qrcode_generate_fail));
        // The dialog is dismissed without touching the image view, which stays blank.
        loadingDialog.dismiss();
    }
}
