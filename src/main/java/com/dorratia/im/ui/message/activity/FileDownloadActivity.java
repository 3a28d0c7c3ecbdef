/*
 * Shows a single file message and lets the user download, resume, pause, view or open it. The
 * message arrives in the launching intent, and initView picks the starting state from which copies
 * of the file exist on disk. It also reattaches to a download that is already running for the same
 * URL. Callbacks from the shared download manager, which are keyed by the file's object URL, drive
 * the switches between the download button, progress bar, inline reader, open button and failure
 * panel. downloadStatus decides whether incoming progress is drawn.
 */
package com.dorratia.im.ui.message.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.download.AppFileDownloadManager;
import com.talvetra.base.download.DownloadStatus;
import com.talvetra.base.download.FileDownloadInfo;
import com.talvetra.base.download.IFileDownloadListener;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.FileExtensionUtils;
import com.talvetra.base.utils.MimeTypeUtils;
import com.talvetra.lib_im.dbhelper.BreakpointDownloadHelper;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.List;

public class FileDownloadActivity extends BaseUIActivity implements IFileDownloadListener, TbsReaderView.ReaderCallback {
    private static final String TAG = FileDownloadActivity.class.getSimpleName();

    /**
     * Set in initIntentData. showFileStatus finishes the activity when the message is null or its
     * content is not a FileMessageContent. Most other methods cast the content without checking
     * it.
     */
    private Message message;
    private AppFileDownloadManager downloadManager = AppFileDownloadManager.getInstance();
    /**
     * Only DOWNLOADING lets progress() draw the bar. download and showRunningDownload set it,
     * pause sets PAUSE, and downloadSuccess sets DOWNLOAD_COMPLETED.
     */
    private DownloadStatus downloadStatus = DownloadStatus.NONE;
    private UserFileManager userFileManager = UserFileManager.getInstance();

    @BindView(R.id.cl_progress_container)
    View clProgressContainer;
    @BindView(R.id.btn_download)
    Button btnDownload;
    @BindView(R.id.ll_open_container)
    View llOpenContainer;

