/*
 * Groups two upload outcomes, one for the main file and one for its thumbnail, each held in its
 * own ResultContent.
 */
package com.talvetra.base.alioss.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.talvetra.net.http.BaseResponse;

public class FileUploadResult {
    public ResultContent fileResultContent;
    public ResultContent thumbnailResultContent;

    public static class ResultContent extends BaseResponse {
        public String objectKey;
        public String oriUrl;
        /**
         * Along with serviceException, this can carry the SDK failure behind an upload.
         */
        public ClientException clientException;
        public ServiceException serviceException;
        public long encryptFileSize;
    }
}
