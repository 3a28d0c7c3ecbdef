/*
 * Extends Callback with progress reports giving the current and total sizes.
 */
package com.talvetra.base.alioss;

public interface ProgressCallback<Request, Result> extends Callback<Request, Result> {
    void onProgress(Request request, long currentSize, long totalSize);
}
