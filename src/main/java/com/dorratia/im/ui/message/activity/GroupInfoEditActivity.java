/*
 * Lets the user change a group's name and portrait and send the change through the presenter. The
 * group comes in as a parcelable extra in initIntentData and fills the name field and portrait in
 * initView. Picking an image converts it to PNG, makes a 200x200 thumbnail and queues an upload
 * entry. The title-bar tick then either uploads first or saves at once. After an upload the
 * EventBus result stores the returned URL and saves; on success, updateGroupInfoSuccess merges the
 * edited fields into a copy of the group, publishes it through UpdateGroupLiveData and closes the
 * screen.
 */
package com.dorratia.im.ui.message.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.event.UploadImageResultEvent;
import com.talvetra.base.livedata.UpdateGroupLiveData;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.EditTextUtil;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.ImageUtils;
import com.talvetra.base.utils.LocalMediaUtils;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.picselector.GlideEngine;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.GroupInfoEditContract;
import com.dorratia.im.ui.message.presenter.GroupInfoEditPresenter;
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

/**
 * 名称：群资料更改
 **/
public class GroupInfoEditActivity extends BaseUIActivity<GroupInfoEditPresenter> implements GroupInfoEditContract.View {
   @BindView(R.id.et_group_name)
   EditText etGroupName;
   @BindView(R.id.iv_portrait)
   ImageView ivPortrait;

   private static final String TAG = GroupInfoEditActivity.class.getSimpleName();
   /**
    * Read from the "group_info" extra; initView reads its fields without a null check, so the
    * activity expects that extra to be set.
    */
   private GroupInfoResponse groupInfo;
   /**
    * Created on the first upload, reused for later ones, and cancelled and dropped in onDestroy.
    */
   private LoadingDialog loadingDialog;
   /**
    * Path of the image last picked in the selector; after the loop it is used to show a preview.
    */
   private String selectedImagePath;
   /**
    * Stays null until an upload succeeds. saveGroupInfo sends it unchanged, so a save without a new
    * picture sends a null portrait.
    */
   private String portraitUrl;
   /**
    * Cleared on each pick, and the selector allows one image, so it holds the entry for the latest
    * picture. It is not cleared after an upload, so pressing the tick again after a failed save
    * uploads the same picture again.
    */
   private ArrayList<OssFileUploadInfo> uploadInfos = new ArrayList<>();

