/*
 * Defines the MVP pair for password recovery by phone. Sending and verifying a check code both
 * take the phone number and its country code, and success carries a token.
 */
package com.dorratia.im.ui.login.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class PhoneFindContract {

    public interface View extends BaseMvpContract.IVIew {
        void checkCodeSuccess(String token);
        void checkCodeFail(String message);
        void sendCheckCodeSuccess();
        void sendCheckCodeFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void checkCode(String phone, String countryCode, String code);
        void sendCheckCode(String phone, String countryCode);
    }
}
