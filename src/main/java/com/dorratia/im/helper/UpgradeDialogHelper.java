package com.dorratia.im.helper;

import android.app.Activity;

import com.hjq.toast.ToastUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.model.UpgradeModel;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.utils.DownloadUtils;
import com.talvetra.net.http.response.GetVersionResponse;

/**
 * 升级弹窗: shows the upgrade prompt for an UpgradeModel status and downloads the new version.
 */
public class UpgradeDialogHelper {

    private final Activity activity;
    private PromptCenterDialog dialog;

    public UpgradeDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the prompt for the status. "4" (no upgrade) shows nothing unless checked by hand.
     *
     * @return false for a forced upgrade, true otherwise
     */
    public boolean upgradeStatus(GetVersionResponse.VersionEntity version, String status, String downloadUrl,
                                 boolean byHand, PromptCenterDialog.DialogClickListener listener) {
        boolean forced = UpgradeModel.UPGRADE_FORCE.equals(status);
        if (UpgradeModel.UPGRADE_NONE.equals(status) || version == null) {
            if (byHand) {
                ToastUtils.show(R.string.upgrade_latest_version);
            }
            return true;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PromptCenterDialog.Builder(activity)
                .setDialogTitle(activity.getString(R.string.upgrade_title, version.curVersion))
                .setDialogContent(version.notifyContent)
                .setContentScroll(true)
                .setDialogLeftStr(activity.getString(forced ? R.string.upgrade_exit : R.string.upgrade_later))
                .setDialogRightStr(activity.getString(R.string.upgrade_now))
                .setCancelOutside(false)
                .setDialogDismissEnable(!forced)
                .setClickListener(listener)
                .build();
        dialog.show();
        return !forced;
    }

    /** Downloads the new version with a progress dialog and offers to install it. */
    public void updateApp(String downloadUrl, boolean notForced) {
        DownloadUtils.downloadApp(activity, downloadUrl, true, true, null);
    }
}
