// Stand-in for transferee (the app's fork): source loader used by the viewer.
package com.hitomi.tilibrary.loader;

import java.io.File;

public interface ImageLoader {

    int STATUS_DISPLAY_FAILED = 0;
    int STATUS_DISPLAY_SUCCESS = 1;

    /** Fetches the source; the callback gets STATUS_DISPLAY_SUCCESS with the local file, or FAILED. */
    void loadSource(String sourceUrl, SourceCallback callback);

    /** @return the cached local file of sourceUrl, or null */
    File getCache(String sourceUrl);

    void clearCache();

    File getCacheDir();

    interface SourceCallback {

        void onStart();

        void onProgress(int progress);

        void onDelivered(int status, File source);
    }
}
