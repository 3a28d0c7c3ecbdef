/*
 * Stand-in for update_app's com.vector.update_app.UpdateAppBean (not served): what to download,
 * where to, through which HttpManager.
 */
package com.vector.update_app;

/**
 * Only the download fields are held here; the real bean also carries the update's version, notes,
 * size and whether it is forced.
 */
public class UpdateAppBean {
    private String apkFileUrl;
    private String targetPath;
    private HttpManager httpManager;
    private boolean dismissNotificationProgress;

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public boolean isDismissNotificationProgress() {
        return dismissNotificationProgress;
    }

    /** true: no progress notification while downloading. */
    public void dismissNotificationProgress(boolean dismissNotificationProgress) {
        this.dismissNotificationProgress = dismissNotificationProgress;
    }
}
