package com.vector.update_app.http;

import com.vector.update_app.HttpManager;

import java.util.Map;

/**
 * HttpManager implementation whose requests do nothing.
 */

public class OkGoUpdateHttpUtil implements HttpManager {


    /**
     * Asynchronous get method; does nothing.
     *
     * @param url
     * @param params Request parameters
     * @param callBack Request back
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
    }

    /**
     * Asynchronous post method; does nothing.
     *
     * @param url
     * @param params Request parameters
     * @param callBack Request back
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
    }

    /**
     * Download file; does nothing.
     *
     * @param url
     * @param path Directory
     * @param fileName File name
     * @param callback
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
    }

}
