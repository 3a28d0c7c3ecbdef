/*
 * Shows the signed-in user's profile and lets the user edit avatar, nickname, gender, area and
 * signature on screen before sending everything in one save. initView shows a loading dialog and
 * asks the presenter for the profile. getUserInfoSuccess fills the views and keeps the response in
 * userInfo, which later edits and the save depend on. Edits only change the TextViews; the
 * title-bar tick copies them back into userInfo and calls modifyUserInfo. When an avatar was
 * picked, pendingUploads is uploaded first and the save waits for an UploadImageResultEvent on the
 * main thread, so the order is pick, upload, event, then save.
 */
package com.dorratia.im.ui.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.event.UploadImageResultEvent;
import com.talvetra.base.livedata.UpdateUserInfoLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.ImageUtils;
import com.talvetra.base.utils.LocalMediaUtils;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.picselector.GlideEngine;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.mine.contract.UserInfoContract;
import com.dorratia.im.ui.mine.presenter.UserInfoPresenter;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.EditNicknameDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseUIActivity<UserInfoPresenter> implements UserInfoContract.View {

    @BindView(R.id.iv_portrait_badge)
    ImageView ivPortraitBadge;
    @BindView(R.id.iv_portrait)
    RoundImageView ivPortrait;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_signature)
    TextView tvSignature;
    /**
     * Covers the first profile load; both getUserInfo callbacks dismiss it, so it must exist
     * before the request is sent.
     */
    private LoadingDialog progressDialog;
    private EditNicknameDialog nicknameDialog;

    /**
     * Created lazily by showUploadingDialog; modifyUserInfoSuccess and modifyUserInfoFail dismiss
     * it without a null check, so they rely on saveUserInfo having shown it first.
     */
    private LoadingDialog uploadingDialog;
    /**
     * Shown while pendingUploads is sent to OSS and dismissed in onUploadImageResultEventBus.
     */
    private LoadingDialog avatarUploadDialog;
    /**
     * Stays null until getUserInfoSuccess receives a non-null profile; the nickname dialog, the
     * save and the avatar callback all return early while it is null.
     */
    private UserInfoResponse userInfo;
    private PickerScrollView sexPicker;
    /**
     * Text shown for an unset area or signature; save and the signature editor compare against it
     * by equality to turn it back into an empty string.
     */
    private String emptyPlaceholder;
    /**
     * Filled by the avatar picker and cleared at the start of each pick; a non-empty list makes
     * the tick upload before saving.
     */
    private ArrayList<OssFileUploadInfo> pendingUploads = new ArrayList<>();
    /**
     * Set from a successful upload event; once set, every later save sends it as the portrait.
     */
    private String portraitUrl;
    /**
     * Path of the last picked image, reused after the loop to preview the selection.
     */
    private String localPortraitPath;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each dialog, the picker and the shared popup so none of them outlives the
        // activity's window.
        if (null != progressDialog) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (null != nicknameDialog) {
            nicknameDialog.cancel();
            nicknameDialog = null;
        }
        if (null != uploadingDialog) {
            uploadingDialog.cancel();
            uploadingDialog = null;
        }
        if (null != avatarUploadDialog) {
            avatarUploadDialog.cancel();
            avatarUploadDialog = null;
        }
        if (null != sexPicker){
            sexPicker.destroy();
            sexPicker = null;
        }
        BottomShowPopup.destroy();
    }

    @Override
    public UserInfoPresenter ProvidePresent() {
        return new UserInfoPresenter(this, this);
    }

    @Override
    public void initView() {
        // 显示用户账号
        if (!TextUtils.isEmpty(UserInfoUtil.getDisplayDorraTia())) {
            tvUsername.setText(UserInfoUtil.getDisplayDorraTia());
        }
        // 初始化未设置提示文字
        emptyPlaceholder = String.format(getString(R.string.not_setting2), "  ");
        // The dialog is shown before the request because both result callbacks dismiss it
        // unconditionally.
        showProgressDialog();
        getPresent().getUserInfo();
    }

    private void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setBackFinishActivity(true);
        }
        progressDialog.show();
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.user_info);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.colorGray);
        TitleBarLayout.ImageAction rightActions = new TitleBarLayout.ImageAction(R.drawable.icon_tick_main_tone) {
            @Override
            public void performAction(View view) {
                // With a picked avatar the save is deferred: the upload result arrives as an
                // UploadImageResultEvent, and its handler calls saveUserInfo.
                if (pendingUploads.size() > 0) {
                    if (null == avatarUploadDialog) {
                        avatarUploadDialog = new LoadingDialog(UserInfoActivity.this);
                        avatarUploadDialog.setLoadingText(UserInfoActivity.this.getString(R.string.avatar_uploading));
                    }
                    avatarUploadDialog.show();
                    OssFileUploadManager.getInstance().uploadFile(pendingUploads);
                } else {
                    saveUserInfo();
                }
            }
        };
        titleBar.addAction(rightActions);
    }

    @Override
    public void modifyUserInfoSuccess(UserInfoResponse userInfo) {
        ToastUtils.show(getString(R.string.info_alter_success));
        // Assumes uploadingDialog was created, which holds because only saveUserInfo triggers this
        // callback path.
        uploadingDialog.dismiss();
        if (!TextUtils.isEmpty(userInfo.portrait)) {
            // Displays the thumbnail derived from the original portrait key, matching the
            // thumbnail uploaded alongside it.
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivPortrait);
            ivPortraitBadge.setVisibility(View.GONE);
        }
        // Publishes the saved profile so other observers of the shared LiveData see the change.
        UpdateUserInfoLiveData.getInstance().postValue(userInfo);
    }

    @Override
    public void modifyUserInfoFail() {
        ToastUtils.show(getString(R.string.info_alter_fail));
        uploadingDialog.dismiss();
    }

    @Override
    public void getUserInfoSuccess(UserInfoResponse userInfo) {
        // Dismissed before the null check so the dialog closes even when no profile comes back.
        progressDialog.dismiss();
        if (null == userInfo) {
            return;
        }
        // Caches the profile globally; the QR-code screen later reads it back through
        // UserInfoUtil.getUserInfo.
        UserInfoUtil.setUserInfo(userInfo);
        this.userInfo = userInfo;
        if (!TextUtils.isEmpty(userInfo.portrait)) {
            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivPortrait);
            ivPortraitBadge.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userInfo.nickName)) {
            tvNickname.setText(userInfo.nickName);
        }
        String sex = userInfo.sex;
        // The array is indexed by position: 0 for "MALE" (case-sensitive), 1 for "FEMALE" in any
        // case, 2 for anything else, e.g. "female" shows index 1 and "UNKNOWN" shows index 2.
        String[] userSex = getResources().getStringArray(R.array.sexs);
        if (sex.equals("MALE")) {
            tvSex.setText(userSex[0]);
        } else if (sex.equalsIgnoreCase("FEMALE")) {
            tvSex.setText(userSex[1]);
        } else {
            tvSex.setText(userSex[2]);
        }
        // Empty address or signature falls back to the placeholder, so saving later maps it back
        // to "".
        tvArea.setText(TextUtils.isEmpty(userInfo.address) ? emptyPlaceholder : userInfo.address);
        tvSignature.setText(TextUtils.isEmpty(userInfo.signature) ? emptyPlaceholder : userInfo.signature);
    }

    @Override
    public void getUserInfoFail() {
        progressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and 101 match the navigation calls for the signature editor and area
        // picker in onViewClicked.
        if (resultCode == Activity.RESULT_OK) {
            String textString;
            switch (requestCode) {
                case 100:
                    // A whitespace-only signature is ignored, but a non-empty one is shown
                    // untrimmed, e.g. " hi " is kept with its spaces.
                    String signature = data.getStringExtra("signature");
                    // 如果输入为空，则不更新
                    if (TextUtils.isEmpty(signature.trim())) {
                        return;
                    }
                    tvSignature.setText(signature);
                    break;
                case 101:
                    // The area is displayed as returned, with no empty check, and is only sent on
                    // the next save.
                    textString = data.getStringExtra("area");
                    tvArea.setText(textString);
                    break;
            }
        }
    }

    @OnClick({R.id.signature_bar, R.id.username_bar, R.id.nickname_bar, R.id.portrait_bar, R.id.area_bar, R.id.sex_bar, R.id.qrcode_bar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.portrait_bar:
                selectAvatar();
                break;
            case R.id.area_bar:
                ARouter.getInstance()
                        .build("/app/activity/selectArea ")
                        .navigation(this, 101);
                break;
            case R.id.sex_bar:
                showSexPicker();
                break;
            case R.id.signature_bar:
                ARouter.getInstance()
                        .build("/app/activity/editSignature ")
                        .withString("signature", TextUtils.equals(tvSignature.getText().toString(), emptyPlaceholder) ? "" : tvSignature.getText().toString())
                        .navigation(this, 100);
                break;
            case R.id.nickname_bar:
                showNicknameDialog();
                break;
            case R.id.username_bar:
                // Copies the displayed account text, which initView set from UserInfoUtil when it
                // was non-empty.
                ClipboardUtils.setClipeBoardContent(this, tvUsername.getText().toString());
                com.blankj.utilcode.util.ToastUtils.showShort(getString(R.string.copy_success));
                break;
            case R.id.qrcode_bar:
                // Opens the shared QR-code screen in personal mode with the cached profile rather
                // than the edited views.
                ARouter.getInstance()
                        .build("/app/activity/groupQrCode")
                        .withBoolean("isGroupQrcode", false)
                        .withParcelable("userInfo", UserInfoUtil.getUserInfo())
                        .navigation();
                break;
            default:
                break;
        }
    }

    private void showNicknameDialog() {
        if (null == userInfo) {
            return;
        }
        // The listener is attached once when the dialog is created; the text is refreshed from
        // tvNickname on every open.
        if (null == nicknameDialog) {
            nicknameDialog = new EditNicknameDialog(this);
            nicknameDialog.setClickListener(nickname -> updateNicknameText(nickname));
        }
        nicknameDialog.setNickname(tvNickname.getText().toString());
        nicknameDialog.showWithInput();
    }

    /**
     * Masks sensitive words using the user's id and the flag "2", then only updates the view;
     * nothing is sent until the tick saves.
     */
    private void updateNicknameText(String oldNickname) {
        String nickname = oldNickname;
        // 屏蔽敏感词
        nickname = SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(nickname, userInfo.userId, "2");
        tvNickname.setText(nickname);
    }

    private void showSexPicker() {
        // Builds and shows the bottom popup; the child-view callback is left empty because the
        // picker is wired below through the popup's content view.
        BottomShowPopup.newBuilder()
                .setView(R.layout.popup_select_sex)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(new BottomShowPopup.ViewClickListener() {
                    @Override
                    public void getChildView(PopupWindow dtPopupWindow, View view, int layoutResId) {

                    }
                })
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(flContainer);
        // Reads the static content view of the popup just built, so this must run after build and
        // show.
        sexPicker = (PickerScrollView) BottomShowPopup.mContentView.findViewById(R.id.picker_sex);
        String[] sexArray = getResources().getStringArray(R.array.sexs);
        final List<String> sexList = new ArrayList<>(sexArray.length);
        for (String sex : sexArray) {
            sexList.add(sex);
        }
        sexPicker.setData(sexList);
        String sex = tvSex.getText().toString();
        // Preselects the entry matching the currently shown gender text.
        sexPicker.setSelected(sex);
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).setOnClickListener(v -> applySelectedSex(sexList, v));
    }

    /**
     * getCurrentSelected is used as an index into the same list handed to the picker, so both must
     * come from the same array.
     */
    private void applySelectedSex(List<String> sexList, View view) {
        BottomShowPopup.dismiss();
        tvSex.setText(sexList.get(sexPicker.getCurrentSelected()));
    }

    /**
     * Copies every edited view into the cached userInfo object in place; it returns early when no
     * profile has loaded yet.
     */
    private void saveUserInfo() {
        if (null == userInfo) {
            return;
        }
        userInfo.address = TextUtils.equals(emptyPlaceholder, tvArea.getText().toString()) ? "" : tvArea.getText().toString();
        // The nickname is trimmed here, while the signature keeps its spaces.
        userInfo.nickName = tvNickname.getText().toString().trim();
        userInfo.signature = !TextUtils.equals(emptyPlaceholder, tvSignature.getText().toString()) ? tvSignature.getText().toString() : "";
        // Sends the displayed gender text as is, e.g. the string at index 0 of the sexs array
        // rather than "MALE".
        userInfo.sex = tvSex.getText().toString();
        // Portrait priority: a newly uploaded URL, otherwise the current non-empty portrait,
        // otherwise a single space, e.g. no upload and no portrait sends " ".
        if (!TextUtils.isEmpty(portraitUrl)) {
            userInfo.portrait = portraitUrl;
        } else {
            if (null != this.userInfo && !TextUtils.isEmpty(this.userInfo.portrait)) {
                // 用户上传过头像则用旧头像，即不改变头像
                userInfo.portrait = this.userInfo.portrait;
            } else {
                // 没有头像时上传一个空格字符串
                userInfo.portrait = " ";
            }
        }
        // The dialog must be shown here because the modify callbacks dismiss it.
        showUploadingDialog();
        getPresent().modifyUserInfo(userInfo);
    }

    private void showUploadingDialog() {
        if (null == uploadingDialog) {
            uploadingDialog = new LoadingDialog(this);
            uploadingDialog.setLoadingText(getString(R.string.info_uploading));
        }
        uploadingDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadImageResultEventBus(UploadImageResultEvent event) {
        // Runs on the main thread; on failure pendingUploads is kept, so the next tick uploads
        // again.
        avatarUploadDialog.dismiss();
        if (event.uploadResult) {
            // Store the URL before saving so saveUserInfo sends the new portrait instead
            // of the old one.
            portraitUrl = event.imgUrl;
            saveUserInfo();
        } else {
            ToastUtils.show(getString(R.string.avatar_upload_failed));
        }
    }

    private void selectAvatar() {
        PictureSelectorUIStyle uiStyle = PictureSelectorUIStyle.ofNewStyle();
        // Limits the picker to exactly one image, with optional camera, 1:1 crop at 800x800 and
        // compression.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .setPictureUIStyle(uiStyle)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .isPreviewImage(true)
                .isCamera(true)
                .isEnableCrop(true)
                .cropImageWideHigh(800, 800)
                .isCompress(true)
                .synOrAsy(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .cutOutQuality(100)
                .minimumCompressSize(100)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> selectList) {
                        // Without a loaded profile there is no user id for the upload info, so the
                        // selection is dropped.
                        if (null == userInfo) {
                            return;
                        }
                        // 将原图转为png后再上传
                        pendingUploads.clear();
                        for (LocalMedia localMedia : selectList) {
                            // For each pick: derive original and thumbnail keys, convert the image
                            // to PNG at the original key's path, write a 200x200 thumbnail, then
                            // record both paths and keys on the LocalMedia for the uploader.
                            localPortraitPath = LocalMediaUtils.getLocalMediaPath(localMedia);
                            // 原图objectKey
                            String originalObjectKey = ObjectKeyUtils.getAvatarKey(localPortraitPath, UserInfoUtil.getUserId(), true, false);
                            // 缩略图objectKey
                            String thumbObjectKey = ObjectKeyUtils.getAvatarKey(localPortraitPath, UserInfoUtil.getUserId(), true, true);
                            // 获取原图文件存储路径
                            String originalPath = UserFileManager.getInstance().getAvatarFilePath(UserInfoActivity.this, originalObjectKey);
                            // 原图转为png格式
                            ImageUtils.convertToPng(localPortraitPath, originalPath);
                            // 生成缩略图
                            String thumbPath = UserFileManager.getInstance().getAvatarFilePath(UserInfoActivity.this, thumbObjectKey);
                            ImageUtils.getImageThumbnail(originalPath, thumbPath, 200, 200);
                            localMedia.setAndroidQToPath(originalPath);
                            localMedia.setObjectKey(originalObjectKey);
                            localMedia.setThumbnailPath(thumbPath);
                            localMedia.setThumbnailObjectKey(thumbObjectKey);
                            // oss上传信息
                            OssFileUploadInfo ossFileUploadInfo = new OssFileUploadInfo();
                            ossFileUploadInfo.localMedia = localMedia;
                            // The portrait id ties the upload to the current user taken from the
                            // loaded profile.
                            ossFileUploadInfo.encryptType = 1;
                            ossFileUploadInfo.portraitId = userInfo.userId;
                            pendingUploads.add(ossFileUploadInfo);
                        }
                        // 预览所选头像
                        File thumbnailFile = new File(localPortraitPath);
                        if (thumbnailFile.exists()) {
                            // The view may already be unbound when the callback arrives, so the
                            // preview is skipped then.
                            if (null == ivPortrait) {
                                return;
                            }
                            Glide.with(Utils.getApp()).load(thumbnailFile).into(ivPortrait);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_user_info;
    }

    /**
     * The avatar flow depends on onUploadImageResultEventBus receiving upload events, so this must
     * stay true.
     */
    @Override
    public boolean useEventBus() {
        // 使用EventBus
        return true;
    }
}
