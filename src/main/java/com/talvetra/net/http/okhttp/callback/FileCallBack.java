/*
 * Writes the response body to destFileDir/destFileName while parseNetworkResponse runs on OkHttp's
 * thread. After each chunk it posts a progress update to the main handler. It returns the File,
 * which OkHttpUtils then posts to onResponse.
 */
package com.talvetra.net.http.okhttp.callback;

import com.talvetra.net.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/** Saves the body as destFileDir/destFileName, reporting progress on the main thread. */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length; the progress math below then
        // reports 0.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        // try-with-resources closes both streams even when a read or write throws, and a file
        // already at that path is overwritten.
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // Copied into an effectively final local so each posted lambda reports this
                // chunk's running total, not a later one.
                final long finalSum = sum;
                // Progress is sum / total, e.g. 4096 of 16384 bytes posts 0.25. When total is 0 or
                // less it stays 0.
                OkHttpUtils.getMainHandler().post(() ->
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id));
            }
            fos.flush();
        }
        return file;
    }
}
