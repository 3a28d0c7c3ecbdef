package com.talvetra.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP GET of a URL into a file, with progress; listener calls arrive on the main thread.
 */
public class DownloadManager {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onSuccess(File file);

        /**
         * Percent done, 0 to 100; reported only when the server gives the length.
         */
        void onProgress(int progress);

        void onFail();
    }

    /**
     * Downloads url to dir/fileName, replacing any file there. A failed download deletes the
     * partial file.
     */
    public static Call download(String url, String dir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                post(listener == null ? null : listener::onFail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    if (listener != null) {
                                        post(() -> listener.onProgress(percent));
                                    }
                                }
                            }
                        }
                        out.flush();
                    }
                    if (listener != null) {
                        post(() -> listener.onSuccess(file));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    post(listener == null ? null : listener::onFail);
                }
            }
        });
        return call;
    }

    private static void post(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }
}
