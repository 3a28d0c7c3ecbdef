/*
 * Declares the QR code screen's MVP pair, with one call for a user's code and one for a group's
 * code, and QrcodeInfo as the result the view receives.
 */
package com.dorratia.im.ui.message.contract;

import android.graphics.Bitmap;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.BaseResponse;

public class QrcodeContract {
    public interface View extends BaseMvpContract.IVIew {
        void getQrCodeSuccess(QrcodeInfo response);
        void getQrCodeFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getMyQrCode(String userId, String userName);
        void getGroupQrCode(String roomId, String roomName);
    }

    /**
     * Extends BaseResponse and holds public, mutable fields that callers may set directly.
     */
    public static class QrcodeInfo extends BaseResponse {
        public String qrcode;
        public Bitmap portraitBitmap;
        public String expireTime;
        public QrcodeInfo(String qrcode, Bitmap portraitBitmap) {
            this.qrcode = qrcode;
            this.portraitBitmap = portraitBitmap;
        }
        /**
         * Chains to the two-argument constructor first, then sets expireTime; the two-argument
         * form leaves expireTime null.
         */
        public QrcodeInfo(String qrcode, Bitmap portraitBitmap, String expireTime) {
            this(qrcode, portraitBitmap);
            this.expireTime = expireTime;
        }
    }
}
