/*
 * Stand-in for update_app's com.vector.update_app.HttpManager (not served): the HTTP layer the app
 * plugs into the update library (OkHttpUpdateAppUtil, OkGoUpdateHttpUtil).
 */
package com.vector.update_app;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url to the file fileName in the directory path. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {

        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {

        /** progress is the fraction done, 0 to 1. */
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