    @BindView(R.id.btn_open)
    Button btnOpen;

    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.cl_file_fail)
    View clFileFail;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_filename)
    TextView tvFilename;
    @BindView(R.id.tv_filesize)
    TextView tvFilesize;
    @BindView(R.id.ll_btns)
    FrameLayout ll_btns;

    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    @BindView(R.id.rlReadView)
    RelativeLayout rlReadView;

    /**
     * A new reader is created on every showReaderView call, and onDestroy stops the current one.
     */
    private TbsReaderView readerView;

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.file_view);
    }

    /**
     * Unregisters from the singleton download manager so that it stops holding and calling back
     * into this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.onStop();
        }
        if (message != null && message.content instanceof FileMessageContent) {
            downloadManager.removeFileDownloadListener(getFileUrl(), this);
        }
    }

    @Override
    public void initIntentData() {
        message = getIntent().getParcelableExtra("message");
    }

    /**
     * Order matters here: showFileStatus draws the idle state first, and showRunningDownload may
     * then replace it with the progress view.
     */
    @Override
    public void initView() {
        showFileStatus();
        if (message != null && message.content instanceof FileMessageContent) {
            showRunningDownload();
        }
    }

    /**
     * Picks the view from disk state. A failed message shows the fail panel. An existing local
     * copy or finished download opens the reader, and a partial temp file offers continue
     * download. Otherwise the plain download button is shown.
     */
    private void showFileStatus() {

        if (message != null && message.content instanceof FileMessageContent) {
            FileMessageContent fileMessageContent = (FileMessageContent) message.content;
            tvFilename.setText(fileMessageContent.fileName);
            tvFilesize.setText(ConvertUtils.byte2FitMemorySize(fileMessageContent.size, 1));

            ivIcon.setImageResource(FileExtensionUtils.getFileTypeIconResId(fileMessageContent.objectKey));
            String downloadSavePath = userFileManager.getFileDownloadPath(this, fileMessageContent.objectKey);
            String downloadTmpPath = userFileManager.getFileDownloadTmpPath(this, fileMessageContent.objectKey);

            boolean isDownloadSavePathExists = FileUtils.isFileExists(downloadSavePath);
            boolean isDownloadTmpPathExists = FileUtils.isFileExists(downloadTmpPath);
            boolean isMessageLocalPathExists = FileUtils.isFileExists(fileMessageContent.fileLocalPath);

            // The failure check runs before the disk checks, so a failed message shows the fail
            // panel even when a copy exists on disk.
            boolean isfail = userFileManager.checkFileIsFail(message);
            if (isfail) {
                showFileFail();
                return;
            }
            hideStatusViews();
            if (isMessageLocalPathExists || isDownloadSavePathExists) {
                llOpenContainer.setVisibility(View.VISIBLE);
                showReaderView(false);
            } else if (isDownloadTmpPathExists) {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText(getString(R.string.continue_download));
            } else {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText(getString(R.string.download));
            }
        } else {
            finish();
        }
    }

    // Shows the progress again when a download task for this file is already running
    private void showRunningDownload() {
        // This must use the same URL key as download(), or a task started earlier would not be
        // found.
        boolean checkTaskExist = downloadManager.checkTaskExist(getFileUrl());
        if (checkTaskExist) {
            LogUtils.i(TAG, "下载任务已存在，显示进度条");
            downloadStatus = DownloadStatus.DOWNLOADING;
            // Registering here routes later progress from the running task to this screen. The
            // stored breakpoint then seeds the bar, with the first array element passed as total
            // and the second as current.
            downloadManager.addFileDownloadListener(getFileUrl(), this);
            long[] size = BreakpointDownloadHelper.getInstance().queryBreakpoint(this, getFileUrl());
            this.progress(size[0], size[1]);
        }
    }

    /**
     * Hides all five status views so that the caller can then make just one of them visible.
     */
    private void hideStatusViews() {
        btnDownload.setVisibility(View.GONE);
        llOpenContainer.setVisibility(View.GONE);
        clProgressContainer.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        clFileFail.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
    }


    /**
     * Replaces the file info block with the reader and opens the file inline. fromDecrypt is true
     * after a decrypt callback; in that case the progress view is also swapped for the open
     * button.
     */
    private void showReaderView(boolean fromDecrypt) {
        ivIcon.setVisibility(View.GONE);
        tvFilename.setVisibility(View.GONE);
        tvFilesize.setVisibility(View.GONE);
        ll_btns.setVisibility(View.GONE);
        clFileFail.setVisibility(View.GONE);
        rlReadView.setVisibility(View.VISIBLE);

        if (fromDecrypt) {
            clProgressContainer.setVisibility(View.GONE);
            llOpenContainer.setVisibility(View.VISIBLE);
        }

        FileMessageContent fileMessageContent = (FileMessageContent) message.content;
        String downloadFilePath = userFileManager.getFileDownloadPath(this, fileMessageContent.objectKey);
        String filePath = fileMessageContent.fileLocalPath;

        readerView = new TbsReaderView(this, this);
        rlReadView.addView(readerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // setForceDarkAllowed exists from API 29. Turning it off keeps the system dark theme from
        // recoloring the document.
        if (Build.VERSION.SDK_INT >= 29) {
            readerView.setForceDarkAllowed(false);
        }

        String fileType = null;

        // The message's own local path takes priority over the download path, and the chosen path
        // is the one that gets opened.
        if (FileUtils.isFileExists(filePath)) {
            fileType = com.talvetra.lib_im.utils.FileUtils.getFileType(filePath);
            downloadFilePath = filePath;
        } else if (FileUtils.isFileExists(downloadFilePath)) {
            fileType = com.talvetra.lib_im.utils.FileUtils.getFileType(downloadFilePath);
        } else {
            //都不存在，说明文件不存在。
            showFileFail();
            return;
        }
        // preOpen tells whether the reader can handle this file type. If it cannot, the info block
        // with the open button is shown instead.
        boolean preOpen = readerView.preOpen(fileType, false);
        if (preOpen) {
            // Copied into an effectively final local so the anonymous permission callback can
            // capture it.
            String finalDownloadFilePath = downloadFilePath;
            XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // isAll is false when only part of the storage group was granted. That case
                    // falls back to the info block, the same as a denial.
                    if (isAll) {
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", finalDownloadFilePath);
                        bundle.putString("tempPath", com.talvetra.lib_im.utils.FileUtils.createCachePath(FileDownloadActivity.this));
                        readerView.openFile(bundle);
                    } else {
                        ToastUtils.show(getString(R.string.permission_deny));
                        showFileInfo(fromDecrypt);
                    }

                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    ToastUtils.show(getString(R.string.permission_deny));
                    showFileInfo(fromDecrypt);
                }
            });

        } else {
            showFileInfo(fromDecrypt);
        }
    }

    /**
     * Undoes the first half of showReaderView, bringing the icon, name, size and buttons back in
     * place of the reader.
     */
    private void showFileInfo(boolean fromDecrypt) {
        ivIcon.setVisibility(View.VISIBLE);
        tvFilename.setVisibility(View.VISIBLE);
        tvFilesize.setVisibility(View.VISIBLE);
        ll_btns.setVisibility(View.VISIBLE);
        clFileFail.setVisibility(View.GONE);
        rlReadView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_download)
    public void download() {
        downloadStatus = DownloadStatus.DOWNLOADING;
        FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
        FileMessageContent fileMessageContent = (FileMessageContent) message.content;
        fileDownloadInfo.message = message;
        fileDownloadInfo.fileUrl = OssUtils.getObjectURL(fileMessageContent.objectKey);
        fileDownloadInfo.fileTmpPath = userFileManager.getFileDownloadTmpPath(this, fileMessageContent.objectKey);
        fileDownloadInfo.fileSavePath = userFileManager.getFileDownloadPath(this, fileMessageContent.objectKey);

        showProgressView();

        AppFileDownloadManager.getInstance().addFileDownloadListener(fileDownloadInfo.fileUrl, this);
        AppFileDownloadManager.getInstance().download(getApplication(), fileDownloadInfo);
    }

    @Override
    public void progress(long total, long current) {
        // Drops updates that arrive after a pause or completion, so a late callback cannot bring
        // the progress bar back.
        if (downloadStatus != DownloadStatus.DOWNLOADING) {
            return;
        }
        // The division is done in double, so large byte counts cannot overflow. For example, total
        // 2000000 and current 500000 give 25. A total of zero or below leaves the bar at 0 and
        // avoids dividing by zero.
        int progress = 0;
        if (total > 0) {
            progress = (int) (100.0 * current / total);
        }
        progressbar.setProgress(progress);
        // Called on every update, so a callback arriving while another state is shown switches the
        // screen back to the progress view.
        showProgressView();
    }

    @Override
    public void downloadSuccess(String url) {
        LogUtils.i(TAG, "downloadSuccess");
        downloadStatus = DownloadStatus.DOWNLOAD_COMPLETED;

    }

    @Override
    public void downloadFailure(String url, String message) {
        LogUtils.e(TAG, "downloadFailure " + message);
        showFileStatus();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show(R.string.file_download_fail);
        }

    }

    @Override
    public void decryptSuccess(String fileUrl) {
        LogUtils.i(TAG, "decryptSuccess");
        showReaderView(true);
    }

    @Override
    public void decryptFailure(String url, String reason) {
        LogUtils.e(TAG, "decryptFailure");
        showFileStatus();
        ToastUtils.show(R.string.file_descrypt_fail);
    }

    /**
     * Called when the remote file is reported missing; the fail panel replaces whatever state is
     * showing.
     */
    @Override
    public void onResourceNotExist(String fileUrl) {
        showFileFail();
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_file_download;
    }

    private void showFileFail() {
        hideStatusViews();
        clFileFail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCallBackAction(Integer type, Object tag, Object msg) {

    }

    private void showProgressView() {
        hideStatusViews();
        clProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the file to another app, but only after the whole storage group is granted.
     */
    @OnClick(R.id.btn_open)
    public void openFile() {
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    launchFileIntent();
                } else {
                    ToastUtils.show(getString(R.string.permission_deny));
                }

            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                ToastUtils.show(getString(R.string.permission_deny));
            }
        });
    }

    /**
     * Unlike showReaderView, this checks the download path before the message's local path. If
     * neither file exists, the fail panel is shown.
     */
    private void launchFileIntent() {

        FileMessageContent fileMessageContent = (FileMessageContent) message.content;
        try {
            String downloadFilePath = userFileManager.getFileDownloadPath(this, fileMessageContent.objectKey);
            File file = null;

            if (FileUtils.isFileExists(downloadFilePath)) {
                file = new File(downloadFilePath);
            } else if (FileUtils.isFileExists(fileMessageContent.fileLocalPath)) {
                file = new File(fileMessageContent.fileLocalPath);
            } else {
                showFileFail();
                return;
            }

            String mFileType = MimeTypeUtils.getMIMEType(downloadFilePath);

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), MimeTypeUtils.getMIMEType(downloadFilePath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, mFileType);
                grantUriPermissions(this, apkUri, intent);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mFileType);
            }
            startActivity(intent);
            Intent.createChooser(intent, getString(R.string.please_select_software_open_attachment));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.please_download_relevant_software);
        }

    }

    @OnClick(R.id.btn_pause)
    public void pause() {
        LogUtils.i(TAG, "点击了暂停下载");
        // Set before showFileStatus() so that progress arriving after the pause is dropped.
        downloadStatus = DownloadStatus.PAUSE;
        // showFileStatus then redraws from disk and normally offers continue download if the temp
        // file is there.
        AppFileDownloadManager.getInstance().pause(getFileUrl());
        showFileStatus();
    }

    /**
     * Used as the key for every download manager call: listener add and remove, task check, pause
     * and breakpoint lookup.
     */
    private String getFileUrl() {
        FileMessageContent fileMessageContent = (FileMessageContent) message.content;
        return OssUtils.getObjectURL(fileMessageContent.objectKey);
    }

    /**
     * Grants read and write access on the URI to each package whose activity resolves the intent
     * under MATCH_DEFAULT_ONLY, so whichever handler starts can open it.
     */
    private void grantUriPermissions(Context context, Uri uri, Intent intent) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }


}