   /**
    * The request last sent; updateGroupInfoSuccess reads it to learn which fields to copy into the
    * group.
    */
   private GroupInfoResponse editedGroupInfo;

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Cancels the dialog if an upload was still showing it when the activity is destroyed.
      if (loadingDialog != null) {
         loadingDialog.cancel();
         loadingDialog = null;
      }
   }

   @Override
   public GroupInfoEditPresenter ProvidePresent() {
      return new GroupInfoEditPresenter(this, this);
   }

   @Override
   public void initIntentData() {
      super.initIntentData();
      groupInfo = getIntent().getParcelableExtra("group_info");
   }

   @Override
   public void initView() {
      // Rejects spaces and caps the name at 30 characters; each filter gets the message that goes
      // with its rule.
      InputFilter[] filters = new InputFilter[]{EditTextUtil.obtainSpaceFilter("群名称不可以输入空格"),
              EditTextUtil.obtainMaxLenLimitFilter(30, "群名称长度超过30个字符")};
      etGroupName.setFilters(filters);

      etGroupName.setText(groupInfo.name);
      String portrait = groupInfo.portrait;
      if (!TextUtils.isEmpty(portrait)) {//群头像
         // Loads the thumbnail key derived from the original portrait key, tagged with the group
         // id.
         ImageLoaderUtil.loadGroupHeader(groupInfo.gid, ObjectKeyUtils.getThumbnailByOriginal(portrait), ivPortrait);
      }
   }

   @Override
   public CharSequence getBarTitle() {
      return getString(R.string.edit_group);
   }

   @Override
   public void initTitleBar() {
      super.initTitleBar();
      titleBar.setBackgroundResource(R.color.colorGray);
      TitleBarLayout.ImageAction imageAction = new TitleBarLayout.ImageAction(R.drawable.icon_tick_black) {
         @Override
         public void performAction(View view) {
            // A non-empty queue means a new picture was picked, so it is uploaded first and the
            // save waits for UploadImageResultEvent. Otherwise the save goes out with portraitUrl
            // as it stands.
            if (uploadInfos.size() > 0) {
               if (loadingDialog == null) {
                  loadingDialog = new LoadingDialog(GroupInfoEditActivity.this);
                  loadingDialog.setLoadingText("头像上传中...");
               }
               loadingDialog.show();
               OssFileUploadManager.getInstance().uploadFile(uploadInfos);
            } else {
               saveGroupInfo();
            }
         }
      };
      titleBar.addAction(imageAction);
   }

   private void saveGroupInfo() {
      String groupName = etGroupName.getText().toString();

      // Builds a new object rather than changing groupInfo, so the screen's copy changes only
      // after the server accepts the update. The name is taken as typed and may be empty.
      editedGroupInfo = new GroupInfoResponse();
      editedGroupInfo.gid = groupInfo.gid;
      editedGroupInfo.name = groupName;
      editedGroupInfo.groupnotice = null;
      editedGroupInfo.portrait = portraitUrl;

      getPresent().updateGroupInfo(editedGroupInfo);
   }

   /**
    * Runs on the main thread because it touches the dialog and the views; it only gets events
    * because useEventBus returns true. On failure the queue is kept, so the tick retries the
    * upload.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onUploadImageResultEventBus(UploadImageResultEvent event) {
      loadingDialog.dismiss();
      if (event.uploadResult) {
         portraitUrl = event.imgUrl;
         saveGroupInfo();
      } else {
         ToastUtils.show(getString(R.string.avatar_upload_fail));
      }
   }

   @OnClick(R.id.iv_portrait)
   public void selectPortrait() {
      // Single image from gallery or camera, cropped 1:1 at 800x800 and compressed before it is
      // returned.
      PictureSelectorUIStyle selectorUIStyle = PictureSelectorUIStyle.ofNewStyle();
      PictureSelector.create(GroupInfoEditActivity.this)
              .openGallery(PictureMimeType.ofImage())
              .setPictureUIStyle(selectorUIStyle)
              .maxSelectNum(1)
              .minSelectNum(1)
              .imageSpanCount(4)
              .selectionMode(1)
              .isPreviewImage(true)//是否可预览图片
              .isCamera(true)
              .isEnableCrop(true)
              .cropImageWideHigh(800, 800)
              .isCompress(true)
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
                    uploadInfos.clear();
                    String selectImagePath;
                    for (LocalMedia localMedia : result) {
                       selectImagePath = LocalMediaUtils.getLocalMediaPath(localMedia);
                       selectedImagePath = selectImagePath;
                       //根据路径生成群头像key
                       String dstObjectKey = ObjectKeyUtils.getAvatarKey(selectedImagePath, groupInfo.gid, true, false);
                       String dstObjectKeyThumbnail = ObjectKeyUtils.getAvatarKey(selectedImagePath, groupInfo.gid, true, true);
                       String avatarPath = UserFileManager.getInstance().getAvatarFilePath(GroupInfoEditActivity.this, dstObjectKey);
                       //将原始文件路径，转换成png类型
                       ImageUtils.convertToPng(selectedImagePath, avatarPath);

                       // The thumbnail is made from the converted PNG at avatarPath, not from the
                       // picked file.
                       String thumbnailPath = UserFileManager.getInstance().getAvatarFilePath(GroupInfoEditActivity.this, dstObjectKeyThumbnail);
                       ImageUtils.getImageThumbnail(avatarPath, thumbnailPath, 200, 200);
                       //将本地路径放入android Q环境中可用的路径字段
                       localMedia.setAndroidQToPath(avatarPath);
                       //将objectkey放入媒体信息中
                       localMedia.setObjectKey(dstObjectKey);
                       localMedia.setThumbnailPath(thumbnailPath);
                       localMedia.setThumbnailObjectKey(dstObjectKeyThumbnail);

                       // The entry carries this LocalMedia, so the PNG path, both object keys and
                       // the thumbnail path go with it to OssFileUploadManager.
                       OssFileUploadInfo uploadInfo = new OssFileUploadInfo();
                       uploadInfo.localMedia = localMedia;
                       uploadInfo.encryptType = 1;
                       uploadInfo.portraitId = groupInfo.gid;
                       uploadInfos.add(uploadInfo);
                    }
                    // The preview shows the picked file itself, not the PNG copy, and is skipped
                    // if that file no longer exists.
                    File imageFile = new File(selectedImagePath);
                    if (imageFile.exists()) {//群头像
                       Glide.with(Utils.getApp()).load(imageFile).into(ivPortrait);
                    }
                 }

                 @Override
                 public void onCancel() {

                 }
              });
   }

   @Override
   public void updateGroupInfoSuccess() {
      try {
         // Copies the group before editing, so the published value is a new instance. If cloning
         // throws, the error is logged and the original object is changed in place.
         groupInfo = (GroupInfoResponse) groupInfo.clone();
      } catch (CloneNotSupportedException e) {
         LogUtils.e(TAG, "updateGroupInfoSuccess: " + e);
      }
      // Only non-empty edited fields overwrite the copy. A save without a new picture sends a null
      // portrait, so the group keeps its old portrait.
      if (!TextUtils.isEmpty(editedGroupInfo.name)) {
         groupInfo.name = editedGroupInfo.name;
      }
      if (!TextUtils.isEmpty(editedGroupInfo.portrait)) {
         groupInfo.portrait = editedGroupInfo.portrait;
      }
      if (!TextUtils.isEmpty(editedGroupInfo.groupnotice)) {
         groupInfo.groupnotice = editedGroupInfo.groupnotice;
      }
      // 发送更新通知
      UpdateGroupLiveData.getInstance().setValue(groupInfo);
      ToastUtils.show(R.string.update_group_info_success);
      finish();
   }

   @Override
   public void updateGroupInfoFail(String msg) {
      // On failure the message is shown and the screen stays open with the edits kept.
      ToastUtils.show(msg);
   }

   @Override
   public int getContentViewId() {
      return R.layout.activity_group_info_edit;
   }

   @Override
   public boolean useEventBus() {
      return true;
   }
}
