/*
 * Delivers an OSS request's outcome: the request, result and key URL on success, or client and
 * service exceptions on failure.
 */
package com.talvetra.base.alioss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<Request, Result> {
    void onSuccess(Request request, Result result, String keyUrl);
    void onFailure(Request request, ClientException clientException,
                   ServiceException serviceException);
}
