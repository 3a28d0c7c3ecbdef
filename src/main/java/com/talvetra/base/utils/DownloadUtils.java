/*
 * Downloads an APK into the download directory through the update library, or installs it when a
 * copy is already present and the stored downloaded flag is set. When a download is needed, a
 * confirmation dialog is shown off Wi-Fi, while on Wi-Fi the download starts at once.
 * startDownload connects the library's callback to an optional horizontal progress dialog and
 * marks the APK as downloaded when it finishes. It also uses needInstall to choose the boolean
 * values returned to the library. DownloadListener reports when the user declines the download
 * dialog or the install dialog.
 */
package com.talvetra.base.utils;

import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talvetra.base.R;
import com.talvetra.base.constants.FileConstants;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;
import com.vector.update_app.view.HProgressDialogUtils;

import java.io.File;

public class DownloadUtils {

    public static void downloadApp(Context context, String apkUrl, boolean showProgress, boolean needInstall, DownloadListener downloadListener) {
        UpdateAppBean build = new UpdateAppBean();
        build.setApkFileUrl(apkUrl);
        String savePath = FileConstants.FILE_DOWNLOAD_DIR;
        File fileDownload = new File(savePath);
        if (!fileDownload.exists()) {
            fileDownload.mkdirs();
        }
        // needInstall also decides whether the notification progress is dismissed.
        build.dismissNotificationProgress(needInstall);
        build.setTargetPath(savePath);
        build.setHttpManager(new OkHttpUpdateAppUtil());
        // 是否已经下载过了
        boolean appIsDownloaded = AppUpdateUtils.appIsDownloaded(build);
        // 内部判断版本号
        if (appIsDownloaded && UserInfoUtil.getDownLoadApkByVersionCode()) {
            // With needInstall, the user must confirm in a dialog that does not close on outside
            // taps, and declining only notifies the listener. Without needInstall, the stored APK
            // is installed at once.
            if (needInstall) {
                new PromptCenterDialog.Builder(context).setDialogContent(context.getString(R.string.apk_install_content))
                        .setContentScroll(true)
                        .setDialogTitle(context.getString(R.string.apk_install_title))
                        .setDialogLeftStr(context.getString(R.string.apk_install_dialog_left))
                        .setDialogRightStr(context.getString(R.string.apk_install_dialog_right))
                        .setDialogLeftColor(R.color.color_text1)
                        .setDialogRightColor(R.color.white)
                        .setDialogContentHeight(SizeUtils.dp2px(200))
                        .setCancelOutside(false)
                        .setDialogDismissEnable(true)
                        .setClickListener(new PromptCenterDialog.DialogClickListener() {
                            @Override
                            public void leftClick() {
                                if (downloadListener != null) {
                                    downloadListener.cancelInstall();
                                }
                            }

                            @Override
                            public void rightClick() {
                                // The file to install is resolved from the same bean that was
                                // passed to the downloaded check.
                                AppUpdateUtils.installApp(context, AppUpdateUtils.getAppFile(build));
                            }
                        }).build().show();
            } else {
                AppUpdateUtils.installApp(context, AppUpdateUtils.getAppFile(build));
            }
        } else {
            // wifi环境下， 直接下载，不弹出对话框
            if (!NetworkUtils.isWifiConnected()) {
                // Off Wi-Fi, the download starts only when the right button is tapped. The left
                // button reports cancelDownload, and only when a listener was given.
                new PromptCenterDialog.Builder(context).setDialogContent(context.getString(R.string.apk_download_content))
                        .setContentScroll(true)
                        .setDialogTitle(context.getString(R.string.apk_download_title))
                        .setDialogLeftStr(context.getString(R.string.apk_download_dialog_left))
                        .setDialogRightStr(context.getString(R.string.apk_download_dialog_right))
                        .setDialogLeftColor(R.color.color_text1)
                        .setDialogRightColor(R.color.white)
                        .setDialogContentHeight(SizeUtils.dp2px(200))
                        .setCancelOutside(false)
                        .setDialogDismissEnable(true)
                        .setClickListener(new PromptCenterDialog.DialogClickListener() {
                            @Override
                            public void leftClick() {
                                if (downloadListener != null) {
                                    downloadListener.cancelDownload();
                                }
                            }

                            @Override
                            public void rightClick() {
                                startDownload(context, build, showProgress, needInstall);
                            }
                        }).build().show();
            } else {
                startDownload(context, build, showProgress, needInstall);
            }
        }
    }

    /**
     * Shows a toast and then hands the bean to the update manager. Every callback branches on the
     * showProgress and needInstall values captured from downloadApp.
     */
    private static void startDownload(Context context, UpdateAppBean bean, boolean showProgress, boolean needInstall) {
        ToastUtils.showShort("开始下载...");
        UpdateAppManager.download(context, bean, new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
                if (showProgress) {
                    // The progress dialog is attached to the current foreground activity, not to
                    // the passed context.
                    HProgressDialogUtils.showHorizontalProgressDialog(ActivityManagerUtil.getAppManager().currentActivity(), "下载进度", false);
                }
                LogUtils.i("devlog", "onStart() called");
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                if (showProgress) {
                    // progress is scaled by 100 and rounded, so 0.423 shows as 42.
                    HProgressDialogUtils.setProgress(Math.round(progress * 100));
                }
                LogUtils.i("devlog", "onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
            }

            @Override
            public void setMax(long totalSize) {
                LogUtils.i("devlog", "setMax() called with: totalSize = [" + totalSize + "]");
            }

            @Override
            public boolean onFinish(File file) {
                if (showProgress) {
                    HProgressDialogUtils.cancel();
                }
                // This flag, together with the library's file check, is what downloadApp reads to
                // skip downloading the next time.
                UserInfoUtil.setDownLoadApkByVersionCode(true);
                LogUtils.i("devlog", "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                // The two boolean callbacks return opposite values: onFinish returns true only
                // when no install is wanted, while onInstallAppAndAppOnForeground returns
                // needInstall.
                return !needInstall;
            }

            @Override
            public void onError(String msg) {
                if (showProgress) {
                    // On error the dialog is closed and the message is only logged; the caller's
                    // DownloadListener is not called.
                    HProgressDialogUtils.cancel();
                }
                LogUtils.i("devlog", "onError() called with: msg = [" + msg + "]");
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                LogUtils.i("devlog", "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                return needInstall;
            }
        });
    }

    /**
     * Callbacks for declining the mobile-data download prompt or the install prompt; downloadApp
     * accepts a null listener.
     */
    public interface DownloadListener {
        void cancelDownload();
        void cancelInstall();
    }
}
