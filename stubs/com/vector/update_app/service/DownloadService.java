/*
 * Stand-in for update_app's com.vector.update_app.service.DownloadService (not served). The real
 * one is a bound Service; here UpdateAppManager.download downloads directly, and this class only
 * holds the DownloadCallback it reports to.
 */
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {

    private DownloadService() {
    }

    public interface DownloadCallback {

        void onStart();

        /** progress is the fraction done, 0 to 1; totalSize in bytes. */
        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** true: go on and install the file; false: stop here. */
        boolean onFinish(File file);

        void onError(String msg);

        /** true: the app installs the file itself; false: the library installs it. */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
